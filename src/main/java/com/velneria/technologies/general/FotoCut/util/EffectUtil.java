package com.velneria.technologies.general.FotoCut.util;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

/**
 * Effects of the share screen and helpers of the compose screen. The effects take a bitmap and
 * return a new opaque one; a mask (8-bit, non-zero on the subject, any size) keeps the subject as
 * it was.
 */
public class EffectUtil {

	/**
	 * Drops alpha so every effect works on three channels.
	 */
	private static Mat rgb(Bitmap bmp) {
		Mat rgba = new Mat();
		Utils.bitmapToMat(bmp, rgba);
		Mat rgb = new Mat();
		Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
		rgba.release();
		return rgb;
	}

	/**
	 * Releases mat, so callers must not use it afterwards; the bitmap takes mat's size.
	 */
	private static Bitmap bitmap(Mat mat) {
		Bitmap bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(mat, bmp);
		mat.release();
		return bmp;
	}

	/** Puts the masked pixels of src back into dst. */
	private static void keepSubject(Mat src, Mat dst, Mat mask) {
		Mat m = new Mat();
		// Nearest-neighbour scaling keeps the mask binary at the photo's size; any non-zero value
		// counts as subject.
		Imgproc.resize(mask, m, src.size(), 0, 0, Imgproc.INTER_NEAREST);
		src.copyTo(dst, m);
		m.release();
	}

	/** Blurs the background and leaves the subject sharp. */
	public static Bitmap doBlur(Bitmap bmp, Mat mask) {
		Mat src = rgb(bmp);
		Mat dst = new Mat();
		// The blur grows with the photo: a 1600-pixel longer side gives sigma 1600 / 80 + 2 = 22,
		// and the zero kernel size is derived from it.
		double sigma = Math.max(src.cols(), src.rows()) / 80.0 + 2;
		Imgproc.GaussianBlur(src, dst, new Size(0, 0), sigma);
		keepSubject(src, dst, mask);
		src.release();
		return bitmap(dst);
	}

	/** Turns the background gray, keeping factor of its colour, and leaves the subject in colour. */
	public static Bitmap blackAndColor(Bitmap bmp, float factor, Mat mask) {
		Mat src = rgb(bmp);
		Mat gray = new Mat();
		Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGB2GRAY);
		Imgproc.cvtColor(gray, gray, Imgproc.COLOR_GRAY2RGB);
		Mat dst = new Mat();
		// A factor of 0 gives pure gray and 1 the original colours; 0.3 keeps 30 % of the colour.
		Core.addWeighted(gray, 1 - factor, src, factor, 0, dst);
		keepSubject(src, dst, mask);
		src.release();
		gray.release();
		return bitmap(dst);
	}

	/** Gray pencil drawing: the gray image dodged by its blurred negative. */
	public static Bitmap pencilSketchConversion(Bitmap bmp) {
		Mat src = rgb(bmp);
		Mat gray = new Mat();
		Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGB2GRAY);
		Mat inverted = new Mat();
		Core.bitwise_not(gray, inverted);
		Imgproc.GaussianBlur(inverted, inverted, new Size(21, 21), 0);
		Core.bitwise_not(inverted, inverted);
		Mat sketch = new Mat();
		// A scale of 256 over the blurred negative turns flat areas white and leaves edges dark;
		// where the divisor is 0 the result is 0.
		Core.divide(gray, inverted, sketch, 256);
		Imgproc.cvtColor(sketch, sketch, Imgproc.COLOR_GRAY2RGB);
		src.release();
		gray.release();
		inverted.release();
		return bitmap(sketch);
	}

	/** Flattened colours with dark outlines. */
	public static Bitmap cartoonEffect(Bitmap bmp) {
		Mat src = rgb(bmp);
		Mat color = new Mat();
		Imgproc.bilateralFilter(src, color, 9, 75, 75);
		Mat gray = new Mat();
		Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGB2GRAY);
		Imgproc.medianBlur(gray, gray, 7);
		Mat edges = new Mat();
		Imgproc.adaptiveThreshold(gray, edges, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 9, 2);
		Mat dst = Mat.zeros(src.size(), src.type());
		// Edge pixels are 0 after the threshold, so they stay black from the zero fill; only
		// pixels at 255 take the smoothed colour.
		color.copyTo(dst, edges);
		src.release();
		color.release();
		gray.release();
		edges.release();
		return bitmap(dst);
	}

	/** Lightens towards white. */
	public static Bitmap white(Bitmap bmp) {
		Mat src = rgb(bmp);
		// out = 0.7 * in + 76.5, so black becomes about 77 and white stays 255.
		src.convertTo(src, -1, 0.7, 255 * 0.3);
		return bitmap(src);
	}

	/** Old-photo sepia tone. */
	public static Bitmap oldRemember(Bitmap bmp) {
		Mat src = rgb(bmp);
		Mat sepia = new Mat(3, 3, CvType.CV_32F);
		// Each row gives one output channel from the input R, G, B; the rows sum above 1 for R and
		// G, so bright pixels saturate at 255.
		sepia.put(0, 0, 0.393, 0.769, 0.189, 0.349, 0.686, 0.168, 0.272, 0.534, 0.131);
		Mat dst = new Mat();
		Core.transform(src, dst, sepia);
		src.release();
		sepia.release();
		return bitmap(dst);
	}

	public static Bitmap gray(Bitmap bmp) {
		Mat src = rgb(bmp);
		Imgproc.cvtColor(src, src, Imgproc.COLOR_RGB2GRAY);
		Imgproc.cvtColor(src, src, Imgproc.COLOR_GRAY2RGB);
		return bitmap(src);
	}

	public static Bitmap sharpen(Bitmap bmp) {
		Mat src = rgb(bmp);
		Mat kernel = new Mat(3, 3, CvType.CV_32F);
		// The weights sum to 1, so flat areas keep their brightness while edges are amplified.
		kernel.put(0, 0, 0, -1, 0, -1, 5, -1, 0, -1, 0);
		Mat dst = new Mat();
		Imgproc.filter2D(src, dst, -1, kernel);
		src.release();
		kernel.release();
		return bitmap(dst);
	}

	/** Colour pencil drawing. */
	public static Bitmap pencilPaint(Bitmap bmp) {
		Mat src = rgb(bmp);
		Mat gray = new Mat();
		Mat dst = new Mat();
		// Only the colour output is returned; the gray one is just released.
		Photo.pencilSketch(src, gray, dst, 60, 0.07f, 0.02f);
		src.release();
		gray.release();
		return bitmap(dst);
	}

	/** Bounding box of the mask's non-zero pixels. */
	public static Rect calcCropRect(Mat mask) {
		// An all-zero mask gives an empty rectangle.
		return Imgproc.boundingRect(mask);
	}

	/** The image mirrored left to right. */
	public static Bitmap flipImage(Mat mat, int width, int height) {
		// width and height must equal mat's columns and rows, or matToBitmap throws; mat is not
		// released here.
		Mat flipped = new Mat();
		Core.flip(mat, flipped, 1);
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(flipped, bmp);
		flipped.release();
		return bmp;
	}
}
