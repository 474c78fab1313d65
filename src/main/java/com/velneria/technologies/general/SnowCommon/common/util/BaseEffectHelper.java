/*
 * Applies image effects to Android bitmaps through OpenCV: mirror effects chosen by the
 * constructor's type, and blends that mix two images inside mask regions. prepare or
 * prepareForFeather must run before either blend method. They store the mask list and build one
 * weight map per mask in the same order, and the blend loops pick weights by position. Each effect
 * converts the bitmap to three-channel BGR, works on Mats, converts back to BGRA and returns a new
 * ARGB_8888 bitmap. limitFrame clips each mask rectangle to the image bounds before submatrices
 * are taken.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.graphics.Bitmap;

import com.velneria.technologies.general.SnowCommon.common.MaskInfo;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

public class BaseEffectHelper {

	/**
	 * Values 1 to 3 select a mirror mode in processMirrorBitmap; any other value falls through to
	 * the bottom-to-top branch.
	 */
	private int effectType;
	private List<MaskInfo> maskArea = null;
	private List<Mat> weightList;
	/**
	 * When true, processColorInGray keeps the colour image as the base and blends the gray version
	 * into the masks instead.
	 */
	boolean reverse = false;

	public BaseEffectHelper(int type) {
		effectType = type;
	}

	/**
	 * Builds one weight map per mask with the factor 0.02. With a null or empty list, weightList
	 * ends up empty and the blend methods take their no-mask paths.
	 */
	public void prepare(List<MaskInfo> list) {
		maskArea = list;
		weightList = new ArrayList<Mat>();

		if (maskArea != null && !maskArea.isEmpty()) {
			for (MaskInfo mask : maskArea) {
				Mat weight = FeatherEffectHelper.createFloatWeightMap(
						mask.getMaskMat(), 0.02f);
				weightList.add(weight);
			}
		}
	}

	/**
	 * Same flow as prepare, but the weights come from the feather-specific builder.
	 */
	public void prepareForFeather(List<MaskInfo> list) {
		maskArea = list;
		weightList = new ArrayList<Mat>();

		if (maskArea != null && !maskArea.isEmpty()) {
			for (MaskInfo mask : maskArea) {
				Mat weight = FeatherEffectHelper
						.createFloatWeightMapForFeather(mask.getMaskMat(),
								0.02f);
				weightList.add(weight);
			}
		}
	}

	/**
	 * 产生效果
	 */
	public Bitmap processMirrorBitmap(Bitmap firstBitmap) {
		// Type 1 keeps the left half and mirrors it onto the right, and type 2 does the reverse.
		// Type 3 keeps the top half and mirrors it onto the bottom, and any other type does the
		// reverse.
		Mat result;
		// 从左到右
		if (effectType == 1) {
			result = flipImageHorizontal(firstBitmap, true);
		}
		// 从右到左
		else if (effectType == 2) {
			result = flipImageHorizontal(firstBitmap, false);
		}
		// 从上到下
		else if (effectType == 3) {
			result = flipImageVertical(firstBitmap, true);
		}
		// 从下到上
		else {
			result = flipImageVertical(firstBitmap, false);
		}

		Bitmap bitmap = null;

		if (result != null) {
			bitmap = Bitmap.createBitmap(result.cols(), result.rows(),
					Bitmap.Config.ARGB_8888);

			Mat resultColorMat = new Mat();
			// Restores the four-channel layout before copying into the ARGB_8888 bitmap; both Mats
			// are released afterwards.
			Imgproc.cvtColor(result, resultColorMat, Imgproc.COLOR_BGR2BGRA);

			Utils.matToBitmap(resultColorMat, bitmap);

			resultColorMat.release();
			result.release();
		}

		return bitmap;
	}

	// Flip image left to right
	public Mat flipImageHorizontal(Bitmap image, boolean bLeft) {
		Mat oMat = new Mat();
		Utils.bitmapToMat(image, oMat);
		Mat mat = new Mat();
		// 纠正颜色
		Imgproc.cvtColor(oMat, mat, Imgproc.COLOR_BGRA2BGR);

		Mat outMat = new Mat();
		// Flip code 1 mirrors around the vertical axis, so the right half of outMat is the left
		// half of the source reversed.
		Core.flip(mat, outMat, 1);

		// The right-half rectangle starts at cols*0.5 truncated. For a width of 101 it covers
		// columns 50 to 99, so column 100 keeps the base image.
		Rect cvRect = new Rect((int) (mat.cols() * 0.5), 0,
				(int) (mat.cols() * 0.5), mat.rows());

		Mat result;
		if (bLeft) {
			result = mat.clone();
			Mat cutTarget = outMat.submat(cvRect);
			cutTarget.copyTo(result.submat(cvRect));
		} else {
			result = outMat.clone();
			mat.submat(cvRect).copyTo(result.submat(cvRect));
		}

		mat.release();
		outMat.release();
		oMat.release();
		return result;
	}

	// Flip image up to down
	public Mat flipImageVertical(Bitmap image, boolean top) {
		Mat oMat = new Mat();
		Utils.bitmapToMat(image, oMat);
		Mat mat = new Mat();
		Imgproc.cvtColor(oMat, mat, Imgproc.COLOR_BGRA2BGR);

		Mat outMat1 = new Mat();
		Mat outMat = new Mat();
		// Flipping around both axes and then horizontally leaves a pure vertical flip.
		Core.flip(mat, outMat1, -1);
		Core.flip(outMat1, outMat, 1);

		Rect cvRect = new Rect(0, (int) (mat.rows() * 0.5), mat.cols(),
				(int) (mat.rows() * 0.5));

		Mat result;
		if (top) {
			result = mat.clone();
			Mat cutTarget = outMat.submat(cvRect);
			cutTarget.copyTo(result.submat(cvRect));
		} else {
			result = outMat.clone();
			mat.submat(cvRect).copyTo(result.submat(cvRect));
		}

		mat.release();
		oMat.release();
		outMat1.release();
		outMat.release();

		return result;
	}

	public Bitmap processFeatherEffect(Bitmap tar, Bitmap src, int index) {
		Mat oMat = new Mat();
		Utils.bitmapToMat(tar, oMat);
		Mat tarMat = new Mat();
		Imgproc.cvtColor(oMat, tarMat, Imgproc.COLOR_BGRA2BGR);

		Mat sMat = new Mat();
		Utils.bitmapToMat(src, sMat);
		Mat srcMat = new Mat();
		Imgproc.cvtColor(sMat, srcMat, Imgproc.COLOR_BGRA2BGR);

		// result starts as a copy of tar; only the masked regions are overwritten with the blend.
		Mat result = tarMat.clone();

		if (maskArea != null && !maskArea.isEmpty()) {
			int areaIndex = 0;
			for (MaskInfo area : maskArea) {
				Rect rect = area.getMaskRect();
				Rect largerImageRect = new Rect();

				// The mask rectangle is shifted up and left by RuntimeCache.edgeSpace with its
				// size unchanged, then clipped. If x minus edgeSpace is -5, x becomes 0 and the
				// width is kept unless it passes the right edge.
				largerImageRect.x = rect.x - RuntimeCache.edgeSpace;
				largerImageRect.y = rect.y - RuntimeCache.edgeSpace;
				largerImageRect.width = rect.width;
				largerImageRect.height = rect.height;

				Rect limit = new Rect(0, 0, tarMat.cols(), tarMat.rows());
				largerImageRect = limitFrame(largerImageRect, limit);

				Rect cvRect = new Rect(largerImageRect.x, largerImageRect.y,
						largerImageRect.width, largerImageRect.height);
				Rect cvRect1 = new Rect(0, 0, largerImageRect.width,
						largerImageRect.height);

				// Weights are taken by position, so weightList must hold one map per mask in the
				// same order. cvRect1 takes the top-left part of the map that matches the clipped
				// region's size.
				Mat weight = weightList.get(areaIndex++);

				Mat areaResult = FeatherEffectHelper.featherEffect(
						tarMat.submat(cvRect), srcMat.submat(cvRect),
						weight.submat(cvRect1));
				areaResult.copyTo(result.submat(cvRect));
				areaResult.release();
			}
		} else {
			result.release();
			// Without masks, the whole image is blended, and the clone is released so it is not
			// leaked when replaced.
			result = FeatherEffectHelper.featherEffectWhole(tarMat, srcMat);
		}

		// The source bitmap is recycled here, so callers must not use it after this call.
		src.recycle();
		oMat.release();
		tarMat.release();
		sMat.release();
		srcMat.release();

		Mat resultMat = new Mat();
		Imgproc.cvtColor(result, resultMat, Imgproc.COLOR_BGR2BGRA);

		Bitmap resultBitmap = Bitmap.createBitmap(resultMat.cols(),
				resultMat.rows(), Bitmap.Config.ARGB_8888);

		Utils.matToBitmap(resultMat, resultBitmap);
		result.release();
		resultMat.release();

		return resultBitmap;

	}

	public Bitmap processColorInGray(Bitmap image, int index) {
		Mat oMat = new Mat();
		Utils.bitmapToMat(image, oMat);
		Mat frame = new Mat();
		// 纠正颜色
		Imgproc.cvtColor(oMat, frame, Imgproc.COLOR_BGRA2BGR);

		Mat gray = new Mat();
		Imgproc.cvtColor(frame, gray, Imgproc.COLOR_BGR2GRAY);

		Mat grayRGB = new Mat();
		// The gray image is expanded back to three channels so it has the same type as frame for
		// the blend.
		Imgproc.cvtColor(gray, grayRGB, Imgproc.COLOR_GRAY2BGR); // convert single
																// channel to three channels

		Mat tar = reverse ? frame : grayRGB;
		Mat result = tar.clone();

		Mat src = reverse ? grayRGB : frame;

		if (maskArea != null && !maskArea.isEmpty()) {
			int areaIndex = 0;
			for (MaskInfo area : maskArea) {
				Rect rect = area.getMaskRect();
				Rect largerImageRect = new Rect();

				largerImageRect.x = rect.x - RuntimeCache.edgeSpace;
				largerImageRect.y = rect.y - RuntimeCache.edgeSpace;
				largerImageRect.width = rect.width;
				largerImageRect.height = rect.height;

				Rect limit = new Rect(0, 0, frame.cols(), frame.rows());
				largerImageRect = limitFrame(largerImageRect, limit);

				Rect cvRect = new Rect(largerImageRect.x, largerImageRect.y,
						largerImageRect.width, largerImageRect.height);
				Rect cvRect1 = new Rect(0, 0, largerImageRect.width,
						largerImageRect.height);

				Mat weight = weightList.get(areaIndex++);

				Mat areaResult = FeatherEffectHelper.featherEffect(
						tar.submat(cvRect), src.submat(cvRect),
						weight.submat(cvRect1));
				areaResult.copyTo(result.submat(cvRect));
				areaResult.release();
			}
		}

		oMat.release();
		frame.release();
		grayRGB.release();
		gray.release();

		Mat resultMat = new Mat();
		Imgproc.cvtColor(result, resultMat, Imgproc.COLOR_BGR2BGRA);

		Bitmap resultBitmap = Bitmap.createBitmap(resultMat.cols(),
				resultMat.rows(), Bitmap.Config.ARGB_8888);

		Utils.matToBitmap(resultMat, resultBitmap);
		result.release();
		resultMat.release();

		return resultBitmap;

	}

	/**
	 * Moves the origin into the limit, then shrinks the width and height to fit. With limit
	 * (0,0,100,80), the frame (90,-10,30,30) becomes (90,0,10,30). A frame starting past the right
	 * edge ends with width 0.
	 */
	public Rect limitFrame(Rect frame, Rect limit) {

		int height = frame.height;
		int width = frame.width;

		int x = frame.x;
		int y = frame.y;

		x = Math.max(x, limit.x);
		y = Math.max(y, limit.y);

		x = Math.min(x, limit.x + limit.width);
		y = Math.min(y, limit.y + limit.height);

		height = Math.min(height, limit.height - y);
		width = Math.min(width, limit.width - x);

		Rect resultFrame = new Rect(x, y, width, height);
		return resultFrame;
	}
}
