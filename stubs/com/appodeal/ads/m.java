// Stand-in for the Appodeal interstitial load reporter: a shows, b fails; both only log.
package com.appodeal.ads;

import android.util.Log;

public class m {
    public static void a(int adCounter, k network) {
        Log.i("Appodeal", "shown " + network.a() + " #" + adCounter);
    }

    public static void b(int adCounter, int timeout, k network) {
        Log.i("Appodeal", "no ad from " + network.a() + " #" + adCounter);
    }
}
