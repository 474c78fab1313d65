package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeComesUpWithGridsFromAdsXml() throws Exception {
        ActivityController<CamHomeActivity> c = Robolectric.buildActivity(CamHomeActivity.class).setup();
        CamHomeActivity home = c.get();
        home.onWindowFocusChanged(true);
        GridView top = home.findViewById(R.id.ad_top_grid);
        for (int i = 0; i < 100 && top.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(top.getAdapter() != null);
        System.out.println("top " + top.getAdapter().getCount());
    }
}
