package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.GridView;

import com.velneria.technologies.general.SnowCommon.SaveToGalleryActivity;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Composes the red block on a pure colour and opens the share screen with the result. */
    static PhotoShareActivity open() throws Exception {
        ProcessActivity compose = ProcessTest.open();
        ProcessTest.pickPureColor(compose);
        compose.findViewById(R.id.process_next).performClick();
        TestPhotos.waitFor(() -> shadowOf(compose).peekNextStartedActivity() != null);
        Intent intent = shadowOf(compose).getNextStartedActivity();
        PhotoShareActivity share = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
        share.onWindowFocusChanged(true);
        return share;
    }

    @Test
    public void blurThenHomeSavesABlurredBackgroundAndASharpSubject() throws Exception {
        PhotoShareActivity share = open();
        final GridView effects = share.findViewById(R.id.effect_grid);
        TestPhotos.waitFor(() -> effects.getAdapter() != null);
        assertEquals(9, effects.getAdapter().getCount());
        // Blur is the sixth effect of a cut-out's list.
        effects.performItemClick(null, 5, 5);
        TestPhotos.waitFor(() -> share.findViewById(R.id.process_loading).getVisibility() != android.view.View.VISIBLE);

        share.findViewById(R.id.result_home).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(share.isFinishing());
        assertEquals(1, shadowOf(share).getResultCode());
        File[] saved = new File(CameraHelper.getInternalResultFolderPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("IMG_RESULT_\\d+\\.jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        int w = result.getWidth();
        int edge = w * 60 / 360;
        int y = w / 2;
        // Inside the subject's edge stays red; just outside it red has been blurred in.
        assertTrue(TestPhotos.near(result.getPixel(edge + 3, y), TestPhotos.OBJECT));
        assertFalse(TestPhotos.near(result.getPixel(edge - 3, y), TestPhotos.OBJECT));
        assertFalse(TestPhotos.near(result.getPixel(edge - 3, y), share.getResources().getColor(R.color.blue_1)));
    }

    @Test
    public void shareOffersSaveToGalleryWhichCopiesTheFile() throws Exception {
        PhotoShareActivity share = open();
        share.findViewById(R.id.edit_next1).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        LabeledIntent save = (LabeledIntent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(SaveToGalleryActivity.class.getName(), save.getComponent().getClassName());
        String shared = save.getStringExtra("resultPath");
        assertTrue(new File(shared).exists());

        SaveToGalleryActivity gallery = Robolectric.buildActivity(SaveToGalleryActivity.class, save).setup().get();
        File copy = new File(CameraHelper.getAppMediaDir(), new File(shared).getName());
        TestPhotos.waitFor(gallery::isFinishing);
        assertTrue(copy.exists());
        assertEquals(new File(shared).length(), copy.length());
        Intent scan = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }
}
