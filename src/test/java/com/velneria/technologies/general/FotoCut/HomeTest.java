package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.GridView;

import com.batch.android.Batch;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void reset() {
        Batch.Unlock.setRestoredFeatures(Collections.<Feature>emptyList());
    }

    private CamHomeActivity startHome() {
        return Robolectric.buildActivity(CamHomeActivity.class).setup().get();
    }

    @Test
    public void homeComesUpWithGridsFilledFromAdsXml() throws Exception {
        final CamHomeActivity home = startHome();
        home.onWindowFocusChanged(true);
        final GridView top = home.findViewById(R.id.ad_top_grid);
        final GridView hot = home.findViewById(R.id.ad_hot_grid);
        TestPhotos.waitFor(() -> top.getAdapter() != null && hot.getAdapter() != null);
        // ads.xml holds 11 plain entries for the top row and 4 featured ones, of which 2 fill the
        // hot row.
        assertEquals(11, top.getAdapter().getCount());
        assertEquals(2, hot.getAdapter().getCount());
        assertEquals("Snow Cam", ((AdsObj) top.getAdapter().getItem(0)).getName());
        assertTrue(((AdsObj) hot.getAdapter().getItem(0)).isFeature());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        CamHomeActivity home = startHome();
        Context context = home;
        String hint = context.getString(R.string.clickExit);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // After two seconds the first press no longer counts.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());

        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(home.isFinishing());
    }

    @Test
    public void restoreTurnsAdsOffOnlyWhenRemoveAdsWasBought() {
        startHome();
        assertFalse(SnapCommonApplication.instance.isRemoveAds());

        Batch.Unlock.setRestoredFeatures(Arrays.asList(new Feature("REMOVEADS", null)));
        CamHomeActivity home = startHome();
        assertTrue(SnapCommonApplication.instance.isRemoveAds());
        assertTrue(home.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("removeAd", false));
        // With ads removed, a banner is handed out but not put on screen.
        android.widget.RelativeLayout lay = new android.widget.RelativeLayout(home);
        SnapCommonApplication.instance.getAdHelper().showBanner(home, lay);
        assertEquals(0, lay.getChildCount());

        // A restore without the feature, and an offer without it, turn ads back on.
        Batch.Unlock.setRestoredFeatures(Collections.<Feature>emptyList());
        startHome();
        assertFalse(SnapCommonApplication.instance.isRemoveAds());
        Batch.Unlock.redeemOffer(new Offer("PROMO", Arrays.asList(new Feature("REMOVEAD", null))));
        assertTrue(SnapCommonApplication.instance.isRemoveAds());
        Batch.Unlock.redeemOffer(new Offer("PROMO", Arrays.asList(new Feature("COINS", "10"))));
        assertFalse(SnapCommonApplication.instance.isRemoveAds());
        shadowOf(home.getMainLooper()).idle();
    }
}
