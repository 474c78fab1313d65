/*
 * Holds a reference image, taken from the constructor's Bitmap, and aligns frames stored as
 * IMG_<n>.jpg against it. doWarp loads a frame through prepare, which stores the frame's pixels,
 * SIFT keypoints and descriptors in fields. It then calls warpPerspective, which matches those
 * descriptors against the reference's, fits a RANSAC homography and warps the frame into the
 * reference's geometry. A warp is kept only when an HSV histogram comparison scores at least 0.5;
 * the kept result replaces the reference for the next frame and is saved as a JPEG. prepare must
 * run before warpPerspective, and copyOriginal saves the reference as IMG_0.jpg.
 */
package com.velneria.technologies.general.SnowCommon.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.SIFT;
import org.opencv.imgproc.Imgproc;

/**
 * Aligns numbered frames from a folder onto the image given at construction, using SIFT features,
 * and writes the aligned frames out as numbered JPEGs.
 */
public class WarpOperation {


	/**
	 * Reference image; when warpPerspective is called through doWarp, each accepted aligned frame
	 * is copied into it.
	 */
	Mat originalMat;
	/**
	 * Frame most recently loaded by prepare; it is the image that gets warped.
	 */
	Mat targetMat;
	/**
	 * Keypoints and descriptors of targetMat, set by prepare and read by warpPerspective.
	 */
	MatOfKeyPoint keypoint_tar;
	Mat descriptors_tar;
	Feature2D descriptor;
	Feature2D detector;
	/**
	 * Input frames are read from this folder; output JPEGs go to the same path with every "_tmp"
	 * removed.
	 */
	String imageFolder;

	public WarpOperation(Bitmap origImage, String tmpFolder) {
		descriptor = SIFT.create();
		detector = SIFT.create();
		imageFolder = tmpFolder;
		originalMat = new Mat();
		targetMat = new Mat();
		Utils.bitmapToMat(origImage, originalMat);
	}

	/**
	 * The first argument is matched as the query side and receives the aligned frame. With no kept
	 * matches, nothing is warped or written and the result is true. Any exception is printed and
	 * also yields true, so false comes only from a histogram score below 0.5.
	 */
	public boolean warpPerspective(Mat originalMat, Mat Result, int currentCount) {
		try {
			Mat srcRgbaMat = new Mat();
			Imgproc.cvtColor(originalMat, srcRgbaMat, Imgproc.COLOR_BGR2RGBA);
			MatOfKeyPoint keypoint = new MatOfKeyPoint();
			detector.detect(srcRgbaMat, keypoint);
			Mat descriptors_test = new Mat();
			descriptor.compute(srcRgbaMat, keypoint, descriptors_test);
			DescriptorMatcher matcher = DescriptorMatcher
					.create(DescriptorMatcher.FLANNBASED);
			MatOfDMatch matches = new MatOfDMatch();
			MatOfDMatch forwardMatches = new MatOfDMatch();
			MatOfDMatch backwardMatches = new MatOfDMatch();
			// Matching both ways lets the loop below keep a pair only when each descriptor is the
			// other's nearest neighbour.
			matcher.match(descriptors_test, descriptors_tar, forwardMatches);
			matcher.match(descriptors_tar, descriptors_test, backwardMatches);
			DMatch[] forward_arr = forwardMatches.toArray();
			DMatch[] backward_arr = backwardMatches.toArray();
			// -- Keep only matches that agree in both directions
			List<DMatch> realGoodMatches = new ArrayList<DMatch>();
			for (int i = 0; i < forward_arr.length; i++) {
				DMatch match = forward_arr[i];
				// The forward match's train index is a frame descriptor, which is the query index
				// into the backward results, so the backward match there must point back to the
				// same reference descriptor.
				DMatch reverseMatch = backward_arr[match.trainIdx];
				if (reverseMatch.trainIdx == match.queryIdx) {
					realGoodMatches.add(match);
				}
			}
			// -- Quick calculation of max and min distances between keypoints
			double max_dist = 0.0;
			// Starting at 100 means that if every distance exceeds 100, the threshold below is
			// 400.
			double min_dist = 100.0;
			double sum_all_distance = 0.0;
			int total_description = realGoodMatches.size();
			for (int i = 0; i < total_description; i++) {
				double dist = realGoodMatches.get(i).distance;
				if (dist < min_dist)
					min_dist = dist;
				if (dist > max_dist)
					max_dist = dist;
				sum_all_distance += dist;
			}
			// Average over the kept matches: for example, 20 matches summing to 4.0 give 0.2.
			double avg_dist = sum_all_distance / total_description;
			// -- Keep only "good" matches (i.e. whose distance is less than
			// 4*min_dist, or half the average distance when min_dist is zero)
			List<DMatch> goodMatches = new ArrayList<DMatch>();
			// For example, min_dist 30 gives a threshold of 120: a match at 100 is kept and one at
			// 150 is dropped. Only a minimum near zero falls back to half the average.
			float deltaDist = (float) (4 * min_dist);
			if (deltaDist < 0.000001) {
				deltaDist = (float) (avg_dist * 0.5);
			}
			for (int i = 0; i < total_description; i++) {
				if (realGoodMatches.get(i).distance < deltaDist)
					goodMatches.add(realGoodMatches.get(i));
			}
			// -- Localize the object
			KeyPoint[] keypointarray = keypoint.toArray();
			KeyPoint[] keypointarray_tar = keypoint_tar.toArray();
			List<Point> obj = new ArrayList<Point>();
			List<Point> scene = new ArrayList<Point>();
			for (int i = 0; i < goodMatches.size(); i++) {

				// -- Get the keypoints from the good matches
				obj.add(keypointarray[goodMatches.get(i).queryIdx].pt);
				// queryIdx indexes the reference keypoints and trainIdx the frame keypoints, so
				// obj and scene hold paired points.
				scene.add(keypointarray_tar[goodMatches.get(i).trainIdx].pt);
			}
			MatOfPoint2f obj_ = new MatOfPoint2f();
			obj_.fromList(obj);
			MatOfPoint2f scene_ = new MatOfPoint2f();
			scene_.fromList(scene);
			if (goodMatches.size() > 0) {
				// RANSAC treats a pair as an inlier when its reprojection error is within 3
				// pixels.
				Mat H = Calib3d.findHomography(obj_, scene_, Calib3d.RANSAC,
						3);
				Mat result = new Mat();
				// H maps the reference onto the frame, so the frame is warped through its inverse to
				// line up with the reference. originalMat is overwritten with the aligned frame and
				// feeds the next call.
				Imgproc.warpPerspective(targetMat, result, H, targetMat.size(), Imgproc.INTER_AREA | Imgproc.WARP_INVERSE_MAP);
				// Compares the unwarped frame with its warped version; a large warp or empty
				// borders lower the score.
				float passRate = compareTwoImages(targetMat, result);
				if (passRate < 0.5f) {
					return false;
				}
				result.copyTo(originalMat);
				Bitmap bmp = Bitmap.createBitmap(originalMat.cols(), originalMat.rows(), Bitmap.Config.ARGB_8888);
				Utils.matToBitmap(originalMat, bmp);
				Log.i("photo size:", originalMat.size().toString());
				// For example, frame 5 read from a folder ending in "_tmp" is written as IMG_5.jpg
				// into the same path without that suffix.
				FileOutputStream out = new FileOutputStream(imageFolder.replace("_tmp", "") + File.separator + "IMG_" + currentCount +".jpg");
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return true;
	}
	
	/**
	 * Writes the current reference, normally before any frames are warped, as IMG_0.jpg so it
	 * leads the numbered output.
	 */
	public void copyOriginal() throws IOException {
		Bitmap bmp = Bitmap.createBitmap(originalMat.cols(), originalMat.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(originalMat, bmp);
		FileOutputStream out = new FileOutputStream(imageFolder.replace("_tmp", "") + File.separator + "IMG_" + 0 +".jpg");
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.flush();
		out.close();
	}

	/**
	 * Loads IMG_<number>.jpg from the working folder, then aligns it; the output is saved under
	 * the same number.
	 */
	public boolean doWarp(int number) {
		String imgToProc = imageFolder + File.separator + "IMG_" + number + ".jpg";
		prepare(imgToProc);
		Mat result = new Mat();
		return warpPerspective(originalMat, result, number);
	}

	/**
	 * Replaces all frame state: the pixels in targetMat plus fresh keypoint and descriptor
	 * objects.
	 */
	public void prepare(String file) {
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		Utils.bitmapToMat(bitmap, targetMat);
		Mat grayBack = new Mat();
		Imgproc.cvtColor(targetMat, grayBack, Imgproc.COLOR_BGR2RGBA);
		keypoint_tar = new MatOfKeyPoint();
		detector.detect(grayBack, keypoint_tar);
		descriptors_tar = new Mat();
		descriptor.compute(grayBack, keypoint_tar, descriptors_tar);
	}

	/**
	 * Returns a similarity score from 2-D hue–saturation histograms of the two images.
	 */
	public float compareTwoImages(Mat src, Mat tar) {
		double msPerTick = 1000.0 / Core.getTickFrequency();
		// / 转换到 HSV
		Mat hsv_src = new Mat();
		Mat hsv_tar = new Mat();
		Imgproc.cvtColor(src, hsv_src, Imgproc.COLOR_BGR2HSV);
		Imgproc.cvtColor(tar, hsv_tar, Imgproc.COLOR_BGR2HSV);


		// / 对hue通道使用50个bin,对saturation通道使用60个bin
		int h_bins = 50;
		int s_bins = 60;
		Mat hist_src = new Mat();
		Mat hist_tar = new Mat();
		MatOfInt histSize = new MatOfInt(h_bins, s_bins);

		// hue的取值范围从0到180, saturation取值范围从0到256
		MatOfFloat ranges = new MatOfFloat(0f, 180f, 0f, 256f);

		// 使用第0和第1通道
		MatOfInt channels = new MatOfInt(0, 1);

		ArrayList<Mat> hsv_plane = new ArrayList<Mat>();
		hsv_plane.add(hsv_src);
		Imgproc.calcHist(hsv_plane, channels, new Mat(), hist_src, histSize, ranges);
		// Min-max normalising both histograms to 0..1 makes the comparison independent of image
		// size.
		Core.normalize(hist_src, hist_src, 0, 1, Core.NORM_MINMAX, -1,
				new Mat());

		ArrayList<Mat> plane_tar = new ArrayList<Mat>();
		plane_tar.add(hsv_tar);
		Imgproc.calcHist(plane_tar, channels, new Mat(), hist_tar, histSize, ranges);
		Core.normalize(hist_tar, hist_tar, 0, 1, Core.NORM_MINMAX, -1,
				new Mat());

		// Method 0 is OpenCV's correlation measure: 1 for identical histograms, lower for less
		// similar ones, down to -1.
		int compare_method = 0;
		double base_half = Imgproc.compareHist(hist_src, hist_tar, compare_method);
		return (float) base_half;
	}
}
