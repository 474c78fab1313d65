// Stand-in for a Batch Unlock offer: a reference and the features it unlocks.
package com.batch.android;

import java.util.List;

public class Offer {
    private final String reference;
    private final List<Feature> features;

    public Offer(String reference, List<Feature> features) {
        this.reference = reference;
        this.features = features;
    }

    public String getOfferReference() {
        return reference;
    }

    public List<Feature> getFeatures() {
        return features;
    }
}
