// Stand-in for the Batch native ad listener.
package com.batch.android;

public interface BatchNativeAdListener {
    void onAdReady(BatchNativeAd ad);
    void onFailToLoadNativeAd(BatchNativeAd ad, BatchAdsError error);
}
