// Stand-in for the Appodeal activity that hosts an interstitial.
package com.appodeal.ads;

import android.app.Activity;

public class InterstitialActivity extends Activity {
}
