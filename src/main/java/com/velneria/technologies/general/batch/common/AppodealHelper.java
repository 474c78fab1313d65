/*
 * Wraps the Appodeal SDK behind IAdHelper as a lazily created singleton that shows full-screen ads
 * and banners. init must run first: it stores the activity, turns off automatic caching for type
 * 3, starts the SDK, requests a first load, and registers callbacks. Those callbacks set isLoaded
 * and loadedType when an interstitial or video is ready, and request another load after either
 * closes. showInterstitial reads that flag to either show an ad or request caching. The banner
 * methods remember the last activity so hideBanner can target it, and both show paths do nothing
 * while the application's remove-ads setting is true.
 */
package com.velneria.technologies.general.batch.common;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.VideoCallbacks;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;

public class AppodealHelper implements IAdHelper {

    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    private static AppodealHelper instance;
    private Activity activity;

    /**
     * Set by the load callbacks and cleared when an ad is shown or closed; showInterstitial shows
     * only while it is true.
     */
    private boolean isLoaded = false;
    /**
     * 0 after an interstitial load, 1 after a video load.
     */
    private int loadedType = 0;

    private Activity lastBannerActivity = null;

    public static AppodealHelper getInstance(){
        if(instance == null) {
            instance = new AppodealHelper();
        }
        return instance;
    }

    @Override
    public void init(String InterstitialAdKey, String bannerAdKey, Activity act) {
        activity = act;
        // With automatic caching off for type 3, the close callbacks and showInterstitial must
        // request each next ad themselves.
        Appodeal.setAutoCache(3, false);
        Appodeal.initialize(activity, InterstitialAdKey);
        Appodeal.cache(activity, 3);

        final Activity finalActivity = act;
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override
            public void onInterstitialLoaded(boolean b) {
                isLoaded = true;
                loadedType = 0;
            }

            @Override
            public void onInterstitialFailedToLoad() {
                System.out.println("---onInterstitialFailedToLoad");
            }

            @Override
            public void onInterstitialShown() {
                isLoaded = false;
            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialClosed() {
                isLoaded = false;
                // Starts loading the next ad so a later showInterstitial can find isLoaded true.
                Appodeal.cache(finalActivity, 3);
            }
        });

        Appodeal.setVideoCallbacks(new VideoCallbacks() {
            @Override
            public void onVideoLoaded() {
                isLoaded = true;
                loadedType = 1;
            }

            @Override
            public void onVideoFailedToLoad() {
                System.out.println("---onInterstitialFailedToLoad");
            }

            @Override
            public void onVideoShown() {

            }

            @Override
            public void onVideoFinished() {

            }

            @Override
            public void onVideoClosed() {
                isLoaded = false;
                Appodeal.cache(finalActivity, 3);
            }
        });
    }

    @Override
    public void showInterstitial() {
        if(activity != null && !SnapCommonApplication.instance.isRemoveAds()) {
            // If nothing is loaded yet, waits one second on the calling thread so a pending load
            // can finish before the flag is checked again.
            if(!isLoaded) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(isLoaded) {
                Appodeal.show(activity, 3);
            } else {
                // Still not loaded, so it requests a load instead of showing, and this call
                // displays nothing.
                Appodeal.cache(activity, 3);
            }
        }
    }

    @Override
    public void hideInterstitial() {
        Appodeal.hide(activity, 3);
    }

    @Override
    public View showBanner(Activity bannerActivity, RelativeLayout adLay) {
        // The banner view is fetched and returned even when ads are removed, but it is added to
        // the layout and shown only otherwise.
        BannerView ad = Appodeal.getBannerView(bannerActivity);
        if(!SnapCommonApplication.instance.isRemoveAds()) {
            adLay.addView(ad);
            Appodeal.show(bannerActivity, 64);
            lastBannerActivity = bannerActivity;
        }
        return ad;
    }

    @Override
    public void hideBanner() {
        // Hides only when a banner was shown earlier and its activity has window focus now;
        // otherwise the call does nothing.
        if(lastBannerActivity != null && lastBannerActivity.hasWindowFocus()) {
            Appodeal.hide(lastBannerActivity, 64);
        }
    }

}
