/*
 * Requests one native ad from the Batch SDK and, once it is ready, sends it to the caller's
 * Handler as a one-element list under message code 11. When ads are removed, nothing is requested.
 * A failed load is only printed. In both of those cases the handler gets no message.
 */
package com.velneria.technologies.general.FotoCut.util;

import android.os.Handler;
import android.os.Message;

import com.batch.android.Batch;
import com.batch.android.BatchAdsError;
import com.batch.android.BatchNativeAd;
import com.batch.android.BatchNativeAdListener;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;

import java.util.ArrayList;
import java.util.List;

public class BatchAdUtil {
    public void loadSingleNativeAd(final Handler handler){
        final BatchNativeAd nativeAd = new BatchNativeAd("DEFAULT");
        // Skipping the request here means a caller must not block waiting for message 11.
        if(!SnapCommonApplication.instance.isRemoveAds()) {
            Batch.Ads.loadNativeAd(nativeAd, new BatchNativeAdListener() {
                @Override
                public void onFailToLoadNativeAd(BatchNativeAd batchNativeAd, BatchAdsError batchAdsError) {
                    System.out.println("-----onFailToLoadNativeAd:"+batchAdsError.toString());
                }

                @Override
                public void onAdReady(BatchNativeAd batchNativeAd) {
                    // The ad is wrapped in a list so the receiver reads msg.obj as a List of ads.
                    List<BatchNativeAd> listnativeAD = new ArrayList<BatchNativeAd>();
                    listnativeAD.add(batchNativeAd);
                    Message msg = new Message();
                    msg.what = 11;
                    msg.obj = listnativeAD;
                    handler.sendMessage(msg);
                }
            });
        }
    }
}
