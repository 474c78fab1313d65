/*
 * Builds one mask per selected region and hands the list back to the UI thread. For each
 * CanvasModel, the region mask is scaled from canvas to image pixels and copied into a grayscale
 * mat with a 20-pixel black margin. A feather weight map is then derived from that mat and saved,
 * normalized, as a JPEG. The padded mask, the raw weight map and the enlarged image rectangle go
 * into a MaskInfo. doInBackground returns the list, and onPostExecute posts it to the handler.
 */
package com.velneria.technologies.general.FotoCut.common.task;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.velneria.technologies.general.SnowCommon.common.CanvasModel;
import com.velneria.technologies.general.SnowCommon.common.MaskInfo;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.FeatherEffectHelper;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class CreateMaskTask extends AsyncTask<List<CanvasModel>,Void,List<MaskInfo>> {
	private int imageWidth;
	private int imageHeight;
	private int canvasWidth;
	private int canvasHeight;
	private Handler handler;
	public CreateMaskTask(int imageWidth,int imageHeight,int canvasWidth,int canvasHeight,Handler handler){
		this.canvasWidth=canvasWidth;
		this.canvasHeight=canvasHeight;
		this.imageWidth=imageWidth;
		this.imageHeight=imageHeight;
		this.handler=handler;
	}
	@Override
	protected List<MaskInfo>  doInBackground(List<CanvasModel>... params) {
		int imageDocumentWidth=imageWidth+RuntimeCache.edgeSpace*2;
		int imageDocumentHeight=imageWidth+RuntimeCache.edgeSpace*2;
		// Canvas-to-image factor; adding 0.0f forces float division, so imageWidth 600 and
		// canvasWidth 1200 give 0.5 rather than 0.
		float scale = imageWidth / (canvasWidth + 0.0f);
		int count=0;
		List<MaskInfo> maskList=new ArrayList<MaskInfo>();
		for (CanvasModel model : params[0]) {
			float miX = model.getMinX();
			float maX = model.getMaxX();
			float miY = model.getMinY();
			float maY = model.getMaxY();

			Mat oMask = model.getoMask();
			if (oMask == null) {
				// No mask given: fill the whole selection area
				oMask = new Mat((int) (maY - miY), (int) (maX - miX), CvType.CV_8UC1);
				List<Point> points = new ArrayList<Point>();
				Point p1 = new Point(0, 0);
				Point p2 = new Point(oMask.cols(), 0);
				Point p3 = new Point(oMask.cols(), oMask.rows());
				Point p4 = new Point(0, oMask.rows());
				points.add(p1);
				points.add(p2);
				points.add(p3);
				points.add(p4);
				MatOfPoint mPoint = new MatOfPoint();
				mPoint.fromList(points);
				Imgproc.fillConvexPoly(oMask, mPoint, new Scalar(255), 8, 0);
			}
			Bitmap origMaskBitmap = Bitmap
					.createBitmap(oMask.cols(), oMask.rows(), Bitmap.Config.ARGB_8888);
			// The single-channel mask is turned into an ARGB bitmap so MediaHelper can resize it
			// by the canvas-to-image factor.
			Utils.matToBitmap(oMask, origMaskBitmap);
			Bitmap maskBitmap = MediaHelper.resizeBitmap(origMaskBitmap, scale);
			// Only the resized copy is used from here on, so the full-size bitmap is released at
			// once.
			origMaskBitmap.recycle();

			// The mat is half the region's bounding box plus 20 pixels on each side: a 200×100 box
			// gives 90 rows and 140 columns.
			Mat documentMat =new Mat((int) ((maY - miY) * 0.5+20*2), (int) ((maX - miX) * 0.5)+20*2, CvType.CV_8UC1);

			List<Point> points = new ArrayList<Point>();
			Point p1 = new Point(0, 0);
			Point p2 = new Point(documentMat.cols(), 0);
			Point p3 = new Point(documentMat.cols(), documentMat.rows());
			Point p4 = new Point(0, documentMat.rows());
			points.add(p1);
			points.add(p2);
			points.add(p3);
			points.add(p4);
			MatOfPoint mPoint = new MatOfPoint();
			mPoint.fromList(points);
			// Zero-filling makes everything outside the pasted mask black, which gives the
			// 20-pixel margin.
			Imgproc.fillConvexPoly(documentMat, mPoint, new Scalar(0), 8, 0);


			Mat maskMat = new Mat();
			Utils.bitmapToMat(maskBitmap, maskMat);
			Mat oGrayMask = new Mat(maskMat.cols(), maskMat.rows(),
					CvType.CV_8UC1);
			// bitmapToMat yields a four-channel mat, so it is reduced to one channel to match the
			// CV_8UC1 target it is copied into.
			Imgproc.cvtColor(maskMat, oGrayMask, Imgproc.COLOR_BGR2GRAY);

			Rect copyRect=new Rect();
			copyRect.x=20;
			copyRect.y=20;
			copyRect.width=maskMat.cols();
			copyRect.height=maskMat.rows();
			// The submat starts at (20,20) and shares documentMat's data, so copyTo writes
			// straight into it. The resized mask must fit inside the mat, or submat throws.
			Mat copyMat = documentMat.submat(copyRect);
			oGrayMask.copyTo(copyMat);

			Point mCenter = new Point();
			mCenter.x = ((miX + maX) * 0.5)*scale+RuntimeCache.edgeSpace;
			mCenter.y = ((miY + maY) * 0.5)*scale+RuntimeCache.edgeSpace;

			// The region's top-left in image pixels, shifted by edgeSpace, sized like the resized
			// mask.
			Rect smallMaskRect=new Rect((int) (miX*scale+RuntimeCache.edgeSpace),
					(int) (miY*scale+RuntimeCache.edgeSpace),
					maskBitmap.getWidth(), maskBitmap.getHeight());
			Rect largeRect=getLargerMask(smallMaskRect);

			Mat oWeight=FeatherEffectHelper.createFloatWeightMap(documentMat,0.05f);
			Mat oNorWeight=new Mat();

			// The float weights are stretched to 0–255 and converted to 8-bit (type 0), then
			// expanded to RGBA so they fill an ARGB bitmap for saving.
			Core.normalize(oWeight, oNorWeight, 0, 255, Core.NORM_MINMAX);
			Mat oNorWeightMat=new Mat();
			oNorWeight.convertTo(oNorWeightMat, 0);
			Mat oNorColorWeightMat=new Mat();
			Imgproc.cvtColor(oNorWeightMat, oNorColorWeightMat, Imgproc.COLOR_GRAY2RGBA);
			Bitmap weightBitmap = Bitmap
					.createBitmap(oNorColorWeightMat.cols(), oNorColorWeightMat.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(oNorColorWeightMat, weightBitmap);
			// Including count in the file name gives each region its own file within one run.
			String weightPath = RuntimeCache.getCurrentInternalImageFolder()
					+ File.separator
					+ "weight_mask_" + count
					+ ".jpg";
			// Save the weight mask as JPEG
			try {
				FileOutputStream stream = new FileOutputStream(weightPath);
				try {
					weightBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
					stream.flush();
				} finally {
					stream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			weightBitmap.recycle();
			MaskInfo oMaskInfo=new MaskInfo();
			oMaskInfo.setMaskRect(largeRect);
			oMaskInfo.setMaskMat(documentMat);
			// The raw float weight map is stored, not the normalized 8-bit copy written to disk.
			oMaskInfo.setWeightMat(oWeight);
			maskList.add(oMaskInfo);
			count++;
		}
		return maskList;
	}

	/**
	 * Grows the rectangle by 20 pixels on every side, the same margin used when placing the mask
	 * in documentMat: (50,60,100,80) becomes (30,40,140,120).
	 */
	public Rect getLargerMask(Rect rect){
		Rect returnRect=new Rect();
		returnRect.x=rect.x-20;
		returnRect.y=rect.y-20;
		returnRect.width=rect.width+40;
		returnRect.height=rect.height+40;
		return  returnRect;
	}

	/**
	 * Runs on the UI thread and posts the mask list as message 0.
	 */
	@Override
	protected void onPostExecute(List<MaskInfo> maskList) {
		Message msg=new Message();
		msg.what=0;msg.obj=maskList;
		handler.sendMessage(msg);
	}

	/**
	 * Returns null for a null bitmap; otherwise applies a uniform scale by matrix, with filtering
	 * enabled for smoother resampling.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, float scale) {
		Bitmap resizeBitmap = null;

		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
					matrix, true);
		}
		return resizeBitmap;
	}



}
