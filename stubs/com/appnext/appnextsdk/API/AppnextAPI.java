// Stand-in for the Appnext native ads API, which no registry serves: nothing is fetched, and a
// load answers "no ad" through the listener's onError.
package com.appnext.appnextsdk.API;

import android.content.Context;

import java.util.ArrayList;

public class AppnextAPI {

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);
        void onError(String error);
    }

    private final Context context;
    private final String placementId;
    private AppnextAdListener listener;

    public AppnextAPI(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AppnextAdListener listener) {
        this.listener = listener;
    }

    public void setWillShowLoadingAnimation(boolean show) {
    }

    public void loadAds(AppnextAdRequest request) {
        if (listener != null) {
            listener.onError("no ads");
        }
    }

    public void adClicked(AppnextAd ad) {
    }
}
