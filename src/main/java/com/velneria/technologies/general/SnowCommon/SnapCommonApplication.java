/*
 * Application base that publishes itself through the static instance and keeps the remove-ads
 * setting in the "settings" preferences file. The flag is read once in onCreate and written only
 * when setRemoveAds changes it; subclasses supply the ad helper, the folder name and the maximum
 * picture size.
 */
package com.velneria.technologies.general.SnowCommon;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;

public abstract class SnapCommonApplication extends Application{
	
	/**
	 * Assigned in onCreate, so it is null until the application has been created.
	 */
	public static SnapCommonApplication instance;
	
	protected SharedPreferences preferences=null ;
	public IWXAPI api;
	
	protected IAdHelper adHelper=null;
    
    protected boolean removeAds = false;
	
    
	@Override
	public void onCreate() {
		super.onCreate();

		instance=this;
		
		preferences= getSharedPreferences("settings", MODE_PRIVATE);
		if(preferences.contains("removeAd")){
			removeAds = preferences.getBoolean("removeAd", false);
		}
	}
	
	public abstract IAdHelper initAdHelper(Activity host);
	public abstract IAdHelper getAdHelper();
	
	public boolean isRemoveAds() {
		return removeAds;
	}

	public void setRemoveAds(boolean removeAds) {
		// A call with the current value returns early and writes nothing.
		if(this.removeAds == removeAds){
			return;
		}
		this.removeAds = removeAds;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("removeAd", this.removeAds);
		// commit writes synchronously on the calling thread.
		edit.commit();
	}
	

	public abstract String getAppFolderName();
	public abstract int getMaxPicSize();

}
