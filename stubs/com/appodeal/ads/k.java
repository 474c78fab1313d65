// Stand-in for the Appodeal base class of an interstitial network adapter (obfuscated name kept,
// since interstitial/s.java extends it).
package com.appodeal.ads;

import android.app.Activity;

import org.json.JSONException;

public abstract class k {
    public abstract String a();
    public abstract void a(Activity activity, int adCounter);
    public abstract void b(Activity activity, int adCounter);
    public abstract void a(Activity activity, int adCounter, int timeout) throws JSONException;
    public abstract void a(InterstitialActivity activity, int adCounter);
    public abstract int g();
    public abstract String[] b();
    public abstract String[] c();
    public abstract void c(Activity activity, int adCounter);
    public abstract InterstitialActivity e();
    public abstract void f();
}
