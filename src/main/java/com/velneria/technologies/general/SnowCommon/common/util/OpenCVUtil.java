/*
 * Static OpenCV helpers that blend two images per pixel and do simple rectangle arithmetic. The
 * three blend methods convert both inputs to 3-channel float and scale them to 0..1. They then
 * apply a formula and scale the result back to 8-bit 3-channel. The two overlay methods composite
 * a 4-channel upper image onto a lower one using the upper alpha channel. Both inputs of each
 * method must have the same size, since the element-wise Core operations combine them directly.
 * The remaining helpers build blank Bitmaps and grow or scale Rects.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;

public class OpenCVUtil {
	public static Scalar scalar255 = new Scalar(255, 255, 255);

	public static Mat strongLighten(Mat src1, Mat src2) {
		Mat src_down = null;
		src_down = new Mat(src1.size(), CvType.CV_32FC3);
		Mat src_up = new Mat(src2.size(), CvType.CV_32FC3);
		src1.convertTo(src_down, CvType.CV_32FC3);
		src2.convertTo(src_up, CvType.CV_32FC3);

		Core.divide(src_down, scalar255, src_down);
		Core.divide(src_up, scalar255, src_up);

		Mat dst = new Mat();
		Scalar half = new Scalar(0.5);
		Mat maskMat = new Mat();
		// The mask picks the multiply branch where the lower layer is at most 0.5; elsewhere the
		// result is 1 - 2(1-down)(1-up). For example, down 51 and up 153 give 2*0.2*0.6 = 0.24,
		// about 61; down 204 and up 153 give 1 - 2*0.2*0.4 = 0.84, about 214.
		Core.compare(src_down, half, maskMat, Core.CMP_LE);
		Core.multiply(src_down, src_up, dst, 2);
		Scalar one = Scalar.all(1.0);
		Mat one_mat = new Mat(src_down.size(), CvType.CV_32FC3);
		one_mat.setTo(one);
		// The inputs are inverted in place only after the mask and first product are taken,
		// because both of those need the original values.
		Core.subtract(one_mat, src_down, src_down);
		Core.subtract(one_mat, src_up, src_up);
		Mat dst2 = new Mat();
		Core.multiply(src_down, src_up, dst2, 2);
		Core.subtract(one_mat, dst2, dst2);
		// The multiply-branch pixels overwrite the screen-branch result only where the mask is
		// set, giving one combined image.
		dst.copyTo(dst2, maskMat);
		dst.release();
		src_down.release();
		src_up.release();
		Core.multiply(dst2, scalar255, dst2);
		dst2.convertTo(dst2, CvType.CV_8UC3);
		return dst2;
	}

	public static Mat addColor(Mat src1, Mat src2) {
		Mat src_down = null;
		src_down = new Mat(src1.size(), CvType.CV_32FC3);
		Mat src_up = new Mat(src2.size(), CvType.CV_32FC3);
		src1.convertTo(src_down, CvType.CV_32FC3);
		src2.convertTo(src_up, CvType.CV_32FC3);
		Core.divide(src_down, scalar255, src_down);
		Core.divide(src_up, scalar255, src_up);
		Mat dst = new Mat();
		Scalar half = Scalar.all(0.5);
		Mat maskMat = new Mat();
		// Same as strongLighten except that the upper layer at or above 0.5 selects the 2*down*up
		// branch. For example, up 0.6 and down 0.2 give 0.24.
		Core.compare(src_up, half, maskMat, Core.CMP_GE);
		Core.multiply(src_down, src_up, dst, 2);
		Scalar one = Scalar.all(1.0);
		Mat one_mat = new Mat(src_down.size(), CvType.CV_32FC3);
		one_mat.setTo(one);
		Core.subtract(one_mat, src_down, src_down);
		Core.subtract(one_mat, src_up, src_up);
		Mat dst2 = new Mat();
		Core.multiply(src_down, src_up, dst2, 2);
		Core.subtract(one_mat, dst2, dst2);
		dst.copyTo(dst2, maskMat);
		dst.release();
		src_down.release();
		src_up.release();
		Core.multiply(dst2, scalar255, dst2);
		dst2.convertTo(dst2, CvType.CV_8UC3);
		return dst2;
	}

	public static Mat screen(Mat src, Mat src2) {
		Mat src_down = null;
		src_down = new Mat(src.size(), CvType.CV_32FC3);
		Mat src_up = new Mat(src2.size(), CvType.CV_32FC3);
		src.convertTo(src_down, CvType.CV_32FC3);
		src2.convertTo(src_up, CvType.CV_32FC3);
		Core.divide(src_down, scalar255, src_down);
		Core.divide(src_up, scalar255, src_up);
		Mat dst = new Mat();
		Mat one = new Mat(src_down.rows(), src_down.cols(), CvType.CV_32FC3);
		Scalar oneS = Scalar.all(1.0);
		one.setTo(oneS);
		Core.subtract(one, src_down, src_down);
		Core.subtract(one, src_up, src_up);
		Mat temp = new Mat();
		Core.multiply(src_down, src_up, temp);
		// The result is 1-(1-a)(1-b). For example, 0.2 and 0.6 give 1 - 0.8*0.4 = 0.68, about 173
		// in 8-bit.
		Core.subtract(one, temp, dst);
		src_down.release();
		src_up.release();
		temp.release();
		one.release();
		Core.multiply(dst, scalar255, dst);
		dst.convertTo(dst, CvType.CV_8UC3);
		return dst;
	}

	public static Mat overlayTransparent(Mat src_down, Mat src_up) {
		Mat temp_down = new Mat();
		Mat temp_up = new Mat();

		src_down.convertTo(temp_down, CvType.CV_32FC4);
		src_up.convertTo(temp_up, CvType.CV_32FC4);

		List<Mat> up_rgbaChannels = new ArrayList<Mat>();
		List<Mat> down_rgbaChannels = new ArrayList<Mat>();

		Core.split(temp_up, up_rgbaChannels);

		Mat alpha = up_rgbaChannels.get(3);

		// Alpha is divided in place inside the split list, so the scaled 0..1 weights are what the
		// channel multiplications use.
		Core.divide(alpha, scalar255, alpha);

		Mat dst = new Mat();

		Mat one = new Mat(src_down.rows(), src_down.cols(), CvType.CV_32FC1);
		Scalar oneS = Scalar.all(1.0);
		one.setTo(oneS);
		// inverse alpha weights the lower layer
		Mat inverseAlpha = new Mat();
		Core.subtract(one, alpha, inverseAlpha);

		Core.split(temp_down, down_rgbaChannels);
		// Each colour channel becomes down*(1-a) + up*a. For example, down 100, up 200 and alpha
		// 51 (0.2) give 80 + 40 = 120. The lower image's alpha is dropped from the 3-channel
		// output.
		Core.multiply(down_rgbaChannels.get(0), inverseAlpha, down_rgbaChannels.get(0));
		Core.multiply(down_rgbaChannels.get(1), inverseAlpha, down_rgbaChannels.get(1));
		Core.multiply(down_rgbaChannels.get(2), inverseAlpha, down_rgbaChannels.get(2));

		Core.multiply(up_rgbaChannels.get(0), alpha, up_rgbaChannels.get(0));
		Core.multiply(up_rgbaChannels.get(1), alpha, up_rgbaChannels.get(1));
		Core.multiply(up_rgbaChannels.get(2), alpha, up_rgbaChannels.get(2));

		List<Mat> up_rgbaChannels2 = new ArrayList<Mat>();
		List<Mat> down_rgbaChannels2 = new ArrayList<Mat>();

		up_rgbaChannels2.add(up_rgbaChannels.get(0));
		up_rgbaChannels2.add(up_rgbaChannels.get(1));
		up_rgbaChannels2.add(up_rgbaChannels.get(2));

		down_rgbaChannels2.add(down_rgbaChannels.get(0));
		down_rgbaChannels2.add(down_rgbaChannels.get(1));
		down_rgbaChannels2.add(down_rgbaChannels.get(2));

		Mat result_down = new Mat();
		Mat result_up = new Mat();

		Core.merge(down_rgbaChannels2, result_down);
		Core.merge(up_rgbaChannels2, result_up);

		Core.add(result_down, result_up, dst);

		dst.convertTo(dst, CvType.CV_8UC3);

		temp_down.release();
		temp_up.release();

		result_down.release();
		result_up.release();

		inverseAlpha.release();
		alpha.release();
		one.release();

		down_rgbaChannels.clear();
		up_rgbaChannels.clear();

		down_rgbaChannels2.clear();
		up_rgbaChannels2.clear();

		return dst;
	}

	public static Mat overlayTransparent2(Mat src_down, Mat src_up) {

		List<Mat> up_rgbaChannels = new ArrayList<Mat>();
		Core.split(src_up, up_rgbaChannels);
		Mat alpha = up_rgbaChannels.get(3);
		Scalar scalar1 = new Scalar(5);
		Mat alphaMask = new Mat();
		// Blends nothing: upper pixels whose alpha exceeds 5 replace the lower pixels outright.
		// src_down is modified in place and returned.
		Core.compare(alpha, scalar1, alphaMask, Core.CMP_GT);
		alpha.release();
		up_rgbaChannels.clear();
		src_up.copyTo(src_down, alphaMask);
		alphaMask.release();
		return src_down;
	}

	public static Bitmap genClearBitmap(int rows, int cols) {
		Mat mat = new Mat(rows, cols, CvType.CV_8UC4);
		Scalar zero = Scalar.all(0);
		mat.setTo(zero);
		// createBitmap takes width then height, so cols comes first. The all-zero 4-channel Mat
		// gives a fully transparent bitmap.
		Bitmap bmp = Bitmap.createBitmap(cols, rows, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat, bmp);
		return bmp;
	}

	public static Bitmap genBlackBitmap(int rows, int cols) {
		Mat mat = new Mat(rows, cols, CvType.CV_8UC3);
		Scalar zero = Scalar.all(0);
		mat.setTo(zero);
		// A 3-channel zero Mat copied into an RGB_565 bitmap gives opaque black.
		Bitmap bmp = Bitmap.createBitmap(cols, rows, Bitmap.Config.RGB_565);
		Utils.matToBitmap(mat, bmp);
		return bmp;
	}

	public static Rect expandRect(Rect region, float factor, Rect size) {
		Rect ret = new Rect();
		if (factor != 1) {
			// Grows or shrinks the rect about its centre; adding 0.5 before the int cast rounds
			// non-negative values. For example, region (10,10,100,50) with factor 1.2 gives x 0, y
			// 5, width 120 and height 60.
			ret.x = (int) (region.x + region.width * (1 - factor) * 0.5 + 0.5);
			ret.y = (int) (region.y + region.height * (1 - factor) * 0.5 + 0.5);
			ret.width = (int) (region.width * factor);
			ret.height = (int) (region.height * factor);

			// The origin is clamped to size and the width and height are trimmed so the rect ends
			// inside size. Continuing the example with size (0,0,100,100), width becomes 100 and
			// height 95.
			ret.x = Math.max(ret.x, size.x);
			ret.y = Math.max(ret.y, size.y);
			ret.width = Math.min(ret.width, size.x + size.width - ret.x);
			ret.height = Math.min(ret.height, size.y + size.height - ret.y);
		} else {
			// With factor 1 the same Rect instance is returned, so changes to the result also
			// change region.
			ret = region;
		}
		return ret;
	}

	public static Rect scaleRect(Rect region, double factorx, double factory) {
		Rect ret = new Rect();
		if (factorx != 1 || factory != 1) {
			// Each field is multiplied and truncated toward zero. For example, (10,20,30,40) with
			// factors 0.5 and 0.25 gives (5,5,15,10). Factors of 1 return region itself.
			ret.x = (int) (region.x * factorx);
			ret.y = (int) (region.y * factory);
			ret.width = (int) (region.width * factorx);
			ret.height = (int) (region.height * factory);
		} else {
			ret = region;
		}
		return ret;
	}
}
