// Stand-in for the Batch ad error codes.
package com.batch.android;

public enum BatchAdsError {
    NO_AD
}
