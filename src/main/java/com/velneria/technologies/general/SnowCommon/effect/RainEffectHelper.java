/*
 * Blends a numbered series of drawable overlay images onto a source picture, with the series and
 * its length chosen by subType. setContext and setSubType must come before prepare or doPrepare,
 * which converts the first image, fixes name, imageCount and count through initSelf, then prepares
 * the base frame and rotation angle in prepareForEffect. processFirstImage and processOtherImage
 * then call processOnSingle, which takes that prepared frame or a later image from leftModels,
 * maps the index to an overlay number and blends it in mergeEffectImage. The prepared frame, the
 * two lightened frames, random, rotationAngle and the cached rotation matrix and crop are shared
 * between those calls.
 */
package com.velneria.technologies.general.SnowCommon.effect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velneria.technologies.general.SnowCommon.cache.RuntimeImageLoader;
import com.velneria.technologies.general.SnowCommon.common.SelectModel;
import com.velneria.technologies.general.SnowCommon.common.util.OpenCVUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 下雪Helper方法辅助类
 * 
 */
public class RainEffectHelper extends EffectHelper {


	/**
	 * Resource name prefix; initSelf replaces it for the subTypes it lists, and mergeEffectImage
	 * appends _NN to it.
	 */
	String name = "snow";
	/**
	 * imageCount is how many overlay drawables the series has; count is how many frame indexes one
	 * cycle spans, equal to imageCount except 19 for subType 7.
	 */
	int imageCount = 10;
	int count = 10;
	/**
	 * Sets the boost in prepareSnow and the masking in getEffectMatBySize, where only 1 and 2
	 * change anything.
	 */
	int effectSize = 5;
	Context context;
	/**
	 * When true, subTypes below 4 go through prepareRain instead of prepareSnow.
	 */
	boolean isVideo = false;
	/**
	 * When true, subType 4 skips the two lightened frames.
	 */
	boolean isCombine = false;

    /**
     * Later images: index i reads leftModels[i-1].
     */
    private List<SelectModel> leftModels;

	/**
	 * Set in prepareForEffect and used only for subTypes 0, 1 and 4; subRect and rotationMat are
	 * built on first use in mergeEffectImage and reused afterward.
	 */
	int rotationAngle = 0;
	float avgHValue;

	Rect subRect;
	Mat rotationMat;

	int halfCount;
	int subType;

	/**
	 * Prepared base frame; processOnSingle clones it for index 0.
	 */
	Mat frame;
	
	public RainEffectHelper(){
	}
	
	public RainEffectHelper(boolean isVideo,int effectSize){
		this.isVideo = isVideo;
		this.effectSize = effectSize;
	}
	
	@Override
	public void initSelf(){
		// Unlisted subTypes (8 to 10, or above 12) keep the name and imageCount already set,
		// starting from snow and 10.
		if(subType == 0){
			imageCount = 15;
			name = "snow1";
		}else if(subType == 1){
			imageCount = 15;
			name = "snow2";
		}else if(subType == 2){
			imageCount = 14;
			name = "snow3";
		}else if(subType == 3){
			imageCount = 14;
			name = "snow4";
		}else if(subType == 4){
			imageCount = 15;
			name = "rain";
		}else if(subType == 5){
			imageCount = 12;
			name = "water";
		}else if(subType == 6){
			imageCount = 11;
			name = "star";
		}else if(subType == 7){
			imageCount = 10;
			name = "rain";
		}else if(subType == 11){
			imageCount = 15;
			name = "yh";
		}else  if(subType == 12){
			imageCount = 14;
			name = "snow5";
		}
		// count may exceed imageCount (subType 7 spans 19 frames over 10 images); mergeEffectImage
		// wraps the image number.
		count = imageCount;
		if(subType == 7)
			count = 19;
	}
	
	public boolean isCombine() {
		return isCombine;
	}

	public void setCombine(boolean isCombine) {
		this.isCombine = isCombine;
	}
	
	public int getCount() {
		return count;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public Context getContext() {
		return context;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void prepare(final List<Bitmap> imageList){
		doPrepare(imageList);
	}
	
	@Override
	public void doPrepare(List<Bitmap> imageList){
		// bitmapToMat yields four-channel RGBA; dropping alpha gives the three channels the blends
		// work on.
		Mat imageTmpTar = new Mat();
		Utils.bitmapToMat(imageList.get(0), imageTmpTar, false);
			
		frame = new Mat();
		Imgproc.cvtColor(imageTmpTar, frame, Imgproc.COLOR_RGBA2RGB);
		imageTmpTar.release();
		
		context = this.context;
		// initSelf must run before prepareForEffect, because prepareRain reads count to place the
		// lightened frames.
		initSelf();
		frame = prepareForEffect(frame);
	}
	
	public void doPrepare(Mat src){
		// Cloning keeps the caller's Mat untouched while frame is replaced.
		frame = src.clone();
		
		context = this.context;
		initSelf();
		
		frame = prepareForEffect(frame);
	}

	
	
	/**
	 * Lightened copies of the undarkened frame, shown at indexes random and random+1 for subType
	 * 4.
	 */
	Mat strongFrame1,strongFrame2 ;
	int random;
	
	private Mat prepareRain(Mat frame) {
		// random lands in 0..count-1, but only 2..count-3 keep the lightened frames, so they
		// occupy indexes 2..count-2; with count 15 and random 5, indexes 5 and 6 use them.
		// Otherwise random becomes -2 so neither random nor random+1 matches any index, and the
		// frame returns without darkening.
		if(subType == 4 && !isCombine){
			Random rad= new Random();
			random= rad.nextInt(count);
			if(random>1 && random<count-2){
				Mat mat= new Mat(frame.size(), CvType.CV_8UC3);	
			    
				// Gray levels 130 then 250 give a weaker and a stronger lightened frame.
				mat.setTo(Scalar.all(130));
				strongFrame1 = OpenCVUtil.strongLighten(frame,mat);
			    
				mat.setTo(Scalar.all(250));
				strongFrame2 = OpenCVUtil.strongLighten(frame,mat);
			    
				mat.release();
			}else{ 
				random=-2;
				return frame;
			}
		}
		
		// Saturating subtraction: a channel value of 30 becomes 0.
		frame = adjustBrightness(frame,(int)-40);
		return frame;
}
	
	/**
	 * 亮度调节
	 * @param inputMat  输入的待亮度调节的图片
	 * @param b 亮度调节的系数
	 * @return 调整后的图片
	 */
	public Mat adjustBrightness(Mat inputMat,int b){
		Mat dst =new Mat();
		// Core.add with a scalar saturates per channel, clipping at 255 for positive b and at 0
		// for negative b.
		Core.add(inputMat, Scalar.all(b), dst);  
		return dst;
	}
	

	private Mat prepareSnow(Mat frame) {

    	/** 1，	生成新雪层：
		拿原图的G分量进行双模式处理，
		生成一张灰度图，并对每个像素做高斯模糊处理，生成一张新灰度图。
		*/

		List<Mat> channels = new ArrayList<Mat>();
		// Channel 1 (green) drives every step below.
		Core.split(frame, channels);

 		Mat sample1 = channels.get(1).clone();
		Mat sample2 = channels.get(1).clone();
 		// effectSize 5 gives +60 for subTypes 0 and 1; other subTypes get a fixed +40.
 		if(subType==0||subType==1)
 			Core.add(sample1, Scalar.all(10+effectSize*10), sample1);  //-这个亮度(80/60/40)可以调一下
 		else
 			Core.add(sample1, Scalar.all(40), sample1);  //-这个亮度(80/60/40)可以调一下

		Mat mask = new Mat();
		// Only pixels whose green exceeds 130 take the boosted value; darker ones keep their
		// original green.
		Core.compare(channels.get(1), new Scalar(130), mask, Core.CMP_GT);
	    sample1.copyTo(sample2,mask);
	    
	    sample1.release();
	
	    Mat alpha = new Mat();
		channels.get(1).convertTo(alpha, CvType.CV_32F);
		// Green rescaled so the darkest pixel weighs 0 and the brightest 1, so bright areas lean
		// toward the boosted sample.
		Core.normalize(alpha, alpha, 0, 1, Core.NORM_MINMAX);
		Mat blend = featherEffectSimpleOnSingle(channels.get(1),sample2,alpha);
		sample2.release();
		sample2 = blend;
		
		Mat mat = new Mat(sample2.size(), CvType.CV_8UC3);
		Imgproc.cvtColor(sample2, mat, Imgproc.COLOR_GRAY2RGB);
		// filmGrainConversion releases its input Mat itself.
		Mat imageMat =filmGrainConversion(mat);
		mat.release();
		imageMat = adjustBrightness(imageMat,(int)-40);
		
		// The grainy, darkened gray layer is combined with the unmodified frame through
		// OpenCVUtil.screen.
		Mat dst = OpenCVUtil.screen(frame, imageMat);
		
	    alpha.release();
	    sample2.release();
		imageMat.release();

	    return dst;
	    

	}
	

    /**
     * 单通道融合算法
     * @param img1 一个图像的单通道
     * @param img2 另一个图像的单通道
     * @param alpha 融合权重（浮点型）
     * @return 融合后的单通道
     */
    public Mat featherEffectSimpleOnSingle(Mat img1,Mat img2,Mat alpha){
    	
    	// Computes img2*alpha + img1*(1-alpha) in float; img1 100, img2 160 and alpha 0.75 give 25
    	// + 120 = 145. alpha must be single-channel CV_32F of the same size.
    	Mat dst = new Mat();
    	
    	Mat _img1 = new Mat() ;
    	img1.convertTo(_img1, CvType.CV_32F); //色彩通道转回浮点运算
    	Mat _img2 = new Mat() ;
    	img2.convertTo(_img2, CvType.CV_32F); //色彩通道转回浮点运算
    	 
    	Mat matA=new Mat();
    	Core.multiply(_img2, alpha,matA);
    	   
    	Mat matB=new Mat(_img1.size(),CvType.CV_32F);
    	matB.setTo(Scalar.all(1));
    	Mat matC=new Mat(_img1.size(),CvType.CV_32F);
    	Core.subtract(matB,alpha,matC);
    	Core.multiply(_img1, matC,matC);
 	   
 	    Core.add(matA, matC, dst);
   	    
 	    _img1.release();
 	    _img2.release();
 	    matA.release();
 	    matB.release();
 	    matC.release();
      
 	    // convertTo takes only the depth from the type, so the result stays single-channel,
 	    // rounded and saturated to 8 bits.
 	    dst.convertTo(dst, CvType.CV_8UC3);
 
    	
    	return dst;
    }
	
	
	public Mat filmGrainConversion(Mat src){
		Mat hsv = new Mat();
		Mat noise = new Mat(src.size(), CvType.CV_8U);
		Mat filmGrainMat =new Mat();
		// The YCrCb result is held in the Mat named hsv; only channel 0, the luma, is used.
		Imgproc.cvtColor(src, hsv, Imgproc.COLOR_BGR2YCrCb);
		List<Mat> channels = new ArrayList<Mat>();
		Core.split(hsv, channels);
		
		Imgproc.GaussianBlur(channels.get(0), channels.get(0), new Size(1, 1), 2);
		// Uniform noise in [0, 255), softened by a 3x3 blur.
		Core.randu(noise, 0, 255); //随机噪声
		Imgproc.GaussianBlur(noise, noise, new Size(3, 3), 1); //高斯滤波
		// Adds 20% of the noise to luma with saturation: luma 100 and noise 200 give 140.
		Core.addWeighted(channels.get(0), 1.0, noise, 0.2, 0.0, channels.get(0));
		  
		noise.release();
	
		// With all three channels equal, the merged result is a gray grain layer.
		channels.get(0).copyTo(channels.get(1));
		channels.get(0).copyTo(channels.get(2));

		Core.merge(channels, filmGrainMat);
	
		// The caller's src is released here, so callers must not use it afterward.
		src.release();
		hsv.release();
		noise.release();
		
		return filmGrainMat;
	}
	
	/**
	 * Adds the three offsets to 8-bit H, S and V with saturation, then converts back to BGR.
	 */
	public Mat adjustHSV(Mat srcMat,int H, int S,int V){
		Mat dstMat = new Mat();
		Mat hsv = new Mat();
		Imgproc.cvtColor(srcMat, hsv, Imgproc.COLOR_BGR2HSV);
		
		List<Mat> channels = new ArrayList<Mat>();
		Core.split(hsv, channels);
		
		Core.add(channels.get(0), Scalar.all(H), channels.get(0));
		Core.add(channels.get(1), Scalar.all(S), channels.get(1));
		Core.add(channels.get(2), Scalar.all(V), channels.get(2));
		
		List<Mat> dstChannels = new ArrayList<Mat>();
		dstChannels.add(channels.get(0));
		dstChannels.add(channels.get(1));
		dstChannels.add(channels.get(2));
		
		Core.merge(dstChannels, dstMat);
		Imgproc.cvtColor(dstMat, dstMat, Imgproc.COLOR_HSV2BGR);
		dstChannels.clear();
		channels.clear();
		
		
		return dstMat;
	}
	
	@Override
	public Bitmap processFirstImage(){
		
		return processOnSingle(0);
	}
	
	@Override
	public Bitmap processOtherImage(int index){
		return processOnSingle(index);
	}
	
	public Bitmap processOnSingle(int index){
		Bitmap dstBmp;
		Mat src ;
		// Index 0, or any index when there are no later images, uses the prepared frame; for
		// subType 4 without combine, indexes random and random+1 take the lightened frames.
		if(index == 0 || leftModels == null || leftModels.size()<1){
			if(isCombine() || subType != 4 || index != random){
				if(isCombine() || subType != 4 || index != (random + 1))
					src = frame.clone();
				else
					src = strongFrame2;
			}
			else
				src = strongFrame1;
		}else{
			// Offset by one because index 0 is the image given to prepare.
			SelectModel model = leftModels.get(index-1);
			Bitmap bitmap = RuntimeImageLoader.getBitmapByPath(model.getResultPath());
			Mat imageTmpTar = new Mat();
			Utils.bitmapToMat(bitmap, imageTmpTar, false);
			src = new Mat();
			Imgproc.cvtColor(imageTmpTar, src, Imgproc.COLOR_RGBA2RGB);
			imageTmpTar.release();
			bitmap.recycle();
			
			// Same preparation as prepareForEffect but without a new rotation angle; subTypes from
			// 6 up other than 7 are used as loaded.
			if(subType ==4 || subType ==5 || subType == 7){
				src = prepareRain(src);
			}
			else if(subType <4){
				if(!isVideo)
					src = prepareSnow(src);
				else
					src = prepareRain(src);
			}

		}

		// Maps index into 1..count: with count 15, index 0 gives 15 and index 16 gives 1.
		int effectFrameNumber  = index % getCount();
		effectFrameNumber = effectFrameNumber==0?getCount():effectFrameNumber;
		Mat dst = processOnEffect(src, effectFrameNumber);
		
		// RGB_565 drops alpha and reduces color depth.
		dstBmp = Bitmap.createBitmap(dst.cols(), dst.rows(),Bitmap.Config.RGB_565);
		Utils.matToBitmap(dst, dstBmp);
		
		dst.release();
		src.release();
		
		return dstBmp;

	}
	

	public Mat processOnEffect(Mat src, int effectFrameNumber) {
    	Mat result = mergeEffectImage(src, effectFrameNumber);
		return result;
	}

	public Mat mergeEffectImage(Mat src, int index) {
		Mat dst = new Mat();

		String filename = "";

		// Past the end, picIndex becomes (index mod imageCount)+1; with imageCount 10, index 19
		// gives 10 and index 20 gives 1.
		int picIndex = index + 1;
		if (picIndex > imageCount) {
			picIndex = index + 1 - (index / imageCount) * imageCount;
		}

		// Numbers below 10 get a leading zero, as in snow1_01.
		if (picIndex < 10) {
			filename = name + "_0" + picIndex;
		}else{
			filename = name + "_" + picIndex;
		}
		
		ApplicationInfo appInfo = context.getApplicationInfo();
		// getIdentifier returns 0 when no drawable has this name, and openRawResource then throws.
		int resID = context.getResources().getIdentifier(filename, "drawable",
				appInfo.packageName);

		InputStream is = context.getResources().openRawResource(resID);
		Bitmap bmp =BitmapFactory.decodeStream(is);
	
		try {
				is.close();
		} catch (IOException e) {
				e.printStackTrace();
		}
		
		Mat src2 = new Mat();
		Mat imageTmpTar = new Mat();
		Utils.bitmapToMat(bmp, imageTmpTar);
		bmp.recycle();
		Imgproc.cvtColor(imageTmpTar, src2, Imgproc.COLOR_RGBA2RGB);
		imageTmpTar.release();
		
		// These subTypes reduce the overlay to a gray lightness layer.
		if (subType == 12 || subType == 0 || subType == 1 || subType == 4) {                              
	        src2 = getEffectMatBySize(effectSize, src2);
	    }
	    
	    if (rotationAngle != 0 && (subType == 0 || subType == 1 || subType == 4)) {
	        // Built from the first overlay and source sizes, then reused; rotation is at scale 1
	        // around (len/2, len/2).
	        if (rotationMat == null) {
	            int len = Math.max(src2.cols(), src2.rows());
	            Point centerPoint = new Point(len / 2, len / 2);
	            
	            rotationMat = new Mat();
	            rotationMat = Imgproc.getRotationMatrix2D(centerPoint, rotationAngle, 1);//求旋转矩阵
	            
	            subRect = new Rect();
	            // The crop has the source's shape, shrunk where needed to fit inside the overlay,
	            // and is centred on the overlay; the resize below brings it to the source size.
	            double fit = Math.min(1.0, Math.min(src2.cols() / (double) src.cols(), src2.rows() / (double) src.rows()));
	            // A 1000x1000 overlay and 800x600 source give fit 1 and an 800x600 crop at (100,
	            // 200); a 500x500 overlay and 1000x800 source give fit 0.5, a 500x400 crop at (0,
	            // 50).
	            subRect.width = (int) (src.cols() * fit);
	            subRect.height = (int) (src.rows() * fit);
	            subRect.x = (src2.cols() - subRect.width) / 2;
	            subRect.y = (src2.rows() - subRect.height) / 2;
	        }
	        
	        // Output keeps the overlay size, so rotated-out corners are lost and uncovered areas
	        // become black from the default constant border.
	        Imgproc.warpAffine(src2, src2, rotationMat, new Size(src2.cols(), src2.rows()));
	        src2 = src2.submat(subRect);
	    }
	    
	    // Stretches the overlay to the source size when they differ.
	    if(!src2.size().equals(src.size()))
		    Imgproc.resize(src2, src2,src.size());
		
		
		dst = OpenCVUtil.screen(src, src2);
		
		src2.release();
		
		return dst;

	}
	
	/*这里的frame还是原图*/
	public Mat prepareForEffect(Mat frame) {
		Mat mat;
		
	    if (subType == 0 || subType == 1 || subType == 4) {
	        Random rand = new Random();
	        // 20..30 drops by 10 and 31..39 rises by 10, so rotationAngle falls in 10..30 or
	        // -29..-10 and is never zero; tmp 25 becomes 15, giving 15 degrees.
	        int tmp = rand.nextInt(60);
	        if (tmp <= 30 && tmp >= 20)
	            tmp -= 10;
	        else if (tmp > 30 && tmp < 40)
	            tmp += 10;
	        rotationAngle = 30 - tmp;
	    }
	    
	    // SubTypes from 6 up other than 7 return the frame unchanged.
	    if(subType ==4 || subType ==5 || subType == 7){
			mat = prepareRain(frame);
			return mat;
		}
		else if(subType <4){
			if(!isVideo)
				mat = prepareSnow(frame);
			else
				mat = prepareRain(frame);
			return mat;
		}			 
		else
            return frame;	    	    
	}

	public List<SelectModel> getLeftModels() {
		return leftModels;
	}

	public void setLeftModels(List<SelectModel> leftModels) {
		this.leftModels = leftModels;
	}

	
	public Mat getEffectMatBySize(int effectSize,Mat src){

	    /*将原图用提取的snow图片调用inRange函数涂黑，再进行处理，得到效果图*/		
		Mat mat;
		List<Mat> channels8UHSL = new ArrayList<Mat>();
		Mat dst = new Mat();
		
		// effectSize 1 blacks pixels with every channel up to 50 (subType 4) or 120; effectSize 2
		// also caps the first channel at 20 or 0; other sizes skip masking.
		if (effectSize == 1) {
			mat = new Mat();
			if (subType == 4)
				Core.inRange(src, new Scalar(0, 0, 0), new Scalar(50, 50, 50), mat);
			else
				Core.inRange(src, new Scalar(0, 0, 0), new Scalar(120, 120, 120), mat);
			src.setTo(new Scalar(0, 0, 0),mat);
			mat.release();
		}else if(effectSize == 2){
			mat = new Mat();
			if (subType == 4)
				Core.inRange(src, new Scalar(0, 0, 0), new Scalar(20, 50, 50), mat);
			else
				Core.inRange(src, new Scalar(0, 0, 0), new Scalar(0, 120, 120), mat);
			src.setTo(new Scalar(0, 0, 0),mat);
			mat.release();
		}		
		

		// HLS channel 1 is lightness, (max+min)/2: pixel (200, 100, 50) gives 125.
		Imgproc.cvtColor(src, dst, Imgproc.COLOR_RGB2HLS);
		Core.split(dst, channels8UHSL);
		
		Mat sl = channels8UHSL.get(1);
		// Writes the gray back into src, so the input Mat is changed in place and returned.
		Imgproc.cvtColor(sl, src, Imgproc.COLOR_GRAY2BGR);
		sl.release();

		channels8UHSL.clear();
		dst.release();
		
		return src;
	
	}
	
	@Override
	protected void  finalize   ()  throws  Throwable  {       
		super .finalize();
		// Frees the cached rotation matrix when the helper is collected.
		if(rotationMat!=null){
			rotationMat.release();
			rotationMat = null;
		}
	}
}
