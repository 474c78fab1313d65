// Stand-in for the Appodeal banner view: an empty view that shows no ad.
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

public class BannerView extends View {
    public BannerView(Context context) {
        super(context);
    }
}
