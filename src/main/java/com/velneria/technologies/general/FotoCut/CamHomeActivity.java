/*
 * Home screen, built on BatchHomeActivity, that starts the camera or takes a picked image and
 * sends the photo on to cropping and cut-out. captureClick saves the capture path in
 * GrabCutCache.path and starts the camera under request 0, and onActivityResult reads that path
 * back; request 1 takes the image URI from data instead. Each photo is reoriented and scaled, then
 * opened in GrabCutActivity directly when square or through PhotoCropActivity otherwise, both
 * under request 3. Results for requests 3 and 7 post displayInterstitial to homeHandler.
 */
package com.velneria.technologies.general.FotoCut;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.batch.android.AdDisplayListener;
import com.batch.android.Batch;
import com.batch.android.BatchAdsError;
import com.batch.android.BatchInterstitialListener;
import com.velneria.technologies.general.FotoCut.util.GrabCutCache;
import com.velneria.technologies.general.SnowCommon.PhotoCropActivity;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.AdsTask;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.ImageUtil;
import com.velneria.technologies.general.batch.common.BatchHomeActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class CamHomeActivity extends BatchHomeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	} 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) { 
			// The camera writes to the EXTRA_OUTPUT file, so the path comes from GrabCutCache.path
			// rather than from data.
			processCaptureOrImportImage(GrabCutCache.path);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			RuntimeCache.newInternalImageFolder();
			Uri imgUri = data.getData();
			String imgPath = ImageUtil.getPathFromUri(imgUri, getContentResolver());
			processCaptureOrImportImage(imgPath);
		} else if(requestCode == 7){
			homeHandler.post(new Runnable() {
				@Override
				public void run() {
					displayInterstitial();
				}
			});
		}else if(requestCode == 3){
			homeHandler.post(new Runnable() {
				@Override
				public void run() {
					displayInterstitial();
				}
			});
		}
		// Every result reaches the superclass, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String mediaFilePath;
	private void processCaptureOrImportImage(String imgPath) {
		// Each new photo starts without crop data and gets its own internal folder.
		RuntimeCache.currentCropData = null;
		RuntimeCache.newInternalImageFolder();
		// The path returned here replaces the incoming one for all later steps.
		imgPath = ImageUtil.handleImageOrientation(imgPath);
		boolean isSquare = ImageUtil.scaleSquareImage(imgPath, PhotoCropActivity.MAX_SIZE);

		// A true result from scaleSquareImage skips the crop screen; both branches use request 3,
		// so returning from either one shows an interstitial.
		if(isSquare){
			Intent intent = new Intent(this, GrabCutActivity.class);
			intent.putExtra("imagePath", imgPath);
			startActivityForResult(intent, 3);
		}else{
			Intent intent = new Intent(this, PhotoCropActivity.class);
			intent.putExtra("imagePath", imgPath);
			intent.putExtra("nextClass", GrabCutActivity.class);
			startActivityForResult(intent, 3);
		}
	}

	@Override
	public AppnextAPI createAdsApi(Handler handler) {
		String id=this.getResources().getString(R.string.appnextid);
		AppnextAPI api = AdsTask.prepareAds(this, id, handler);
		return api;
	}
	@Override
	public void initScreen(ImageView videoBtn) {
		videoBtn.setImageDrawable(getResources().getDrawable(R.drawable.camera_main));
	}
	@Override
	public void captureClick() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The timestamp gives each capture a file name that is unique to the second.
		String timeStamp =  new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		mediaFilePath = CameraHelper.getOriginalOutputImageFile(timeStamp).getPath();
		GrabCutCache.path = mediaFilePath;
		File file = new File(mediaFilePath);
		// Removes any old file at that path so a stale image is not read back if the camera writes
		// nothing.
		if(file.exists()){
			file.delete();
		}
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 0);
	}
	@Override
	public String getType() {
		return "image/*";
	}
	@Override
	public Class<?> getBackUp() {
		return CollectionFragmentActivity.class;
	}
	@Override
	public FilterItem getDefaultItem() {
		FilterItem item = new FilterItem();
		item.setFilterName(getResources().getString(R.string.snowvideo));
		item.setPicture(R.drawable.iconsnowvideo);
		item.setActionurl("http://link.example/video-cam");
		item.setDescription("An amazing 6-second snow effect video cam");
		return item;
	}
	
	/**
	 * On display it sets isLoad and loads the next interstitial; on close it calls gotoBackUp
	 * unless isGo is set.
	 */
	private void displayBatchInterstitial(){
		Batch.Ads.displayInterstitial(CamHomeActivity.this, "DEFAULT", new AdDisplayListener() {
			
			@Override
			public void onAdDisplayed() {
				isLoad = true;
				loadInterstitial();
			}
			
			@Override
			public void onAdCancelled() {
			}
			
			@Override
			public void onAdClosed() {
				if(!isGo){
					gotoBackUp();
				}
			}
			
			@Override
			public void onAdClicked() {
			}

			@Override
			public void onNoAdDisplayed() {
				 System.out.println("onNoAdDisplayed");
			}	
		});
	}
	protected void loadInterstitial(){
		// Preloads the "DEFAULT" placement; readiness is ignored and failures are only printed.
		Batch.Ads.loadInterstitial("DEFAULT", new BatchInterstitialListener() {
			
			@Override
			public void onInterstitialReady(String placementID) {
			}
	
			@Override
			public void onFailedToLoadInterstitial(String placementID, BatchAdsError error) {
				System.out.println("------onFailedToLoadInterstitial:"+error.toString());
			}
		});
	}
}
