// Stand-in for the Flurry analytics agent: sessions are only logged, nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Empty here, unlike Flurry's own init.
     */
    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
        if (logEnabled) {
            Log.i("Flurry", "session start");
        }
    }

    public static void onEndSession(Context context) {
        if (logEnabled) {
            Log.i("Flurry", "session end");
        }
    }
}
