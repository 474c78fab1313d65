/*
 * Contract for an ad provider: init takes ids and an activity, and the other methods show or hide
 * interstitial and banner ads.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public interface IAdHelper {

    void init(String id, String bannerId, Activity activity);
    void showInterstitial();
    View showBanner(Activity activity, RelativeLayout adLayout);
    void hideBanner();
    void hideInterstitial();

}
