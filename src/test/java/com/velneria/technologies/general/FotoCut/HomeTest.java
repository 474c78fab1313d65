/*
 * Checks the home screen under Robolectric: ad grids filled at startup, exit on a second quick
 * back press, the remove-ads state from restored purchases and redeemed offers, and the icons of
 * native ad rows. Each test builds a fresh home activity through startHome. The restore test
 * rebuilds it several times so the restore runs again under different restored feature lists, and
 * reset empties that list after every test so the next one starts with no purchases.
 */
package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.appnext.appnextsdk.API.AppnextAd;
import com.batch.android.Batch;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.velneria.technologies.general.SnowCommon.SnapCommonApplication;
import com.velneria.technologies.general.SnowCommon.adapters.NativeAdapter;
import com.velneria.technologies.general.SnowCommon.client.model.AdsObj;
import com.velneria.technologies.general.SnowCommon.common.FilterItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void reset() {
        // The restored features are set through a static call, so a REMOVEADS entry left here
        // would keep ads off in later tests.
        Batch.Unlock.setRestoredFeatures(Collections.<Feature>emptyList());
    }

    private CamHomeActivity startHome() {
        return Robolectric.buildActivity(CamHomeActivity.class).setup().get();
    }

    @Test
    public void homeComesUpWithGridsFilledFromAdsXml() throws Exception {
        final CamHomeActivity home = startHome();
        // Window focus is given by hand, then the test polls until both grids have adapters.
        home.onWindowFocusChanged(true);
        final GridView top = home.findViewById(R.id.ad_top_grid);
        final GridView hot = home.findViewById(R.id.ad_hot_grid);
        TestPhotos.waitFor(() -> top.getAdapter() != null && hot.getAdapter() != null);
        // ads.xml holds 11 plain entries for the top row and 4 featured ones, of which 2 fill the
        // hot row.
        assertEquals(11, top.getAdapter().getCount());
        assertEquals(2, hot.getAdapter().getCount());
        // The first entry of the top grid is checked by its name from ads.xml.
        assertEquals("Snow Cam", ((AdsObj) top.getAdapter().getItem(0)).getName());
        assertTrue(((AdsObj) hot.getAdapter().getItem(0)).isFeature());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        CamHomeActivity home = startHome();
        Context context = home;
        String hint = context.getString(R.string.clickExit);
        // The first press only shows the clickExit toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // After two seconds the first press no longer counts.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A press after the two seconds counts as a first press again, so the activity keeps
        // running.
        assertFalse(home.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so that setting and later restoring this manager is
        // allowed; checkExit throws, turning the System.exit call of the next quick press into a
        // catchable exception carrying its status.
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
            // Reached only if the press returns without calling System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests in the same JVM run under the earlier manager.
            System.setSecurityManager(before);
        }
        // isFinishing is already true although the exit call threw out of onKeyDown, so the
        // activity is finished before exit is attempted.
        assertTrue(home.isFinishing());
    }

    @Test
    public void restoreTurnsAdsOffOnlyWhenRemoveAdsWasBought() {
        // Starting home runs the restore; with no restored features, remove-ads stays off.
        startHome();
        assertFalse(SnapCommonApplication.instance.isRemoveAds());

        Batch.Unlock.setRestoredFeatures(Arrays.asList(new Feature("REMOVEADS", null)));
        CamHomeActivity home = startHome();
        assertTrue(SnapCommonApplication.instance.isRemoveAds());
        // The state is also stored under removeAd in the settings preferences.
        assertTrue(home.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("removeAd", false));
        // With ads removed, a banner is handed out but not put on screen.
        android.widget.RelativeLayout lay = new android.widget.RelativeLayout(home);
        // showBanner is called directly with an empty layout to see whether it adds a view.
        SnapCommonApplication.instance.getAdHelper().showBanner(home, lay);
        assertEquals(0, lay.getChildCount());

        // A restore without the feature, and an offer without it, turn ads back on.
        Batch.Unlock.setRestoredFeatures(Collections.<Feature>emptyList());
        startHome();
        assertFalse(SnapCommonApplication.instance.isRemoveAds());
        // The offer's feature is REMOVEAD, without the final S, and it still turns ads off.
        Batch.Unlock.redeemOffer(new Offer("PROMO", Arrays.asList(new Feature("REMOVEAD", null))));
        assertTrue(SnapCommonApplication.instance.isRemoveAds());
        // An offer whose only feature is COINS with value 10 turns ads back on, so each redeemed
        // offer sets the flag from its own features.
        Batch.Unlock.redeemOffer(new Offer("PROMO", Arrays.asList(new Feature("COINS", "10"))));
        assertFalse(SnapCommonApplication.instance.isRemoveAds());
        // Runs work that these calls queued on the main looper before the test ends.
        shadowOf(home.getMainLooper()).idle();
    }

    @Test
    public void eachNativeAdRowGetsItsOwnDownloadedImage() throws Exception {
        CamHomeActivity home = startHome();
        FilterItem plain = new FilterItem();
        plain.setPicture(com.velneria.technologies.general.SnowCommon.R.drawable.small_ads);
        ListView list = new ListView(home);
        NativeAdapter adapter = new NativeAdapter(home, list, plain);
        adapter.setpWidth(400);
        adapter.setpHeight(300);
        int[] colors = { Color.RED, Color.BLUE };
        for (int color : colors) {
            Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            image.eraseColor(color);
            String path = TestPhotos.save(image, File.createTempFile("adicon", ".png").getPath());
            // Each ad's icon URL is a file URI to its own temp image, so the adapter downloads it
            // from disk.
            adapter.addItem(new AppnextAd("Ad", "An ad", new File(path).toURI().toString(), "com.example.ad", "1"), null);
        }
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 900);
        // Child 0 is not one of the added ads; ad k is shown in child k, so colors[row - 1] is the
        // colour its icon should have.
        for (int row = 1; row <= colors.length; row++) {
            final ImageView icon = list.getChildAt(row).findViewById(R.id.native_ad_icon_image);
            // Icons load asynchronously; the test waits for a bitmap before reading its centre
            // pixel at (4, 4).
            TestPhotos.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
            assertEquals(colors[row - 1], ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(4, 4));
        }
    }
}
