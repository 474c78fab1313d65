// Stand-in for the Appodeal MRAID interstitial listener: it reports load and close to the
// Appodeal load reporter.
package com.appodeal.ads.interstitial;

import org.nexage.sourcekit.mraid.MRAIDInterstitial;

public class m implements MRAIDInterstitial.Listener {
    private final s network;
    private final int adCounter;
    private final int timeout;

    public m(s network, int adCounter, int timeout) {
        this.network = network;
        this.adCounter = adCounter;
        this.timeout = timeout;
    }

    @Override
    public void failed(MRAIDInterstitial interstitial) {
        com.appodeal.ads.m.b(adCounter, timeout, network);
    }
}
