// Stand-in for the Batch SDK (ads and Unlock), which no registry serves. Ads never load: each
// request answers "no ad". Unlock is the purchase check behind "remove ads": restore answers
// unpaid (no features); only a test's own call to Unlock.setRestoredFeatures or
// Unlock.redeemOffer gives features.
package com.batch.android;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Batch {

    private static Config config;

    public static void setConfig(Config c) {
        config = c;
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static class Ads {
        private static boolean autoLoad = true;

        public static void setAutoLoad(boolean load) {
            autoLoad = load;
        }

        public static void loadInterstitial(String placement, BatchInterstitialListener listener) {
            listener.onFailedToLoadInterstitial(placement, BatchAdsError.NO_AD);
        }

        public static void displayInterstitial(Activity activity, String placement,
                AdDisplayListener listener) {
            listener.onNoAdDisplayed();
        }

        public static void loadNativeAd(BatchNativeAd ad, BatchNativeAdListener listener) {
            listener.onFailToLoadNativeAd(ad, BatchAdsError.NO_AD);
        }
    }

    public static class Unlock {
        private static BatchUnlockListener unlockListener;
        private static List<Feature> restoredFeatures = new ArrayList<Feature>();

        public static void setUnlockListener(BatchUnlockListener listener) {
            unlockListener = listener;
        }

        public static void restore(BatchRestoreListener listener) {
            listener.onRestoreSucceed(new ArrayList<Feature>(restoredFeatures));
        }

        /** For tests only: the features that the next restore reports as bought. */
        public static void setRestoredFeatures(List<Feature> features) {
            restoredFeatures = new ArrayList<Feature>(features);
        }

        /** For tests only: delivers an offer to the unlock listener. */
        public static void redeemOffer(Offer offer) {
            if (unlockListener != null) {
                unlockListener.onRedeemAutomaticOffer(offer);
            }
        }
    }
}
