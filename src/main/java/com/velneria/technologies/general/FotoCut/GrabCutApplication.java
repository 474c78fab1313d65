/*
 * Sets up the app at process start. It starts the analytics and ad SDKs, makes sure the result
 * cover and GIF folders exist and installs a 5 MiB HTTP response cache. It then decides from the
 * stored "lasttime" preference whether the ad files need a refresh; the refresh check and the
 * first-run ad download each run on their own thread. It also supplies the app folder name, the
 * maximum picture size and a lazily created ad helper.
 */
package com.velneria.technologies.general.FotoCut;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.util.Log;

import com.batch.android.Batch;
import com.batch.android.Config;
import com.flurry.android.FlurryAgent;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.common.util.AdsUtil;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.common.util.IAdHelper;
import com.velneria.technologies.general.batch.common.AppodealHelper;

import java.io.File;
import java.io.IOException;

public class GrabCutApplication extends SnapCommonApplication {


    public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * Returned by getMaxPicSize as the largest picture size.
     */
    public static int MAX_SIZE = 720;

    private boolean internalVersion = true;

    private String appodealAppKey = "YOUR_APPODEAL_APP_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
        Batch.Ads.setAutoLoad(false);
        // 检查路径
        String coverPath = CameraHelper.getResultCoverDir();
        String gifPath = CameraHelper.getResultGifDir();
        File file = new File(coverPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File gifFolder = new File(gifPath);
        if (!gifFolder.exists()) {
            gifFolder.mkdirs();
        }
        // The response cache is installed only on ICE_CREAM_SANDWICH and later; a failure is
        // logged and startup goes on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                File httpCacheDir = new File(
                        getApplicationContext().getCacheDir(), "http");
                long httpCacheSize = 5 * 1024 * 1024; // 5 MiB
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (IOException e) {
                Log.i("Error", "OVER ICS: HTTP response cache failed:" + e);
            }
        }
        // A refresh is due when no time is stored, the stored time is 0, or more than 24 hours
        // (86,400,000 ms) have passed; a missing key also marks the first run.
        if (preferences.contains("lasttime")) {
            long last = preferences.getLong("lasttime", 0);
            long value = System.currentTimeMillis() - last;
            if (last == 0L || value > 24 * 3600 * 1000 ) {
                needDelete = true;
            }
        } else {
            needDelete = true;
            isFirst = true;
        }
        // The timestamp is written only after checkAdsFileExists returns and only when a refresh
        // was due, so the 24-hour window counts from the last refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdsUtil.checkAdsFileExists(needDelete, isFirst, getApplicationContext());
                if (needDelete) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("lasttime", System.currentTimeMillis());
                    editor.commit();
                }
            }
        }).start();

        // If first time using the app, download the ads.
        if (isFirst) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdsUtil.downloadAdsForFirstInit();
                }
            }).start();
        }
    }
    /**
     * Set in onCreate before the threads that read them are started.
     */
    boolean needDelete = false;
    boolean isFirst = false;
    boolean islogin = false;

    public boolean isInternalVersion() {
        return internalVersion;
    }

    @Override
    public String getAppFolderName() {
        return "GrabCut";
    }

    @Override
    public int getMaxPicSize() {
        return MAX_SIZE;
    }


    /**
     * Created on the first call and reused afterwards.
     */
    @Override
    public IAdHelper getAdHelper() {
        if (adHelper == null) {
            adHelper = AppodealHelper.getInstance();
        }
        return adHelper;
    }


    @Override
    public IAdHelper initAdHelper(Activity activity) {
        // The same key is passed for both key arguments.
        getAdHelper().init(appodealAppKey, appodealAppKey, activity);
        return getAdHelper();
    }
}
