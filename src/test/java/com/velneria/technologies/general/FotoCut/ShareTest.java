/*
 * Tests the share screen: effects on the result, saving on the way home, the share chooser and its
 * save-to-gallery entry, and pasting an erase result back into the whole photo. open runs the
 * compose flow of ProcessTest, clicks next and starts the share screen with the intent compose
 * produced, so those tests begin from the red block on blue_1. sharedPath reads the file that the
 * chooser's first entry would save, so a test can check what would be sent without leaving the
 * screen.
 */
package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.velneria.technologies.general.SnowCommon.SaveToGalleryActivity;
import com.velneria.technologies.general.SnowCommon.adapters.EffectGridAdapter;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        // Focus is given by hand; callers then wait for the effect grid's adapter.
        share.onWindowFocusChanged(true);
        return share;
    }

    @Test
    public void blurThenHomeSavesABlurredBackgroundAndASharpSubject() throws Exception {
        PhotoShareActivity share = open();
        final GridView effects = share.findViewById(R.id.effect_grid);
        TestPhotos.waitFor(() -> effects.getAdapter() != null);
        // A cut-out result lists nine effects.
        assertEquals(9, effects.getAdapter().getCount());
        // Blur is the sixth effect of a cut-out's list.
        effects.performItemClick(null, 5, 5);
        // Effects show the loading view while they work; once it is hidden the blurred image is in
        // place.
        TestPhotos.waitFor(() -> share.findViewById(R.id.process_loading).getVisibility() != android.view.View.VISIBLE);

        share.findViewById(R.id.result_home).performClick();
        // Runs the saving and finishing posted by the click before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(share.isFinishing());
        assertEquals(1, shadowOf(share).getResultCode());
        // The result folder holds exactly one file, so the blurred result is saved once, under an
        // IMG_RESULT_ number.
        File[] saved = new File(CameraHelper.getInternalResultFolderPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("IMG_RESULT_\\d+\\.jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved[0].getPath());
        int w = result.getWidth();
        // The block's left edge sits at x 60 of 360, scaled to the saved width; y at the middle is
        // inside the block's rows 120 to 240.
        int edge = w * 60 / 360;
        int y = w / 2;
        // Inside the subject's edge stays red; just outside it red has been blurred in.
        assertTrue(TestPhotos.near(result.getPixel(edge + 3, y), TestPhotos.OBJECT));
        // Three pixels outside the edge the colour is neither red nor blue_1, so red was blurred
        // into the background while the subject stayed sharp.
        assertFalse(TestPhotos.near(result.getPixel(edge - 3, y), TestPhotos.OBJECT));
        assertFalse(TestPhotos.near(result.getPixel(edge - 3, y), share.getResources().getColor(R.color.blue_1)));
    }

    /** The picture that the "save to gallery" entry of the share chooser would copy. */
    private static String sharedPath(PhotoShareActivity share) {
        share.findViewById(R.id.edit_next1).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser's first initial intent is the save entry, and its resultPath extra names the
        // file being shared.
        return ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getStringExtra("resultPath");
    }

    @Test
    public void effectsApplyOneAtATimeAndShareSendsTheResult() throws Exception {
        PhotoShareActivity share = open();
        final GridView effects = share.findViewById(R.id.effect_grid);
        TestPhotos.waitFor(() -> effects.getAdapter() != null);
        // Gray is the fourth effect; a tap on Blur while it works is not taken.
        effects.performItemClick(null, 3, 3);
        // Tapped at once while gray still works; the selected item staying at 3 shows the blur tap
        // was dropped.
        effects.performItemClick(null, 5, 5);
        TestPhotos.waitFor(() -> share.findViewById(R.id.process_loading).getVisibility() != View.VISIBLE);
        assertEquals(3, ((EffectGridAdapter) effects.getAdapter()).getSelectedItem());

        int shared = BitmapFactory.decodeFile(sharedPath(share)).getPixel(5, 5);
        // Gray leaves the colour channels about equal, so red and blue within 8 of each other show
        // that the shared file got the gray effect.
        assertTrue(Math.abs(Color.red(shared) - Color.blue(shared)) < 8);
    }

    @Test
    public void sharingAPictureFromTheCollectionSendsThatPicture() throws Exception {
        Robolectric.buildActivity(CamHomeActivity.class).setup();
        String path = TestPhotos.save(TestPhotos.objectOnBackground(60, 60),
                CameraHelper.getInternalResultFolderPath() + "/IMG_RESULT_5.jpg");
        Intent intent = new Intent().putExtra("imagePath", path).putExtra("isErase", false)
                .putExtra("fromCollection", true);
        PhotoShareActivity share = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
        // Equal byte length is taken to mean the collection picture itself is the one shared.
        assertEquals(new File(path).length(), new File(sharedPath(share)).length());
    }

    @Test
    public void originalSizeTogglePastesTheResultBackIntoTheWholePhoto() throws Exception {
        Robolectric.buildActivity(CamHomeActivity.class).setup();
        // An erase result of the middle 200 x 200 square of a 300 x 200 photo.
        RuntimeCache.srcCropImagePath = TestPhotos.save(TestPhotos.objectOnBackground(300, 200),
                RuntimeCache.getCurrentInternalImageFolder() + "/original.jpg");
        RuntimeCache.currentCropData = new RuntimeCache.CropData(new Rect(50, 0, 250, 200), 300, 200);
        Bitmap result = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Solid green, so after the paste the middle of the whole photo should show green.
        result.eraseColor(Color.GREEN);
        String path = TestPhotos.save(result, RuntimeCache.getCurrentInternalImageFolder() + "/IMG_RESULT_0.jpg");
        Intent intent = new Intent().putExtra("imagePath", path).putExtra("isErase", true);
        PhotoShareActivity share = Robolectric.buildActivity(PhotoShareActivity.class, intent).setup().get();
        TextView original = share.findViewById(R.id.copy_back);
        View image = share.findViewById(R.id.share_image);
        // An offscreen bitmap the size of the image view, for drawing what the view shows.
        Bitmap screen = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        // The original-size toggle is visible for an erase result with crop data set.
        assertEquals(View.VISIBLE, original.getVisibility());

        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
        // An exception on the paste's worker thread would not fail the test by itself; this
        // handler collects it for the assertion after the block.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            original.performClick();
            // A second tap while the paste works is not taken.
            original.performClick();
            // The paste is done off the main thread; until the main thread shows it, the screen
            // still draws the cropped result.
            Thread.sleep(1500);
            image.draw(new Canvas(screen));
            TestPhotos.waitFor(() -> share.findViewById(R.id.process_loading).getVisibility() != View.VISIBLE);
        } finally {
            // Restored in finally so other tests keep the earlier crash handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
        // Once the paste is done, the toggle reads cropsize, the way back to the cropped result.
        assertEquals(share.getString(R.string.cropsize), original.getText().toString());
        // The whole 3:2 photo is shown, with bands above and below it.
        screen.eraseColor(Color.TRANSPARENT);
        // The bitmap was just cleared, so a transparent pixel at y 2 means the view drew nothing
        // there.
        image.draw(new Canvas(screen));
        assertEquals(0, Color.alpha(screen.getPixel(screen.getWidth() / 2, 2)));
        // The centre of the whole photo is the pasted green square.
        assertTrue(TestPhotos.near(screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2), Color.GREEN));
    }

    @Test
    public void shareOffersSaveToGalleryWhichCopiesTheFile() throws Exception {
        PhotoShareActivity share = open();
        share.findViewById(R.id.edit_next1).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The first initial intent is a labelled intent aimed at the app's own save activity.
        LabeledIntent save = (LabeledIntent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(SaveToGalleryActivity.class.getName(), save.getComponent().getClassName());
        String shared = save.getStringExtra("resultPath");
        assertTrue(new File(shared).exists());

        // Started with that same intent, it copies the file into the app media folder under the
        // same name and then finishes.
        SaveToGalleryActivity gallery = Robolectric.buildActivity(SaveToGalleryActivity.class, save).setup().get();
        File copy = new File(CameraHelper.getAppMediaDir(), new File(shared).getName());
        TestPhotos.waitFor(gallery::isFinishing);
        assertTrue(copy.exists());
        assertEquals(new File(shared).length(), copy.length());
        // The first broadcast sent after the copy is a media scanner request.
        Intent scan = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }
}
