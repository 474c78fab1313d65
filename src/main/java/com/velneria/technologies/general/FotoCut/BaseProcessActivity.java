/*
 * Abstract base for a photo-compositing screen that puts a cut-out source image onto a background,
 * using the mode that doBlendingClick stores in blendingNumber, and saves the result for sharing.
 * performBlending runs preBlending first. It then flips (FLIP) or takes a screen snapshot (NONE)
 * on the calling thread; for any other mode it runs seamless cloning or feathered masking on a
 * worker thread and passes the bitmap to postBlending through handler. Subclasses supply the
 * bitmaps, masks and source Mat through the abstract methods. clickNext writes getResultBitmap to
 * a numbered file off the UI thread and then opens PhotoShareActivity.
 */
package com.velneria.technologies.general.FotoCut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velneria.technologies.general.FotoCut.adapters.BackgroundGridAdapter;
import com.velneria.technologies.general.FotoCut.util.BlendingClickDelegate;
import com.velneria.technologies.general.FotoCut.util.GrabCutCache;
import com.velneria.technologies.general.FotoCut.view.ui.BlendingView;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.FeatherEffectHelper;
import com.velneria.technologies.general.SnowCommon.common.util.OpenCVUtil;
import com.velneria.technologies.general.SnowCommon.view.ui.SingleFingerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.photo.Photo;

public abstract class BaseProcessActivity extends Activity implements View.OnClickListener,BlendingClickDelegate {
	/**
	 * Consecutive tab indices, 0 through 4.
	 */
	public static int TAB_BACKGROUND = 0;
	public static int TAB_BLENDING = TAB_BACKGROUND+1;
	public static int TAB_EFFECT = TAB_BLENDING+1;
	public static int TAB_CARTOON = TAB_EFFECT+1;
	public static int TAB_SOURCE = TAB_CARTOON+1;
	
	/**
	 * Side length for seamless cloning: a background at least this big both ways is resized to
	 * this square, and a smaller one keeps its size.
	 */
	protected static int MAX_SIZE_SEAMLESS_CLONE = 640;
	
	protected View backBtn;
	protected TextView nextBtn; 
	protected ProgressBar loadingProgress;
	protected Dialog processDialog;
	protected BlendingView blendingView;
	protected GridView bgGrid;
	protected BackgroundGridAdapter backgroundAdapter;
	protected SingleFingerView floatImageView;
	protected Handler handler = new Handler();
	
	protected String grabFilePath;
	
	private Bitmap resultBitmap;
	
	private BaseProcessActivity self = this;
	
	Mat frameMat = new Mat();
	Mat maskMat = new Mat();
	int hei ;
	
	/**
	 * Blend mode from the last doBlendingClick; -1 until the first click.
	 */
	protected int blendingNumber = -1;
	/**
	 * Copy of the mask used by the last blend; owned here and freed through releaseBlendedMaskMat
	 * before each replacement.
	 */
	protected Mat blendedMaskMat;
	
	List<Bitmap> result = new ArrayList<>();
	Bitmap result1 = null;
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        return super.onKeyDown(keyCode, event);  
    }  
	@Override
    public void finish() {
        super.finish();
    } 
	
	/**
	 * Suffix for result files, incremented by each save on the worker thread: IMG_RESULT_0.jpg,
	 * then IMG_RESULT_1.jpg.
	 */
	protected int index = 0;
	
	
	public void clickNext() {  
		// Disabled while saving so repeat taps start no second save; re-enabled when there is no
		// bitmap or the write fails.
		nextBtn.setEnabled(false);
		resultBitmap = getResultBitmap();
		if(resultBitmap == null){
			nextBtn.setEnabled(true);
		}else{
			loadingProgress.setVisibility(View.VISIBLE);
			// The effect mask is computed on the UI thread before saving starts, sized to the
			// result bitmap.
			GrabCutCache.maskForEffect = getMaskMatForEffect(new Size(resultBitmap.getWidth(), resultBitmap.getHeight()));
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String path = RuntimeCache.getCurrentInternalImageFolder()+File.separator + "IMG_RESULT_" + index++ +".jpg";
					FileOutputStream out = null;
					try { 
						out = new FileOutputStream(path );
						try {
							int quality = 90;
							resultBitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
							out.flush();
						} finally {
							// Runs whether or not compress or flush throws, so the stream is
							// closed on either path.
							out.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Nothing was saved, so the share screen is not opened and Next works again.
						final String errString = e.getLocalizedMessage();
						self.handler.post(new Runnable() {
							@Override
							public void run() {
								loadingProgress.setVisibility(View.GONE);
								nextBtn.setEnabled(true);
								Toast.makeText(getApplicationContext(), errString, Toast.LENGTH_LONG).show();
							}
						});
						return;
					}
					// Only reached after a successful write; processDialog must already exist, and
					// the share screen opens under request code 0.
					self.handler.post(new Runnable() {
						@Override
						public void run() {
							loadingProgress.setVisibility(View.GONE);
							processDialog.dismiss();
							Intent intent = new Intent(self,PhotoShareActivity.class);
							intent.putExtra("imagePath", path);
							intent.putExtra("isErase", false);
							startActivityForResult(intent, 0);
						}
					});
				}
			}).start();
		}
	}  
	
	public abstract Bitmap getResultBitmap();
	public abstract Bitmap getBackgroundBitmap();
	public abstract void preBlending();
	
	public abstract Mat getMaskMat(Mat frameMat);
	public abstract Rect getMaskRect(Mat maskMat);
	public abstract void setFlipResult(Bitmap bitmap);
	public abstract Mat getMaskMatForEffect(Size size);
	public abstract String getGrabCutFileName();
	public abstract Bitmap getScreenSnapshotResult(); 
	public abstract Mat getSourceMat(Size size);
	
	public abstract void postBlending(Bitmap bitmap);
	public abstract Bitmap doFlip();
	
	/**
	 * COLOR uses seamless cloning; every other mode, including the feather levels, goes to
	 * doFeatherEffect.
	 */
	private Bitmap doBlending(Mat srcMat) throws Exception{
		if(self.blendingNumber == BlendingView.COLOR){
			return self.doSeamlessClone(srcMat);
		}else{
			return self.doFeatherEffect(srcMat);
		}
	}
	
	/**
	 * Releases srcMat before returning, so callers must not use it afterwards.
	 */
	private Bitmap doFeatherEffect(Mat srcMat) {
		Bitmap backgroundBitmap = getBackgroundBitmap();
		Mat bg = new Mat();
		Utils.bitmapToMat(backgroundBitmap, bg);
		
		Mat srcMaskMat = getMaskMat(srcMat);
		releaseBlendedMaskMat();
		blendedMaskMat = srcMaskMat.clone();
		
		Mat result;
		
		// Relies on the feather modes sorting at or above F1: F2 gives strength 0.06, F3 gives
		// 0.04, and F1 or any other value at or above F1 keeps 0.08.
		if(blendingNumber >= BlendingView.F1){
			float featherStrength = 0.08f;
			if(blendingNumber == BlendingView.F2){
				featherStrength = 0.06f;
			}else if(blendingNumber == BlendingView.F3){
				featherStrength = 0.04f;
			}
			Mat weightMap = FeatherEffectHelper.createFloatWeightMap(srcMaskMat, featherStrength);
			Mat bgRgb = new Mat();
			Imgproc.cvtColor(bg, bgRgb, Imgproc.COLOR_RGBA2RGB);
			Mat srcRgb = new Mat();
  			Imgproc.cvtColor(srcMat, srcRgb, Imgproc.COLOR_RGBA2RGB);
			result = FeatherEffectHelper.featherEffect(bgRgb, srcRgb, weightMap);
			Imgproc.cvtColor(result, result, Imgproc.COLOR_RGB2RGBA);
			weightMap.release();
			bgRgb.release();
			srcRgb.release();
		}else{
			// Below F1 this is a hard copy: source pixels where the mask is nonzero overwrite a
			// clone of the background.
			result = bg.clone();
			srcMat.copyTo(result, srcMaskMat);
		}
		
		Bitmap bitmap = Bitmap.createBitmap(result.cols(), result.rows(), Bitmap.Config.ARGB_8888);
		Utils.matToBitmap(result, bitmap);
		
		result.release();
		srcMaskMat.release();
		srcMat.release();
		bg.release();
		
		return bitmap;
	}
	
	/**
	 * Releases srcMat and the temporaries in finally, and turns any Throwable from the native
	 * calls into an Exception so the worker thread can show its message.
	 */
	private Bitmap doSeamlessClone(Mat srcMat) throws Exception{
		Size cvSize = new Size(MAX_SIZE_SEAMLESS_CLONE,MAX_SIZE_SEAMLESS_CLONE);
		
		Bitmap blendBitmap = getBackgroundBitmap();
		Mat blendMat = new Mat();
		Utils.bitmapToMat(blendBitmap, blendMat);
		
		// Example: an 800x600 background has 600 rows, below 640, so nothing is resized; a
		// 1024x768 one is scaled together with the source to 640x640, changing its aspect ratio.
		if((blendMat.cols() < cvSize.width) 
				|| (blendMat.rows() < cvSize.height)){
			 cvSize = blendMat.size();
		}else{
			Imgproc.resize(blendMat, blendMat, cvSize);
			Imgproc.resize(srcMat, srcMat, cvSize);
		}
		// Computed after any resize so the mask matches the size of srcMat.
		Mat srcMaskMat = getMaskMat(srcMat);
		releaseBlendedMaskMat();
		blendedMaskMat = srcMaskMat.clone();
		Rect srcMaskRect = getMaskRect(srcMaskMat);
		
		Mat blendRgb = new Mat();
		Imgproc.cvtColor(blendMat, blendRgb, Imgproc.COLOR_RGBA2RGB);
		
		Mat srcRgb = new Mat();
		Imgproc.cvtColor(srcMat, srcRgb, Imgproc.COLOR_RGBA2RGB);
		
		// center is the middle of the mask rectangle in rectBorder's coordinates: a mask rect at
		// (100,50) sized 200x100 inside a rectBorder at (80,40) gives (100+20, 50+10) = (120,60).
		int centerX = (int)(srcMaskRect.width*0.5);
		int centerY = (int)(srcMaskRect.height*0.5);
		Rect tmpSrcRect = new Rect(0,0,(int)cvSize.width,(int)cvSize.height);
		Rect rectBorder = OpenCVUtil.expandRect(srcMaskRect,1.2f,tmpSrcRect);
		
		int deltaX = srcMaskRect.x -rectBorder.x;
		int deltaY = srcMaskRect.y - rectBorder.y;
		
		// submat views share memory with their parent Mats, so these regions read the full images
		// directly.
		Mat srcRoi = srcRgb.submat(rectBorder);    
		Mat dstRoi = blendRgb.submat(rectBorder);    
		Mat maskRoi = srcMaskMat.submat(rectBorder);
		
		Bitmap bitmap = null;
		Point center = new Point();
		center.x = centerX+deltaX;
		center.y = centerY+deltaY;
		Mat blendedMat = new Mat(dstRoi.rows(),dstRoi.cols(),CvType.CV_8UC3);
		try{
			Photo.seamlessClone(srcRoi,dstRoi,maskRoi,center,blendedMat,Photo.NORMAL_CLONE);
			Imgproc.cvtColor(blendedMat, blendedMat, Imgproc.COLOR_RGB2RGBA);
			// Writes the blended region back into the background in place; pixels outside
			// rectBorder stay unchanged.
			blendedMat.copyTo(blendMat.submat(rectBorder));
			
			blendedMat.release();
			bitmap = Bitmap.createBitmap(blendMat.cols(), blendMat.rows(),Bitmap.Config.ARGB_8888);
			Utils.matToBitmap(blendMat, bitmap);
		}catch (Throwable t){
			t.printStackTrace();
			throw new Exception("Process error:" + t.getLocalizedMessage());
		}finally{
			srcRgb.release();
			blendRgb.release();
			srcMaskMat.release();
			blendMat.release();
			srcMat.release();
		}
		
		return bitmap;
	}
	
	/**
	 * The returned mask belongs to the caller, who must release it.
	 */
	public Mat getScreenSnapshotMaskMat(Size size){
		self.preBlending();
		
		Mat srcMat = getSourceMat(size);
		Mat resultMat = getMaskMat(srcMat);
		
		srcMat.release();
		return resultMat;
	}

	public void performBlending() { 
		
		self.preBlending();
		
		// FLIP runs on the calling thread without building a source Mat.
		if(blendingNumber == BlendingView.FLIP){
			Bitmap flippedImage = self.doFlip();
			setFlipResult(flippedImage);
		}else{
			Bitmap blendBitmap = getBackgroundBitmap();
			final Size backgroundSize = new Size(blendBitmap.getWidth(), blendBitmap.getHeight());
			final Mat sourceMat = self.getSourceMat(backgroundSize);
			
			// NONE also stays on the calling thread; sourceMat is released here because no blend
			// helper receives it.
			if(blendingNumber == BlendingView.NONE){
				Bitmap blendedImage = getScreenSnapshotResult();
				
				releaseBlendedMaskMat();
				blendedMaskMat = getMaskMat(sourceMat);
				
				sourceMat.release();
				self.postBlending(blendedImage);
			}else{
				loadingProgress.setVisibility(View.VISIBLE);
				// The blend runs off the UI thread. Its result or error message is posted back
				// through handler, and the spinner is hidden either way.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap blendedImage = null;
						String errString = null;
						try {
							blendedImage = doBlending(sourceMat);
						} catch (Exception e) {
							e.printStackTrace();
							errString = e.getLocalizedMessage();
						}
						final Bitmap fBitmap = blendedImage;
						final String errStringRef = errString;
						
						self.handler.post(new Runnable() {
							@Override
							public void run() {
								if (fBitmap != null) {
									self.postBlending(fBitmap);
								} else {
								    Toast toast = Toast.makeText(getApplicationContext(), errStringRef,300);
								    toast.setGravity(Gravity.CENTER, 0, 0);
								    toast.setDuration(5000);
								    toast.show();
								}
								loadingProgress.setVisibility(View.INVISIBLE);
							}
						});
					}
				}).start();
			}
		}
	}

	
	@Override
	public void doBlendingClick(int position) {
		// Stored first because performBlending reads blendingNumber.
		blendingNumber = position;
		self.performBlending();
	}
	
	protected void releaseBlendedMaskMat(){
		// Nulls the field after release, so repeated calls do nothing.
		if(blendedMaskMat != null){
			blendedMaskMat.release();
			blendedMaskMat = null;
		}
	}
}
