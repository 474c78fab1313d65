/*
 * Takes the gif path from SnowCommonUtil.result and the cover path from the "thumbPath" extra,
 * copies the gif into the external cache dir (reusing a copy of equal length), and sends it to a
 * WeChat chat on a worker thread. sendGifToWeixin builds the message and a thumbnail whose pixels
 * with alpha below 180 are painted light grey, and it posts toasts through the main-thread handler
 * when files are missing. Any exception in the thumbnail block is swallowed, so the request is
 * still sent without a thumbnail.
 */
package com.velneria.technologies.general.SnowCommon;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.velneria.technologies.general.SnowCommon.common.util.MediaHelper;
import com.velneria.technologies.general.SnowCommon.common.util.SnowCommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

/**
 * Shares the generated gif to WeChat as an emoji message.
 */
public abstract class WechatShareActivity extends Activity {

	/**
	 * Created in onCreate with the app id from the "wechatid" extra.
	 */
	private IWXAPI api;
	/**
	 * Built on the main thread during construction, so the worker thread can show toasts through
	 * it.
	 */
	Handler handler = new Handler();
	/**
	 * Gives the anonymous runnables the activity as Toast context.
	 */
	WechatShareActivity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat_share);
		//for wechat
		final String coverPath = (String) getIntent().getExtras().get("thumbPath");
		String id=getIntent().getStringExtra("wechatid");
		api = WXAPIFactory.createWXAPI(this,id, false);
		//Should create new thread since in processing thread, this may take some time

		 String resultGifPath = SnowCommonUtil.result.getResultGifPath();
		if (resultGifPath==null) {
			Toast.makeText(this, getString(R.string.gif_wait), 5000).show();
		} else {
			 final File imageFileToShare = new File(resultGifPath);
			 long len = imageFileToShare.length();
			Thread thread = null;
			if (!imageFileToShare.exists()) {
				Toast.makeText(this, getString(R.string.gif_wait), 5000).show();
			} else {
				final File coverFileToShare = new File(coverPath);
				if (!coverFileToShare.exists()) {
					Toast.makeText(this, "Cover file is not exist", 5000).show();
				} else {
					final File cacheFile = new File(getBaseContext().getExternalCacheDir(), imageFileToShare.getName());
					boolean copy = false;
					if (!cacheFile.exists()) {
						 copy = true;
					} else {
						long tarLen = cacheFile.length();
						if (tarLen != len) {
							Log.i("Share", "The two files' length are not equal.");
							cacheFile.delete();
							copy = true;
						}
					}
					if (copy) {
						// The copy runs on the main thread before the sending thread starts.
						MediaHelper.copyFile(resultGifPath, cacheFile.getPath());
					}
					final String  cacheFilePath = cacheFile.getPath();
					thread = new Thread(new Runnable() {
						@Override
						public void run() {
							sendGifToWeixin(cacheFilePath, coverPath);		
						}
					});
					thread.start();
				}
			}
		}

	}
	
	
	/**
	 * Sends the gif at the given path to WeChat, using the cover image as thumbnail.
	 * 
	 */
	public void sendGifToWeixin(String path,String coverPath) {
		 WXEmojiObject emoji = new WXEmojiObject();
		    emoji.emojiPath = path;
		    
		   // If the gif is gone, a toast is posted to the main thread and nothing is sent.
		   if(!new File(path).exists()){
			    handler.post(new Runnable() {		    	
					public void run() {
						 System.out.println("Gif has not been generated,please try again later");
						 Toast t = Toast.makeText(self, "Gif has not been generated,please try again later", 5000);
						 t.show();	
					}
				});
			   return;
			}
		    System.out.println("gif share path="+path);
		    WXMediaMessage msg = new WXMediaMessage(emoji);
		    msg.title = getString(R.string.shareTitle);
		    msg.description = getString(R.string.shareText);
		    
		    File file = new File(coverPath);
		    System.out.println("Cover file : "+file.getAbsolutePath());
		    System.out.println("Cover file len : "+file.length());
		    // A missing cover only warns; execution continues into the thumbnail block.
		    if (!file.exists()) {
				handler.post(new Runnable() {
					public void run() {
					System.out.println("Cover file is not exist");
						Toast t = Toast.makeText(self, "Cover file is not exist", 5000);
						t.show();
					}
				});
			}
		    try
    		 {
	    		
		    	Bitmap bm=BitmapFactory.decodeFile(coverPath); 
	    		Mat thumbMat=new Mat();
	    		Utils.bitmapToMat(bm, thumbMat);
	    		Scalar scalar = new Scalar(228, 228, 228, 255);
	    		// Same size as the cover, four 8-bit channels, with every pixel set to
	    		// (228,228,228,255).
	    		Mat white=new Mat(thumbMat.rows(),thumbMat.cols(),CvType.CV_8UC4, scalar);
	    		
	    		List<Mat> rgbaChannels = new ArrayList<Mat>();
	    		// bitmapToMat yields RGBA, so channel 3 is alpha.
	    		Core.split(thumbMat, rgbaChannels);
	    		
	    		Mat alphaMat = rgbaChannels.get(3);
	    		Scalar alphaThreshold=new Scalar(180);
	    		
	    		// mask of mostly transparent pixels, which get the light background
	    		Mat alphaMask=new Mat();
	    		// The mask is 255 where alpha is below 180: a pixel with alpha 100 is replaced,
	    		// one with alpha 200 is kept.
	    		Core.compare(alphaMat, alphaThreshold, alphaMask, Core.CMP_LT);
	    		
	    		// Only the mask is needed from here on, so the split channels are released.
	    		for (Mat channel : rgbaChannels) {
	    			channel.release();
	    		}
	    		rgbaChannels.clear();
	    		
	    		// Writes opaque grey over masked pixels only, leaving the other pixels as decoded.
	    		white.copyTo(thumbMat,alphaMask);
	    	
	    		alphaMask.release();	    		
	    		
	    		Bitmap rbm = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
	        	Utils.matToBitmap(thumbMat, rbm);
	        	
	        	thumbMat.release();
	        	white.release();
	        	bm.recycle();
	        	
	    		msg.setThumbImage(rbm);
    		 }
    		 catch(Exception e){
		    		
		    	}	       
    	   
		    SendMessageToWX.Req req = new SendMessageToWX.Req();
		    req.transaction = buildTransaction("emoji");
		    req.message = msg;
		    // WXSceneSession targets a chat session.
		    req.scene = SendMessageToWX.Req.WXSceneSession;
		    api.sendReq(req);

	}
	
	/**
	 * Returns the type followed by the current time in milliseconds; a null type gives the time
	 * alone.
	 */
	private String buildTransaction(final String type) {
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
