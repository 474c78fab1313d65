// Stand-in for the Appodeal network request: no network is reachable, so a request with a
// listener answers "no ad" at once and nothing is fetched.
package com.appodeal.ads.networks;

import android.app.Activity;

public class d {

    public interface a {
        void a(c response, int adCounter, int timeout);
        void a(int adCounter, int timeout);
    }

    public d(Activity activity, a listener, int adCounter, int timeout, String url, String extra,
            boolean load) {
        if (listener != null) {
            listener.a(adCounter, timeout);
        }
    }
}
