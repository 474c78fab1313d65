/*
 * Aligns a series of source images to one target image and scores each alignment so that poor ones
 * can be excluded. prepareForWarp must run first: it finds FAST keypoints with SIFT descriptors on
 * the target, records its JPEG size and creates three per-image score columns. doWarp then runs
 * once per index, matching half-size source features against the target, fitting a RANSAC
 * homography, warping the full source and filling that index's scores. postWarpProcess reads the
 * columns to set useWarp on RuntimeCache.currentImages, and release frees the target data.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.graphics.Bitmap;

import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.features2d.FastFeatureDetector;
import org.opencv.features2d.Feature2D;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.SIFT;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class WarpHelper
{

	/**
	 * The three list mats are len-by-1 score columns indexed by image; the others hold the
	 * target's colour, grey image and descriptors that every warpPerspective call matches against.
	 */
	Mat goodMatchedListMat, warpCompareListMat, lenCompareListMat, descriptors_tar, grayBack, targetMat;
	/**
	 * JPEG byte size of the target, set in prepareForWarp and compared with each warp result in
	 * doWarp.
	 */
	int len1;
	
	MatOfKeyPoint keypoint_tar;

	Feature2D descriptor;

	Feature2D detector;

	DescriptorMatcher matcher;
	
	/**
	 * Index skipped by all three outlier checks, so that image is never marked useWarp false by
	 * them.
	 */
	private int refId;
	
	/**
	 * FAST only locates keypoints and SIFT only computes descriptors for them; FLANN then matches
	 * the float SIFT descriptors.
	 */
	public WarpHelper(int refId) { 
		descriptor = SIFT.create();
		detector = FastFeatureDetector.create();
		matcher = DescriptorMatcher.create(DescriptorMatcher.FLANNBASED);
		this.refId = refId;
	}

	/**
	 * Recycles targetBitmap, so the caller must not use it afterwards; len fixes the rows of each
	 * score column, so every index later passed to doWarp must be below len.
	 */
	public void prepareForWarp(Bitmap targetBitmap, int len) {

		Mat imageTmpTar = new Mat();
		Utils.bitmapToMat(targetBitmap, imageTmpTar);
		targetBitmap.recycle();

		targetMat = new Mat();
		Imgproc.cvtColor(imageTmpTar, targetMat, Imgproc.COLOR_RGBA2RGB);
		
		grayBack = new Mat();
		Imgproc.cvtColor(targetMat, grayBack, Imgproc.COLOR_BGR2GRAY);
		
		Scalar initZero = Scalar.all(0d);
		// Each score is stored as one signed 32-bit integer per image.
		goodMatchedListMat = new Mat(len, 1, CvType.CV_32SC1);
		// Zero start means an index whose warp fails before a score is written keeps 0, which
		// lowers the mean in postWarpProcess.
		goodMatchedListMat.setTo(initZero);

		warpCompareListMat = new Mat(len, 1, CvType.CV_32SC1);
		warpCompareListMat.setTo(initZero);

		lenCompareListMat = new Mat(len, 1, CvType.CV_32SC1);
		lenCompareListMat.setTo(initZero);

		descriptors_tar = new Mat();
		keypoint_tar = new MatOfKeyPoint();
		detector.detect(grayBack, keypoint_tar);
		
		//target MAT length
		MatOfByte mobTar = new MatOfByte();
		// The JPEG byte count serves as a rough content measure; doWarp compares the warped
		// image's byte count with it.
		Imgcodecs.imencode(".jpg", targetMat, mobTar);
		len1 = mobTar.toArray().length;
		
		descriptor.compute(grayBack, keypoint_tar, descriptors_tar);

	}
	
	/**
	 * Recycles srcBitmap; the length score is written only when warpPerspective succeeds,
	 * otherwise it stays 0.
	 */
	public void doWarp(Bitmap srcBitmap, int index)
	{
		Mat imageTmpSrc = new Mat();
		Utils.bitmapToMat(srcBitmap, imageTmpSrc);
		srcBitmap.recycle();
		
		Mat imgSrc = new Mat();
		Imgproc.cvtColor(imageTmpSrc, imgSrc, Imgproc.COLOR_RGBA2RGB);
		imageTmpSrc.release();
		Mat halfImgSrc = new Mat();
		// Features are found on this half-size copy; warpPerspective scales their points back to
		// the full-size image before the homography is computed.
		Imgproc.resize(imgSrc, halfImgSrc, new Size(imgSrc.cols()*0.5d, imgSrc.rows()*0.5d));
		
		Mat result = new Mat();
		boolean succeed = warpPerspective(imgSrc, halfImgSrc, result, index);
		if (succeed) {
			MatOfByte mob = new MatOfByte();
			Imgcodecs.imencode(".jpg", result, mob);
			int tmpLen = mob.toArray().length;
			mob.release();
			// Integer division by 100, e.g. target 250000 bytes and warp 243500 bytes give 6500,
			// stored as 65.
			int diff = Math.abs(len1-tmpLen);
			lenCompareListMat.put(index, 0, diff/100);
		}
		imgSrc.release();
		halfImgSrc.release();
		result.release();
	}

	/**
	 * Returns false on any failed step; the good-match count is written before the homography
	 * step, so it is kept even when a later step fails.
	 */
	public boolean warpPerspective(Mat srcMat, Mat halfSrc, Mat result, int index)
	{
		Mat grayTest = new Mat();
		Imgproc.cvtColor(halfSrc, grayTest, Imgproc.COLOR_BGR2GRAY);
		
		MatOfKeyPoint keypoint = new MatOfKeyPoint();

		detector.detect(grayTest, keypoint);

		Mat descriptors_test = new Mat();
		descriptor.compute(grayTest, keypoint, descriptors_test);
		grayTest.release();
		
		MatOfDMatch matches12 = new MatOfDMatch();
		MatOfDMatch matches21 = new MatOfDMatch();
		
		// A matcher exception is treated as a failed warp for this index.
		try {
			matcher.match(descriptors_test, descriptors_tar, matches12);
			matcher.match(descriptors_tar, descriptors_test, matches21);
		} catch (Exception e)
		{
			return false;
		}
		DMatch[] array12 = matches12.toArray(); // good query descript
		DMatch[] array21 = matches21.toArray(); // good training descript
		descriptors_test.release();
		matches12.release();
		matches21.release();
		List<DMatch> matches = new ArrayList<DMatch>(); // matched query
														// descript
		// keep only matches that agree in both directions
		for ( int i = 0 ; i < array12.length ; i++) {
			DMatch n12 = array12[i];
			// FLANN match gives one result per query descriptor in query order, so array21 can be
			// indexed by target descriptor; e.g. source 5 matching target 12 is kept only if
			// target 12's best match is source 5.
			DMatch n21 = array21[n12.trainIdx];
			if (n21.trainIdx == n12.queryIdx)
				matches.add(n12);
		}
		double max_dist = 0;
		// If no distance is below 100, min_dist stays 100 and the first threshold becomes 400.
		double min_dist = 100;
		double sum_dist = 0;
		int numMatched = matches.size();
		for ( int i = 0 ; i < numMatched ; i++) {
			// -- Quick calculation of max and min distances between
			// keypoints
			double dist = matches.get(i).distance;
			
			if (dist < min_dist)
				min_dist = dist;// min_dist表示的即最相似的
			if (dist > max_dist)
				max_dist = dist;// max_dist表示的即最不相似的
			
			//calculate the sum of distances
			sum_dist += dist;
			
		}
		// With no cross-checked matches this is NaN; the threshold comparison below then keeps
		// 4*min_dist and the empty list leads to a false return.
		double avg_dist = sum_dist/numMatched;
		
	
		List<DMatch> goodmatches = new ArrayList<DMatch>();
		float usingDist = (float) (4*min_dist);
		float avgUsingDist = (float)(0.5 * avg_dist);
		// The smaller threshold wins, e.g. min 20 and average 150 give 80 and 75, so 75 is used.
		usingDist = usingDist>avgUsingDist?avgUsingDist:usingDist;
		for ( int j = 0 ; j < numMatched ; j++)
		{
			if (matches.get(j).distance < usingDist )// -- Use only good matches (distance below the smaller of 4*min_dist and 0.5*avg_dist)
				goodmatches.add(matches.get(j));
		}
		
		//这里用goodmatches的大小来判断
		goodMatchedListMat.put(index, 0, goodmatches.size());
		goodMatchedListMat.get(index, 0);
		
		KeyPoint key[] = keypoint.toArray(); // template 特征点
		KeyPoint key2[] = keypoint_tar.toArray(); // scene 特征点
		
		List<Point> obj = new ArrayList<Point>();
		List<Point> scene = new ArrayList<Point>();
		for ( int i = 0 ; i < goodmatches.size() ; i++)
		{
			Point pt = key[goodmatches.get(i).queryIdx].pt;
			// Source points are scaled back to full size, e.g. (100, 40) found in a 500x300 half
			// image of a 1000x600 source becomes (200, 80).
			obj.add(new Point(pt.x * srcMat.cols() / halfSrc.cols(), pt.y * srcMat.rows() / halfSrc.rows()));
			scene.add(key2[goodmatches.get(i).trainIdx].pt); // 匹配的对应点对
		}
		MatOfPoint2f objPoints12f = new MatOfPoint2f();
		objPoints12f.fromList(obj);
		MatOfPoint2f scenePoints12f = new MatOfPoint2f();
		scenePoints12f.fromList(scene);
		// A non-empty list can still be too few points for findHomography; its exceptions and an
		// empty result both return false.
		if(goodmatches.size()>0)
		{
			Mat p;
			try
			{
				//ransacReprojThreshold =3
				p = Calib3d.findHomography(objPoints12f, scenePoints12f,
						Calib3d.RANSAC, 3);// calculate the matching
			} catch (Exception e)
			{
				return false;
			}
			if(p.empty()) return false;
			try
			{
				// The output keeps the full source size, so result and srcMat can be compared
				// directly.
				Imgproc.warpPerspective(srcMat, result, p, srcMat.size(), Imgproc.INTER_AREA); // 透视变换
			}
			catch(Exception e)
			{
				return false;
			}
			
			float tmp = compareTwoImages(srcMat, result);
			// Correlation lies in [-1, 1] and is stored scaled, e.g. 0.97 becomes 97 and -0.5
			// becomes -50.
			float diff = tmp * 100;
			// The score is stored before the 0.5 check, so rejected warps still count toward the
			// mean in ignoreTooLowWarpCompare.
			warpCompareListMat.put(index, 0, diff);
			warpCompareListMat.get(index, 0);				
			
			if(tmp < 0.5) return false;
			
			Bitmap bmp = Bitmap.createBitmap(result.cols(), result.rows(), Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(result, bmp);
			
			FileOutputStream out = null;
			// The file name depends only on index, so a later warp of the same index overwrites
			// it.
			String currentFilePath = RuntimeCache.getCurrentInternalImageFolder() + File.separator + "warp"
					+ index + ".jpg";

			try
			{
				out = new FileOutputStream(currentFilePath);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return false;
			}
			finally
			{
				try
				{
					if (out != null)
					{
						out.flush();
						out.close();
					}
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				bmp.recycle();
				
			}
			
			// The path is recorded only after the file was written; currentImages must hold an
			// entry at index.
			RuntimeCache.currentImages.get(index).setWarpPath(currentFilePath);
			return true;
		}
		else return false;
	}

	/**
	 * Builds a 50x60 hue-saturation histogram per image, min-max normalises each to 0..1 and
	 * compares them by correlation, which is 1 for identical histograms.
	 */
	public float compareTwoImages(Mat src, Mat tar) {

		Mat hsv_src = new Mat();
		Mat hsv_tar = new Mat();

		Imgproc.cvtColor(src, hsv_src, Imgproc.COLOR_BGR2HSV);
		Imgproc.cvtColor(tar, hsv_tar, Imgproc.COLOR_BGR2HSV);

		Mat hist_src = new Mat();
		Mat hist_tar = new Mat();
		
		MatOfInt channels = new MatOfInt(0,1);//use the channels H and S
		MatOfInt histSize = new MatOfInt(50,60);//Hue: (0 to 179)50 ranges; Saturation: (0 to 255 )60 ranges;
		//Inclusive lower boundary array: [0, 180, 0, 256]
		MatOfFloat ranges = new MatOfFloat(0f, (float)(179+1), 0f, (float)(255+1));// upper boundary is exclusive
		
		List<Mat> lhsv_src = new ArrayList<Mat>();
		lhsv_src.add(hsv_src);

		Imgproc.calcHist(lhsv_src, channels, new Mat(), hist_src, histSize, ranges);
		
		Core.normalize(hist_src, hist_src, 0, 1, Core.NORM_MINMAX, -1, new Mat());
		List<Mat> lhsv_tar = new ArrayList<Mat>();
		lhsv_tar.add(hsv_tar);
		Imgproc.calcHist(lhsv_tar, channels, new Mat(), hist_tar, histSize, ranges);
		
		
Core.normalize(hist_tar, hist_tar, 0, 1, Core.NORM_MINMAX, -1, new Mat());
		
		int compare_method = 0;// correlation
		
		double base_base = Imgproc.compareHist(hist_src, hist_tar, compare_method);

		return (float) base_base;

	}
	
	/**
	 * Each check fails only when its mean is too poor; e.g. few matches plus low similarity give
	 * failCount 2 and a false result, while a single failure still returns true.
	 */
	public boolean postWarpProcess()
	{
		//一共判断三个结果值，如果达到两个或两个以上的异常，则不需要warp
		int failCount = 0;
		if (!ignoreTooFewGoodMatches())
		{
			failCount++;
		}
		if (!ignoreTooLowWarpCompare())
		{
			failCount++;
		}
		if (!ignoreTooHighLenCompare())
		{
			failCount++;
		}
		return (failCount <2);
	}
	
	/**
	 * Fails when the average good-match count is below 18; otherwise images more than two standard
	 * deviations below the mean are excluded, e.g. mean 40, std 6 give 12, so a count of 25 (shift
	 * -15) is excluded.
	 */
	private boolean ignoreTooFewGoodMatches()
	{
		MatOfDouble meanGoodMatches = new MatOfDouble();
		MatOfDouble stdGoodMatches = new MatOfDouble();

		Core.meanStdDev(goodMatchedListMat, meanGoodMatches, stdGoodMatches); 
		double meanR = meanGoodMatches.get(0, 0)[0];
		if(meanR < 18) return false;
		// The cast truncates, so a spread under 0.5 gives 0 and the check passes without excluding
		// any image.
		int doubleSTD = (int) (2 * stdGoodMatches.get(0, 0)[0]);
		if (doubleSTD == 0)
			return true;
		for (int i = 0;i<goodMatchedListMat.rows();i++)
		{
			if (i != refId)
			{
				int shiftR = (int) (goodMatchedListMat.get(i, 0)[0] - meanR);
				if (shiftR < 0 && Math.abs(shiftR) > doubleSTD)
					RuntimeCache.currentImages.get(i).setUseWarp(false);// too few porint
			}
		}
		
		return true;
	}
	
	/**
	 * Scores are correlation times 100, so a mean below 95 means average correlation below 0.95
	 * and fails; low outliers are excluded as in the match check.
	 */
	private boolean ignoreTooLowWarpCompare()
	{
		MatOfDouble meanGoodMatches = new MatOfDouble();
		MatOfDouble stdGoodMatches = new MatOfDouble();
		Core.meanStdDev(warpCompareListMat, meanGoodMatches, stdGoodMatches); 
		double meanR = meanGoodMatches.get(0, 0)[0];
		if(meanR < 95) return false;
		int doubleSTD = (int) (2 * stdGoodMatches.get(0, 0)[0]);
		if (doubleSTD == 0)
			return true;
		for (int i = 0;i<warpCompareListMat.rows();i++)
		{
			if (i != refId)
			{
				int shiftR = (int) (warpCompareListMat.get(i, 0)[0] - meanR);
				if (shiftR < 0 && Math.abs(shiftR) > doubleSTD)
					RuntimeCache.currentImages.get(i).setUseWarp(false);// too low similarity
			}
		}
		
		return true;
	}
	
	/**
	 * This check never fails; it only excludes images whose size difference lies more than two
	 * standard deviations above the mean.
	 */
	private boolean ignoreTooHighLenCompare()
	{
		MatOfDouble meanGoodMatches = new MatOfDouble();
		MatOfDouble stdGoodMatches = new MatOfDouble();
		Core.meanStdDev(lenCompareListMat, meanGoodMatches, stdGoodMatches); 
		double meanR = meanGoodMatches.get(0, 0)[0];
		int doubleSTD = (int) (2 * stdGoodMatches.get(0, 0)[0]);
		if (doubleSTD == 0)
			return true;
		for (int i = 0;i<lenCompareListMat.rows();i++)
		{
			if(i==refId)continue;
			int currentValue = (int)lenCompareListMat.get(i, 0)[0];
			int shiftR = (int) (currentValue - meanR);
			if (shiftR > 0 && Math.abs(shiftR) > doubleSTD)
				RuntimeCache.currentImages.get(i).setUseWarp(false);// too large file size ,indicating too much difference
					
				
			
		}
		
		return true;
	}
	
	/**
	 * Must follow prepareForWarp, since these fields are null until it runs.
	 */
	public void release()
	{
		goodMatchedListMat.release();
		warpCompareListMat.release();
		lenCompareListMat.release();
		keypoint_tar.release();
		targetMat.release();
		grayBack.release();
		descriptors_tar.release();
	}
	

}
