// Stand-in for the Appodeal video callback interface.
package com.appodeal.ads;

public interface VideoCallbacks {
    void onVideoLoaded();
    void onVideoFailedToLoad();
    void onVideoShown();
    void onVideoFinished();
    void onVideoClosed();
}
