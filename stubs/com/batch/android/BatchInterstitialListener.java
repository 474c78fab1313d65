// Stand-in for the Batch interstitial load listener.
package com.batch.android;

public interface BatchInterstitialListener {
    void onInterstitialReady(String placementID);
    void onFailedToLoadInterstitial(String placementID, BatchAdsError error);
}
