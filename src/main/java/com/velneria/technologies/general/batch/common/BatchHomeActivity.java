/*
 * Base home screen that ties Batch's lifecycle and unlock features to the app's remove-ads
 * setting. Each lifecycle callback forwards to Batch, and onStart registers this activity as the
 * unlock listener before starting Batch and restoring past unlocks. Both the restore result and
 * any automatically redeemed offer are scanned for a remove-ads feature reference. When one is
 * found, ads are hidden and the setting is turned on; when a successful restore or an offer has
 * none, the setting is set false. A matching offer reference also posts a congratulation dialog,
 * and removeNativeAd trims trailing native entries from the inherited ad list.
 */
package com.velneria.technologies.general.batch.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.batch.android.Batch;
import com.batch.android.BatchRestoreListener;
import com.batch.android.BatchUnlockListener;
import com.batch.android.FailReason;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.velneria.technologies.general.SnowCommon.HomeActivity;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;

import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public abstract class BatchHomeActivity extends HomeActivity implements BatchUnlockListener {

    private static final String LOG_TAG = "Batch";

    /**
     * Let's have some constants to make code easier to read
     */
    private static final List<String> featureReference_RemoveAds = Arrays.asList(new String[]{ "REMOVEAD", "REMOVEADS" });
    private static final List<String> resourceReference_Coin = Arrays.asList("COIN","COINS","GOLD","GOLDS");
    private static final List<String> resourceReference_Diamond = Arrays.asList("DIAMOND","DIAMONDS","GEM","GEMS");
    AlertDialog myDialog;

    @Override
    protected void onStart() {
        super.onStart();

        // Registers this activity to receive redeemed offers in onRedeemAutomaticOffer.
        Batch.Unlock.setUnlockListener(BatchHomeActivity.this);
        Batch.onStart(BatchHomeActivity.this);
        // Restore previously unlocked features at start
        Batch.Unlock.restore(new BatchRestoreListener() {

            @Override
            public void onRestoreSucceed(List<Feature> restoredFeatures) {

                //Check if the user purchased the "Remove Ads" feature
                boolean isRemoveAds = false;
                if (!restoredFeatures.isEmpty()) {
                    for (Feature feature : restoredFeatures) {
                        // Stops at the first remove-ads feature, because one match is enough.
                        if (featureReference_RemoveAds.contains(feature.getReference())) {
                            isRemoveAds = true;
                            break;
                        }
                    }
                    Log.w(LOG_TAG, "Restore success");
                } else {
                    Log.w(LOG_TAG, "Restore success, but features list is empty");
                }

                // Update ad status
                if(isRemoveAds) {
                    // Hides through the application's ad helper, whereas the offer path below
                    // calls the Appodeal singleton directly.
                    SnapCommonApplication.instance.getAdHelper().hideBanner();
                    SnapCommonApplication.instance.getAdHelper().hideInterstitial();
                }

                // Turns the setting on only when it is off, so the log runs once; with no match it
                // is set false, so a successful restore without the feature clears an earlier
                // removal.
                if(isRemoveAds) {
                    if(!SnapCommonApplication.instance.isRemoveAds()) {
                        SnapCommonApplication.instance.setRemoveAds(true);
                        Log.d(LOG_TAG, "remove ads");
                    }
                } else {
                    SnapCommonApplication.instance.setRemoveAds(isRemoveAds);
                }
            }

            @Override
        	public void onRestoreFailed(FailReason reason) {
                // On failure the remove-ads setting is left as it was.
                Log.w(LOG_TAG, "Restore failed: " + reason);
            }

        });

    }

    @Override
    public void onStop() {
        //Notify Batch
        Batch.onStop(BatchHomeActivity.this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        //Notify Batch
        Batch.onDestroy(BatchHomeActivity.this);

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        //Notify Batch
        Batch.onNewIntent(this, intent);

        super.onNewIntent(intent);
    }

    @Override
    public void onRedeemAutomaticOffer(Offer offer) {

        boolean isRemoveAds = false;
        String reference = offer.getOfferReference();
        for (Feature feature : offer.getFeatures()) {
            String reference2 = feature.getReference();
            feature.getValue();
            if (featureReference_RemoveAds.contains(reference2)) {
                Log.w(LOG_TAG, " --remove ads-- ");
                isRemoveAds = true;
                break;
            }
        }

        // Update Appodeal status
        if(isRemoveAds) {
            AppodealHelper.getInstance().hideBanner();
            AppodealHelper.getInstance().hideInterstitial();
        }

        if(isRemoveAds) {
            if(!SnapCommonApplication.instance.isRemoveAds()) {
                SnapCommonApplication.instance.setRemoveAds(true);
                Log.d(LOG_TAG, "remove ads");

                // The dialog appears only on the first switch to ad-free, and only when the offer
                // reference equals this literal, ignoring case.
                if(reference.equalsIgnoreCase("APPGRATIS")) {
                    showAppgraitsDialog();
                }
            }
        } else {
            SnapCommonApplication.instance.setRemoveAds(isRemoveAds);
        }

        Log.w(LOG_TAG, String.format("Automatically [%1$s]", reference));
    }

    public void showAppgraitsDialog() {
        // Runs on homeHandler's thread; the dialog is kept in myDialog so the OK listener can
        // dismiss it.
        homeHandler.post(new Runnable() {

            @Override
            public void run() {

                String msg = "Congrats! You've unlocked the ad-free version thanks to AppGratis";
                myDialog = new AlertDialog.Builder(BatchHomeActivity.this).create();
                // Shown first so the AlertDialog installs its own layout, which the custom layout
                // then replaces; content set before show would be overwritten.
                myDialog.show();
                myDialog.getWindow().setContentView(R.layout.alert_dialog);
                TextView text = (TextView) myDialog.getWindow().findViewById(R.id.alert_text);
                text.setText(msg);
                myDialog.getWindow().findViewById(R.id.alert_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
            }
        });
    }

    public void removeNativeAd() {
        boolean isChanged = false;
        // Walks from the end, removing entries while they are AppNext ads and stopping at the
        // first that is not: [X, A1, A2] becomes [X], while [A1, X] is unchanged; an empty list
        // does nothing.
        while(bigAdsObjList.size()>0) {
            AdsObj adsObj = bigAdsObjList.get(bigAdsObjList.size()-1);
            if (adsObj.isAppNextAds()) {
                bigAdsObjList.remove(adsObj);
                isChanged = true;
            } else {
                break;
            }
        }
        // The adapter is refreshed only when at least one entry was removed.
        if (isChanged)
            bigAdsAdapter.notifyDataSetChanged();
    }

}
