// Stand-in for the Batch Unlock failure reasons.
package com.batch.android;

public enum FailReason {
    NETWORK_ERROR
}
