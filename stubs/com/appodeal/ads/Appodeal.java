// Stand-in for the Appodeal ad SDK, which no registry serves: nothing is fetched, every load
// answers "no ad" through the callbacks, and show and hide only record the state.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Appodeal {

    /** The context the SDK was initialized with. */
    public static Context g;

    private static InterstitialCallbacks interstitialCallbacks;
    private static VideoCallbacks videoCallbacks;
    private static BannerView bannerView;

    public static void initialize(Activity activity, String appKey) {
        g = activity;
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setVideoCallbacks(VideoCallbacks callbacks) {
        videoCallbacks = callbacks;
    }

    /** No ad network is reachable: a cache request fails at once. */
    public static void cache(Activity activity, int adTypes) {
        if (interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialFailedToLoad();
        }
        if (videoCallbacks != null) {
            videoCallbacks.onVideoFailedToLoad();
        }
    }

    public static boolean show(Activity activity, int adTypes) {
        if (adTypes == 64 && bannerView != null) {
            bannerView.setVisibility(android.view.View.VISIBLE);
        }
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
        if (adTypes == 64 && bannerView != null) {
            bannerView.setVisibility(android.view.View.GONE);
        }
    }

    public static BannerView getBannerView(Activity activity) {
        if (bannerView != null && bannerView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = new BannerView(activity);
        return bannerView;
    }

    public static void a(Exception e) {
        Log.w("Appodeal", e);
    }
}
