/*
 * Blends one image into another with OpenCV seamless cloning. A source region, a target and a mask
 * are loaded through MediaHelper and turned into Mats. Each is converted to the layout the clone
 * needs, and the cloned result is converted back into an RGBA bitmap, with start and end times
 * taken around the work.
 */
package com.velneria.technologies.general.FotoCut.opencvImpl;

import android.graphics.Bitmap;

import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class TestOpencv {

	/**
	 *compute the blend mat
	 */
	public void initA(){
        long start = System.currentTimeMillis();
		Mat roi = new Mat();

		Bitmap roiBm = MediaHelper.getBitmap("roi.jpg");

		Utils.bitmapToMat(roiBm, roi);

		Mat roi_3ch = new Mat(roi.rows(),roi.cols(),CvType.CV_8UC3);
		// seamlessClone works on 8-bit 3-channel images, so the alpha channel of the RGBA Mat from
		// bitmapToMat is dropped here; the target gets the same treatment below.
		Imgproc.cvtColor(roi, roi_3ch,Imgproc.COLOR_RGBA2RGB );
		
		Mat tarRoi = new Mat();
		
		Bitmap tarBm = MediaHelper.getBitmap("dst.jpg");

		Utils.bitmapToMat(tarBm, tarRoi);

		Mat tar_3ch = new Mat(tarRoi.rows(),tarRoi.cols(),CvType.CV_8UC3);
		Imgproc.cvtColor(tarRoi, tar_3ch,Imgproc.COLOR_RGBA2RGB );
		
		Bitmap mainBm = MediaHelper.getBitmap("mask2.png");
		Mat mask_orig = new Mat();
		Utils.bitmapToMat(mainBm, mask_orig);

		Mat mask = new Mat(mask_orig.rows(),mask_orig.cols(),CvType.CV_8UC1);//gray
		Imgproc.cvtColor(mask_orig, mask,Imgproc.COLOR_BGRA2GRAY );
		
		Mat blend = new Mat(tarRoi.rows(),tarRoi.cols(),CvType.CV_8UC1);
		
		// This is where the centre of the masked source lands in the target, here (1280-1232,
		// 720-673) = (48, 47).
		Point p = new Point(1280-1232, 720-673);
		Photo.seamlessClone(roi_3ch, tar_3ch, mask,p, blend, Photo.NORMAL_CLONE);

		// matToBitmap needs a bitmap the same size as the Mat, so the bitmap takes its size from
		// blend and its config from the target bitmap.
		Bitmap bmp = Bitmap.createBitmap(blend.cols(), blend.rows(),
				tarBm.getConfig());

		Mat rgba = new Mat(tarRoi.rows(),tarRoi.cols(),CvType.CV_8UC4);
		Imgproc.cvtColor(blend, rgba,Imgproc.COLOR_RGB2RGBA);
		
		Utils.matToBitmap(rgba, bmp);

        long end = System.currentTimeMillis();
	}
}
