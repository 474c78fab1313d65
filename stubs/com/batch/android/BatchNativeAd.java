// Stand-in for a Batch native ad. It never loads (see Batch.Ads), so it has no title or icon.
package com.batch.android;

import android.view.View;

public class BatchNativeAd {
    private final String placement;
    private View view;

    public BatchNativeAd(String placement) {
        this.placement = placement;
    }

    public String getTitle() {
        return null;
    }

    public String getIconPath() {
        return null;
    }

    public void registerView(View v) {
        view = v;
    }

    public void unregisterView() {
        view = null;
    }

    public void performClickAction() {
    }
}
