/*
 * Singleton that shows interstitial and banner ads from the mobile ads SDK for an activity. init
 * must run first: it binds the activity, creates the interstitial with its unit id, starts loading
 * it, and stores the banner unit id for later use. Both show methods check the application's
 * remove-ads flag. showInterstitial shows an ad if one has loaded and then requests the next one.
 * showBanner builds a new banner inside an inflated layout and adds it to the caller's layout.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velneria.technologies.general.SnowCommon.R;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;

public class AdmobHelper implements IAdHelper {

	InterstitialAd interstitial;
	String bannerUnitId;
	private static AdmobHelper instance;
	private RelativeLayout convertView;

	/**
	 * Lazily creates the shared instance on the first call, so later calls return the same object
	 * and its state.
	 */
	public static AdmobHelper getInstance() {
		if (instance == null)
			instance = new AdmobHelper();
		return instance;
	}

	boolean active = true;
	AdView ad = null;

	private Activity activity = null;

	@Override
	public void init(String InterstitialAdKey, String bannerAdKey,
			Activity activity) {
		this.activity = activity;

		interstitial = new InterstitialAd(this.activity);
		interstitial.setAdUnitId(InterstitialAdKey);

		this.bannerUnitId = bannerAdKey;

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

		// The listener records a finished load in isLoad; closing the ad takes no action.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				isLoad = true;
			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	@Override
	public void showInterstitial() {
		// push the request to google to see whether we can get any ads...
		if (!SnapCommonApplication.instance.isRemoveAds()) {
			// The ad is shown only if a load has finished. Either way a new request is then issued
			// so the next call may have an ad ready.
			if (interstitial.isLoaded()) {
				interstitial.show();
			}
			AdRequest adRequest = new AdRequest.Builder().build();
			// Begin loading your interstitial.
			interstitial.loadAd(adRequest);
		}
	}

	@Override
	public void hideInterstitial() {

	}

	boolean isLoad = false;
	private Activity lastBannerActivity = null;

	@Override
	public View showBanner(Activity bannerActivity, RelativeLayout adLay) {
		// With ads removed, this returns a bare AdView created once from the application context.
		// It has no unit id, is never loaded and is not added to adLay.
		if (SnapCommonApplication.instance.isRemoveAds()) {
			if (ad == null)
				ad = new AdView(bannerActivity.getApplicationContext());
			return ad;
		} else {
			// Each call replaces ad and convertView with new objects and adds the new wrapper to
			// adLay. The caller gets back the same AdView that was added.
			getView(bannerActivity.getApplicationContext());
			adLay.addView(convertView);
			lastBannerActivity = bannerActivity;
			return ad;
		}

	}

	@Override
	public void hideBanner() {

	}

	/**
	 * Builds a smart-size banner with the unit id stored by init. It inflates the wrapper layout
	 * without a parent, nests the banner in it and starts the load.
	 */
	private void getView(Context context) {
		this.ad = new AdView(context);

		ad.setAdUnitId(bannerUnitId);
		ad.setAdSize(AdSize.SMART_BANNER);

		this.convertView = ((RelativeLayout) (LayoutInflater.from(context)
				.inflate(R.layout.banner_ads_view, null)));
		this.convertView.addView(ad);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad.loadAd(adRequest);
	}

}
