/*
 * Creates an ad API client for a placement and, unless ads are removed, requests five ads and
 * passes the chosen ones to the caller's Handler. The load callback keeps up to two ads with the
 * highest revenue rate whose apps are not installed. It sends them as a list in a message whose
 * what is 11. The context is kept in a static field that the callback reads. With ads removed, the
 * client gets no listener and nothing is loaded.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.tencent.mm.sdk.platformtools.Log;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;

import java.util.ArrayList;
import java.util.List;

public class AdsTask {

	public static AppnextAPI api;
	public static Context context1;
	public static AppnextAd ad;

	public static AppnextAPI prepareAds(final Context context,
			final String placementId, final Handler handler) {
		AppnextAPI api = new AppnextAPI(context, placementId);
		context1 = context;
		if (!SnapCommonApplication.instance.isRemoveAds()) {
			api.setAdListener(new AppnextAPI.AppnextAdListener() {

				@Override
				public void onError(String error) {
					Log.i("add ads error", error);
				}

				@Override
				public void onAdsLoaded(ArrayList<AppnextAd> ads) {

					List<AppnextAd> adsList = new ArrayList<AppnextAd>();
					float base = 0;
					if (ads.size() > 0) {
						// pick the two highest-revenue ads whose apps are not installed
						for (int i = 0; i < 2; i++) {
							AppnextAd theBestAd = null;
							for (AppnextAd ad : ads) {
								String adRevenue = ad.getRevenueRate();

								if (Float.valueOf(adRevenue) >= base) {
									if (!AdsUtil.checkAPP(context1,
											ad.getAdPackage())) {
										base = Float
												.valueOf(adRevenue);
										theBestAd = ad;
									}
								}
							}

							// base is reset so the second pass does not need to beat the first
							// winner's rate.
							base = 0;

							if (theBestAd != null) {
								adsList.add(theBestAd);
								ads.remove(theBestAd);
							}

						}

					}

					// The message is sent even when the list is empty, for example when every
					// returned app is installed.
					Message msg = new Message();
					msg.what = 11;
					msg.obj = adsList;
					handler.sendMessage(msg);
				}
			});

			api.setWillShowLoadingAnimation(true);

			// configure an AppnextAdRequest for the request
			final int count = 5;

			AppnextAdRequest request = new AppnextAdRequest().setCount(count);
			api.loadAds(request);

		}
		return api;
	}

}
