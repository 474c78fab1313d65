// Stand-in for the nexage MRAID interstitial: there is no web view to render the markup, so it
// tells its listener that the ad failed and shows nothing.
package org.nexage.sourcekit.mraid;

import android.app.Activity;
import android.content.Context;

public class MRAIDInterstitial {

    public interface Listener {
        void failed(MRAIDInterstitial interstitial);
    }

    private final Listener listener;

    public MRAIDInterstitial(Context context, String baseUrl, String data, String[] features,
            int width, int height, Listener listener, Listener nativeListener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (listener != null) {
            listener.failed(this);
        }
    }
}
