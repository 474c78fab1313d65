/*
 * Blends the masked regions of one numbered frame into a base image with OpenCV seamless cloning
 * and saves the result. executeMask loads the source frame and the directory's first image. For
 * each MaskInfo, it cuts the same rectangle from both and clones the source patch into the target
 * at the mask's center. The result is written back into the target mat, which is then cropped and
 * saved. When imgNumber equals start, the frame is copied as is instead.
 */
package com.velneria.technologies.general.FotoCut.common.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velneria.technologies.general.SnowCommon.common.MaskInfo;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public class PhotoSeamlessCloneTask extends AsyncTask<List<MaskInfo>,Integer,Boolean> {
	private Bitmap targetBitmap;
	private String imageDir;
	private Handler handler;
	private int imgNumber;
	private int start;
	public PhotoSeamlessCloneTask(String imageDir,Handler handler,Bitmap targetBitmap,int start,int imgNumber){
		this.imageDir=imageDir;
		this.targetBitmap=targetBitmap;
		this.imgNumber=imgNumber;
		this.start=start;
		this.handler=handler;
	}
	@Override
	protected Boolean  doInBackground(List<MaskInfo>... params) {
		// Any exception, such as a rectangle falling outside an image, is logged and turns into
		// false.
		try{
			return executeMask(params[0]);

		}
		catch (Exception ex){
			Log.e("SeamlessClone", "Fail to do seamlessClone:" + ex.getMessage());
		}
		return  false;
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		Message msg=new Message();
		msg.what=1;
		msg.obj=imgNumber;
		handler.sendMessage(msg);
	}

	public Boolean executeMask(List<MaskInfo> infoList){
		if (imgNumber != start) {
			// The target is loaded from the directory's first image through MediaHelper on every
			// call; the constructor's targetBitmap is not read here.
			Bitmap targetBitmapCopy=MediaHelper.getFirstBitmap(imageDir);
			long startTime = System.currentTimeMillis();
			Bitmap srcImage = BitmapFactory.decodeFile(imageDir+File.separator
					+ "IMG_"+imgNumber+".jpg");

			Mat oRoi = new Mat();
			Utils.bitmapToMat(srcImage, oRoi);
			Mat oTarRoi = new Mat();
			Utils.bitmapToMat(targetBitmapCopy, oTarRoi);
			for (MaskInfo info : infoList) {
				Mat mask=info.getMaskMat();
				Rect rect=info.getMaskRect();
				// Both submats share data with their parent mats, so the rectangle must lie inside
				// both images.
				Mat roi = oRoi.submat(rect);
				Mat nRoi = new Mat(roi.rows(), roi.cols(), CvType.CV_8UC3);
				// seamlessClone requires three-channel 8-bit inputs, so the alpha channel is
				// dropped from both patches.
				Imgproc.cvtColor(roi, nRoi, Imgproc.COLOR_RGBA2RGB);

				Mat targetRoi = oTarRoi.submat(rect);
				Mat oTargetRoi = new Mat(targetRoi.rows(), targetRoi.cols(), CvType.CV_8UC3);
				Imgproc.cvtColor(targetRoi, oTargetRoi, Imgproc.COLOR_RGBA2RGB);

				Mat oResult = new Mat(targetRoi.rows(), targetRoi.cols(), CvType.CV_8UC1);
				Point p = new Point();
				// The mask's center, in the target patch's coordinates, is where the cloned region
				// is placed.
				p.x = mask.cols() * 0.5;
				p.y = mask.rows() * 0.5;

				Photo.seamlessClone(nRoi, oTargetRoi, mask, p, oResult,
						Photo.NORMAL_CLONE);

				Mat oResult2 = new Mat(oResult.rows(), oResult.cols(),
						CvType.CV_8UC4);

				Imgproc.cvtColor(oResult, oResult2, Imgproc.COLOR_RGB2RGBA);
				// Writing through the submat updates oTarRoi, so later masks are cloned over the
				// results of earlier ones.
				oResult2.copyTo(targetRoi);
			}

			Bitmap bmp = Bitmap.createBitmap(oTarRoi.cols(), oTarRoi.rows(),
					Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(oTarRoi, bmp);
			targetBitmapCopy.recycle();
			// Crops 300×450 starting at (10,15); a smaller image makes createBitmap throw, which
			// doInBackground catches.
			Bitmap croppedBmp=Bitmap.createBitmap(bmp,10,15,300,450);
			MediaHelper.saveResult(imageDir,imgNumber,croppedBmp);
			bmp.recycle();
			srcImage.recycle();
			long endTime = System.currentTimeMillis();
			Log.e("Speed time:", String.valueOf((endTime - startTime)));
		}
		else {
			MediaHelper.copyImage(imageDir,imgNumber);
		}
		return true;
	}

}
