/*
 * Applies one of seven OpenCV filters to a bitmap. filterImage wraps this for numbered frames on
 * disk: it decodes IMG_<number>.jpg from a folder, filters it, writes the result as a JPEG into
 * the subfolder that FOLDERS names for the type, and returns the filtered bitmap in an AppImage.
 * getFilterBitmap always works on a three-channel RGB copy, so its result is an opaque bitmap of
 * the input's size.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velneria.technologies.general.SnowCommon.common.AppImage;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Frame filters by type: 1 remember (sepia), 2 negative, 3 relief, 4 bright, 5 dark, 6 fuzzy,
 * 7 sharpen; any other type leaves the picture as it is. Filtered frames of a folder go to the
 * subfolder named after the filter.
 */
public class PictureProcessor {

	/**
	 * Indexed by filter type. Slot 0 is never read, because type 0 falls to the default case and
	 * is never saved.
	 */
	private static final String[] FOLDERS = { null, "remember", "nagetive", "relief", "bright", "dark", "fuzzy",
			"sharpen" };

	/**
	 * Builds a 3x3 float matrix filled row by row from nine values. It serves both as a colour
	 * matrix and as a convolution kernel.
	 */
	private static Mat kernel(double... values) {
		Mat k = new Mat(3, 3, CvType.CV_32F);
		k.put(0, 0, values);
		return k;
	}

	public static Bitmap getFilterBitmap(Bitmap image, int type) {
		Mat rgba = new Mat();
		Utils.bitmapToMat(image, rgba);
		Mat src = new Mat();
		// Alpha is dropped because the 3x3 colour matrix of case 1 needs exactly three channels,
		// so every case works on RGB.
		Imgproc.cvtColor(rgba, src, Imgproc.COLOR_RGBA2RGB);
		Mat dst = new Mat();
		switch (type) {
		case 1:
			// Each output channel is a weighted sum of the input R, G and B. A grey pixel of 100
			// becomes about 135, 120, 94, a warm brown.
			Core.transform(src, dst, kernel(0.393, 0.769, 0.189, 0.349, 0.686, 0.168, 0.272, 0.534, 0.131));
			break;
		case 2:
			Core.bitwise_not(src, dst);
			break;
		case 3:
			// Emboss: the weights rise from top left to bottom right and sum to 1. Flat areas keep
			// their colour and edges turn lighter or darker.
			Imgproc.filter2D(src, dst, -1, kernel(-2, -1, 0, -1, 1, 1, 0, 1, 2));
			break;
		case 4:
			// Adds 40 to every channel with saturation, so 230 becomes 255 rather than wrapping to
			// 14.
			src.convertTo(dst, -1, 1, 40);
			break;
		case 5:
			src.convertTo(dst, -1, 1, -40);
			break;
		case 6:
			// A sigma of 0 lets OpenCV derive the sigma from the 9x9 size.
			Imgproc.GaussianBlur(src, dst, new Size(9, 9), 0);
			break;
		case 7:
			// The weights sum to 1, so flat areas stay unchanged while differences at edges are
			// pushed apart.
			Imgproc.filter2D(src, dst, -1, kernel(0, -1, 0, -1, 5, -1, 0, -1, 0));
			break;
		default:
			src.copyTo(dst);
		}
		Bitmap result = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(dst, result);
		// The Mats hold native memory, so each one is released once the bitmap has its pixels.
		rgba.release();
		src.release();
		dst.release();
		return result;
	}

	/** Filters frame IMG_number.jpg of the folder and saves it in the filter's subfolder. */
	public static AppImage filterImage(String imageDir, int number, int type) {
		String name = "IMG_" + number + ".jpg";
		Bitmap frame = BitmapFactory.decodeFile(imageDir + File.separator + name);
		AppImage image = new AppImage();
		// A missing or undecodable file yields an AppImage with no bitmap set, and nothing is
		// written.
		if (frame == null) {
			return image;
		}
		Bitmap filtered = getFilterBitmap(frame, type);
		// The decoded frame is no longer needed, because the filtered result is a separate bitmap.
		frame.recycle();
		// Types outside 1 to 7 still return an unfiltered copy, but they have no folder and are
		// not saved.
		if (type >= 1 && type < FOLDERS.length) {
			File folder = new File(imageDir, FOLDERS[type]);
			folder.mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(new File(folder, name));
				// Saves as JPEG at quality 90. A write failure is only printed, and the filtered
				// bitmap is still returned.
				filtered.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		image.setBitmap(filtered);
		return image;
	}
}
