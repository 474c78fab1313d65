// Stand-in for the Batch Unlock restore listener.
package com.batch.android;

import java.util.List;

public interface BatchRestoreListener {
    void onRestoreSucceed(List<Feature> features);
    void onRestoreFailed(FailReason reason);
}
