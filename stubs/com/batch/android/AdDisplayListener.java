// Stand-in for the Batch interstitial display listener.
package com.batch.android;

public interface AdDisplayListener {
    void onAdDisplayed();
    void onAdCancelled();
    void onAdClosed();
    void onAdClicked();
    void onNoAdDisplayed();
}
