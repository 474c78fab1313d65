/*
 * Drives the cut-out screen under Robolectric with touch strokes and button clicks. Each test
 * builds the home screen, saves a synthetic photo with a red square into a new internal image
 * folder, and opens the cut-out screen on it through open. stroke sends one finger gesture across
 * the canvas, and markSubject uses it on the square. After every action the tests poll isBusy
 * until the screen's work has finished, and only then assert on files, intents and canvas state.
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
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velneria.technologies.general.FotoCut.view.ui.MaskCanvas;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GrabCutTest {

    /** Opens the cut-out screen, from the home screen, on a 360 x 360 photo with a red square. */
    static GrabCutActivity open(String name) throws Exception {
        // Only built for its side effects; the returned controller is not kept, and the cache
        // folder below is set up after it.
        Robolectric.buildActivity(CamHomeActivity.class).setup();
        // The photo goes into the folder this call makes current, and the cut-out's output name
        // follows the file name given here: the first test expects photo.jpg to come out as
        // photo_grab.png.
        RuntimeCache.newInternalImageFolder();
        String path = TestPhotos.save(TestPhotos.objectOnBackground(360, 360),
                RuntimeCache.getCurrentInternalImageFolder() + File.separator + name);
        Intent intent = new Intent().putExtra("imagePath", path);
        final GrabCutActivity screen = Robolectric.buildActivity(GrabCutActivity.class, intent).setup().get();
        // setup() can return while the screen is still loading the photo, so this polls until
        // isBusy is false and later strokes reach a ready canvas.
        TestPhotos.waitFor(() -> !screen.isBusy());
        return screen;
    }

    /** Draws a line across the middle of the canvas, from left to right of the given fractions. */
    static void stroke(GrabCutActivity screen, float from, float to) throws Exception {
        MaskCanvas canvas = screen.findViewById(R.id.maskCanvas_1);
        // The line runs along the vertical middle; with from 0.4 and to 0.6 on a canvas 1000
        // pixels wide it spans x 400 to 600.
        float y = canvas.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, canvas.getWidth() * from, y, 0));
        // Ten MOVE events at equal steps: step i sits at from + (to - from) * i / 10, so i = 10
        // lands on to, where the UP event is sent. Event times rise by one millisecond each, which
        // keeps the gesture in order.
        for (int i = 1; i <= 10; i++) {
            float x = canvas.getWidth() * (from + (to - from) * i / 10);
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, canvas.getWidth() * to, y, 0));
        // Lifting the finger can start work on the screen, hence the wait before the caller
        // asserts.
        TestPhotos.waitFor(() -> !screen.isBusy());
    }

    /** Marks the red square as the subject with one GrabCut stroke. */
    static void markSubject(GrabCutActivity screen) throws Exception {
        // From 0.4 to 0.6 of the width crosses the centre, where the first test finds the red
        // square, so the stroke lies only on the subject.
        stroke(screen, 0.4f, 0.6f);
    }

    @Test
    public void strokeThenNextWritesTheCutOutAndOpensCompose() throws Exception {
        GrabCutActivity screen = open("photo.jpg");
        markSubject(screen);
        screen.findViewById(R.id.perfrom_cut).performClick();
        // Saving runs off the click; peek leaves the intent queued, so getNextStartedActivity
        // below still returns it.
        TestPhotos.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("imagePath");
        assertEquals(new File(CameraHelper.getInternalGrabFolderPath(), "photo_grab.png").getPath(), path);
        // The preview is as tall as the screen is wide; the ratios scale the photo to it.
        assertEquals(RuntimeCache.getScreenW() / 360f, next.getFloatExtra("xRatio", 0), 1e-4f);
        Bitmap cut = BitmapFactory.decodeFile(path);
        // The saved cut-out keeps the 360 pixel width of the photo, not the preview size.
        assertEquals(360, cut.getWidth());
        // GrabCut grows the stroke to the whole red square.
        assertEquals(255, Color.alpha(cut.getPixel(125, 230)));
        int object = cut.getPixel(180, 180);
        assertEquals(255, Color.alpha(object));
        assertTrue(TestPhotos.near(object, TestPhotos.OBJECT));
        // A corner and the right side of the background come out fully transparent, so only the
        // grown region is kept.
        assertEquals(0, Color.alpha(cut.getPixel(20, 20)));
        assertEquals(0, Color.alpha(cut.getPixel(340, 180)));
    }

    @Test
    public void nextWithNothingMarkedOnlyAsksForAMark() throws Exception {
        GrabCutActivity screen = open("photo.jpg");
        screen.findViewById(R.id.perfrom_cut).performClick();
        // With no stroke nothing is chosen, so the click only shows the changebg toast and starts
        // no activity.
        assertEquals(screen.getString(R.string.changebg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void undoTakesAStrokeBack() throws Exception {
        GrabCutActivity screen = open("photo.jpg");
        MaskCanvas canvas = screen.findViewById(R.id.maskCanvas_1);
        View undo = screen.findViewById(R.id.undo);
        // The plain brush marks only where it is drawn, with no GrabCut run.
        screen.findViewById(R.id.anim_draw).performClick();
        assertEquals(1, canvas.getPaintMode());
        // The stroke covers the left tenth to fifth of the width, away from the square, so any
        // mark comes only from the brush.
        stroke(screen, 0.1f, 0.2f);
        assertTrue(canvas.isChoose());
        // One stroke adds exactly one history entry, and that is what enables the undo button.
        assertEquals(1, canvas.getHistoryCount());
        assertTrue(undo.isEnabled());

        undo.performClick();
        // Undo may finish later; the button turning disabled is the signal that the history is
        // empty again.
        TestPhotos.waitFor(() -> !undo.isEnabled());
        assertFalse(canvas.isChoose());
        assertEquals(0, canvas.getHistoryCount());
    }
}
