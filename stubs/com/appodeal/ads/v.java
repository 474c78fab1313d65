// Stand-in for the Appodeal activity helper: nothing to prepare without an ad.
package com.appodeal.ads;

import android.app.Activity;

public class v {
    public static void a(Activity activity) {
    }
}
