// Stand-in for the Appodeal click tracker: it only logs.
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class p {
    public static void a(Activity activity, k network, int adCounter) {
        Log.i("Appodeal", "click " + network.a() + " #" + adCounter);
    }
}
