/*
 * Drives the erase flow through Robolectric. erase() marks the subject on the cut-out screen,
 * presses erase, checks which screen was started and builds it. shown() reads back the bitmap the
 * screen displays. The tests check the inpainted result, the manual fill by dragging, saving and
 * opening the share screen, staying put when there is nothing to save, and leaving without a
 * recycled bitmap to draw.
 */
package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velneria.technologies.general.FotoCut.view.ui.AdvanceImageViewGroup;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EraseTest {

    /** Marks the red square on the cut-out screen, erases it and opens the erase screen. */
    static EraseProcessActivity erase() throws Exception {
        GrabCutActivity cut = GrabCutTest.open("photo.jpg");
        GrabCutTest.markSubject(cut);
        cut.findViewById(R.id.perform_erase).performClick();
        // The next screen starts only after the erase work finishes, so the test polls for it.
        TestPhotos.waitFor(() -> shadowOf(cut).peekNextStartedActivity() != null);
        Intent intent = shadowOf(cut).getNextStartedActivity();
        assertEquals(EraseProcessActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EraseProcessActivity.class, intent).setup().get();
    }

    static Bitmap shown(EraseProcessActivity screen) {
        // Reads the bitmap shown in process_image. This assumes a BitmapDrawable is set.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.process_image)).getDrawable()).getBitmap();
    }

    @Test
    public void inpaintingRemovesTheSubject() throws Exception {
        EraseProcessActivity screen = erase();
        Bitmap result = shown(screen);
        // The result is 360 px wide.
        assertEquals(360, result.getWidth());
        // Checks the centre and points 56 px left and 56 px below it, where the subject was. Each
        // must now match the background and not the object.
        for (int[] p : new int[][] { { 180, 180 }, { 124, 180 }, { 180, 236 } }) {
            int color = result.getPixel(p[0], p[1]);
            assertFalse(TestPhotos.near(color, TestPhotos.OBJECT));
            assertTrue(TestPhotos.near(color, TestPhotos.BACKGROUND));
        }
        // A corner far from the subject stays background.
        assertTrue(TestPhotos.near(result.getPixel(20, 20), TestPhotos.BACKGROUND));
    }

    @Test
    public void manualFillPutsTheMovedPictureIntoTheHole() throws Exception {
        final EraseProcessActivity screen = erase();
        final AdvanceImageViewGroup group = screen.findViewById(R.id.advance_image_group);
        // button_mannul switches to manual fill. The view group appears later, so the test polls.
        screen.findViewById(R.id.button_mannul).performClick();
        TestPhotos.waitFor(() -> group.getVisibility() == View.VISIBLE);
        // The fill is the inpainted photo; moving it right by a third puts blue into the hole.
        long t = SystemClock.uptimeMillis();
        float y = group.getHeight() / 2f;
        // One finger goes down near the left edge, moves right by a third of the group's width,
        // and lifts there.
        group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 10 + group.getWidth() / 3f, y, 0));
        group.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, 10 + group.getWidth() / 3f, y, 0));
        final View loading = screen.findViewById(R.id.process_loading);
        // The fill is applied once the loading view and the group are both hidden again.
        TestPhotos.waitFor(() -> loading.getVisibility() != View.VISIBLE && group.getVisibility() != View.VISIBLE);
        Bitmap result = shown(screen);
        assertTrue(TestPhotos.near(result.getPixel(180, 180), TestPhotos.BACKGROUND));
    }

    @Test
    public void nextSavesTheResultAndOpensTheShareScreen() throws Exception {
        EraseProcessActivity screen = erase();
        screen.findViewById(R.id.process_next).performClick();
        TestPhotos.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen is told that the picture came from erasing.
        assertTrue(share.getBooleanExtra("isErase", false));
        String path = share.getStringExtra("imagePath");
        // The first saved result in the current folder is named IMG_RESULT_0.jpg.
        assertEquals(new File(RuntimeCache.getCurrentInternalImageFolder(), "IMG_RESULT_0.jpg").getPath(), path);
        // The saved file itself, not just the screen, has background where the subject was.
        assertTrue(TestPhotos.near(BitmapFactory.decodeFile(path).getPixel(180, 180), TestPhotos.BACKGROUND));
    }

    @Test
    public void nextWithTheBackgroundClearedStaysOnTheScreen() throws Exception {
        EraseProcessActivity screen = erase();
        View next = screen.findViewById(R.id.process_next);
        // In manual mode, with the background cleared, there is nothing to save.
        AdvanceImageViewGroup group = screen.findViewById(R.id.advance_image_group);
        screen.findViewById(R.id.button_mannul).performClick();
        TestPhotos.waitFor(() -> group.getVisibility() == View.VISIBLE);
        screen.backgroundClick(2);
        next.performClick();
        // Runs anything the click posted before checking that nothing was started and that next
        // stays enabled.
        ShadowLooper.idleMainLooper();
        assertTrue(next.isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void leavingTheScreenLeavesNoRecycledBitmapToDraw() throws Exception {
        EraseProcessActivity screen = erase();
        ImageView image = screen.findViewById(R.id.process_image);
        // Back finishes the screen.
        screen.findViewById(R.id.process_back).performClick();
        assertTrue(screen.isFinishing());
        // The exit animation still draws the screen.
        image.draw(new Canvas(Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888)));
    }
}
