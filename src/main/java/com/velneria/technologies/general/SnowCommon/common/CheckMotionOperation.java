/*
 * Finds moving regions across the frames of an animated image and returns their bounding
 * rectangles. checkMotion first calls initial to rebuild the shared gifDecoder field, then runs
 * each decoded frame through MOG2 background subtraction. Each opened foreground mask is summed
 * into one accumulated mask. That mask is cleaned, its outer contours are filtered by area, and
 * rectangles nested inside a later rectangle are dropped.
 */
package com.velneria.technologies.general.SnowCommon.common;

import android.graphics.Bitmap;

import com.velneria.technologies.general.SnowCommon.view.ui.GifDecoder;

import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.BackgroundSubtractorMOG2;
import org.opencv.video.Video;

public class CheckMotionOperation {

	GifDecoder gifDecoder;

	public List<Rect> checkMotion() {
		Bitmap bp;
		Mat frame = new Mat();
		// initial replaces gifDecoder on every call. A null decoder means reading ran out of
		// memory, and the result is then an empty list.
		initial();
		if (gifDecoder == null) {
			return new ArrayList<Rect>();
		}
		int FrameCount;
		BackgroundSubtractorMOG2 bg = Video.createBackgroundSubtractorMOG2();
		Mat mask = new Mat(), finalMask;
		finalMask = new Mat();
		int index = 0;
		// A 6x6 elliptical kernel; opening each frame mask with it removes isolated noise pixels
		// before accumulation.
		Mat kernel = Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE,new Size(6,6));
		Mat oriFrame = new Mat();
		int contourMaxSize = 0,minContourSize = 0;
		FrameCount = gifDecoder.getFrameCount();
		for (int i = 0; i < FrameCount; i++) {
			bp = gifDecoder.getNextFrame();
			gifDecoder.advance();
			if (bp != null) {
				Utils.bitmapToMat(bp, frame);
				bg.apply(frame, mask);			
				Mat subMask =new Mat();				
				Imgproc.morphologyEx(mask, subMask, Imgproc.MORPH_OPEN, kernel);		
				// index counts only frames that decoded to a bitmap. The first such frame sizes
				// finalMask as an all-zero single-channel Mat and sets the area limits, and its
				// own mask is not added to the sum.
				if (index == 0) {
					finalMask = Mat.zeros(mask.rows(), mask.cols(), CvType.CV_8UC1);
					oriFrame = frame;
					
					// The four corners span rows by cols, so the area is rows*cols. For a 100x200
					// frame that is 20000, giving an upper limit of 12000 and a lower limit of 80.
					List<Point> corners = new ArrayList<Point>();
					corners.add(new Point(0,0));
					corners.add(new Point(0,oriFrame.cols()));
					corners.add(new Point(oriFrame.rows(),oriFrame.cols()));
					corners.add(new Point(oriFrame.rows(),0));
					
					MatOfPoint matOf = new MatOfPoint();
					matOf.fromList(corners);
					
					double imgArea = Imgproc.contourArea(matOf);
					contourMaxSize = (int) (imgArea*0.6);
					minContourSize = (int) (imgArea*0.004);					
				} else {
					// Adding 8-bit masks saturates at 255, so a pixel that was foreground in
					// several frames stays at 255 instead of wrapping.
					Core.add(finalMask, subMask, finalMask);
				}
				index++;
			}
		}
		// Erosion then dilation, six iterations each with the default 3x3 kernel, acts as a strong
		// opening that removes thin foreground fragments.
		Imgproc.erode(finalMask, finalMask, new Mat(), new Point(-1, -1), 6);
		Imgproc.dilate(finalMask, finalMask, new Mat(), new Point(-1, -1), 6);
		// remove small speckles from the mask and from its inverse
		Calib3d.filterSpeckles(finalMask, 0, 455, 1);
		// filterSpeckles sets connected regions of at most 455 pixels to 0. Running it on the
		// inverted mask therefore fills small holes in the foreground, and the second inversion
		// restores the original polarity.
		Core.bitwise_not(finalMask, finalMask);
		Calib3d.filterSpeckles(finalMask, 0, 455, 1);
		Core.bitwise_not(finalMask, finalMask);
		// Closing joins nearby foreground pieces that the earlier steps left separated.
		Imgproc.morphologyEx(finalMask, finalMask, Imgproc.MORPH_CLOSE, Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE,new Size(6,6)));
		// Contours are found on a copy so that finalMask itself is left intact.
		Mat m = finalMask.clone();
		List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		Mat hi = new Mat();
		// RETR_EXTERNAL keeps only outer boundaries, so holes inside a moving region produce no
		// separate contours.
		Imgproc.findContours(m, contours, hi, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
		int contourCount = 0;
		List<MatOfPoint> contours_poly = new ArrayList<MatOfPoint>();
		List<Rect> rect = new ArrayList<Rect>();
	
		for (int i = 0; i < contours.size(); i++) {
			double size = Imgproc.contourArea(contours.get(i));
			// Contours outside the range of 0.4% to 60% of the frame area are skipped. These are
			// noise when too small and whole-frame changes when too large.
			if(size < minContourSize || size > contourMaxSize)
				 continue;	
			MatOfPoint2f curve = new MatOfPoint2f(contours.get(i).toArray());
			MatOfPoint2f approxcurve = new MatOfPoint2f();
			// Simplifies each kept contour to a closed polygon within 3 pixels of the original.
			Imgproc.approxPolyDP(curve, approxcurve, 3, true);
			contours_poly.add(new MatOfPoint(approxcurve.toArray()));
			// contourCount indexes contours_poly and rect together, because both lists receive
			// only kept contours.
			Rect boundingRect = Imgproc.boundingRect(contours_poly.get(contourCount));
			rect.add(boundingRect);
			contourCount ++;
		}
	
		Rect contourRect[]= new Rect[contourCount];
		for (int i = 0; i < contourCount; i++) {
			// Outlines and boxes are drawn onto oriFrame only. The returned rectangles come from
			// contourRect.
			Scalar color = new Scalar(0, 255);
			Imgproc.drawContours(oriFrame, contours_poly, i, color, 1, 8,
					new Mat(), 0, new Point());
			Imgproc.rectangle(oriFrame, rect.get(i).tl(), rect.get(i).br(), color,
					2, 8, 0);
			// Each rectangle is copied field by field from the top-left corner and size of its
			// bounding box.
			contourRect[i] = new Rect();
			contourRect[i].x = (int) rect.get(i).tl().x;
			contourRect[i].y = (int) rect.get(i).tl().y;
			contourRect[i].height = (int) rect.get(i).size().height;
			contourRect[i].width = (int) rect.get(i).size().width;
		}
		
		List<Rect> resultList = new ArrayList<Rect>();

		if (contourCount > 0) {
				//贴纸查重，长宽都小，包含在内
				for(int i = 0; i < contourCount; i++)
				{
					boolean bContained = false;//在别人的表情里面
					for(int j = i + 1; j < contourCount; j++)
					{
						// Only later rectangles are checked. Rect.contains excludes the right and
						// bottom edges, so br counts as inside only when it lies strictly within.
						// For example, (10,10,20,20) has br (30,30), which lies inside
						// (5,5,40,40), so it is dropped. Two identical rectangles are both kept.
						if(contourRect[j].contains(contourRect[i].tl()) 
								&& contourRect[j].contains(contourRect[i].br()))
						{
							bContained = true;
							break;
						}
					}						
					if(bContained == false) //不在别人的表情里面，自己是一个表情
					{
						resultList.add(contourRect[i]);
					}						
				}
			return resultList;
		}
		// With no surviving contours the list is empty.
		return resultList;
	}
	/**
	 * Creates the decoder and feeds it data. On OutOfMemoryError the decoder is set to null, and
	 * checkMotion then finds no regions.
	 */
	public void initial(){
		byte[] gifArray = null;		
		gifDecoder = new GifDecoder();	
		try{
			gifDecoder.read(gifArray);
		}catch(OutOfMemoryError e){
			gifDecoder = null;
		}
	}

}
