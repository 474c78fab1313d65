/*
 * Tests the compose screen, where the cut-out is placed over a chosen background, blended, flipped
 * and saved. open makes a 360 x 360 transparent cut-out with a red block, writes it into the grab
 * folder under photo_grab.png and waits for the background grid. pickPureColor sets a colour
 * background through the picker dialog and returns the colour to expect, and shown reads the
 * bitmap behind the cut-out. ShareTest reuses open and pickPureColor to reach its own screen.
 */
package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;
import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;
import com.velneria.technologies.general.SnowCommon.view.ui.SingleFingerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProcessTest {

    /** Opens the compose screen on a 360 x 360 cut-out: a red block left of the middle. */
    static ProcessActivity open() throws Exception {
        Robolectric.buildActivity(CamHomeActivity.class).setup();
        RuntimeCache.newInternalImageFolder();
        Bitmap cut = Bitmap.createBitmap(360, 360, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(TestPhotos.OBJECT);
        // The block spans x 60 to 200 and y 120 to 240; its centre x of 130 is why tests use w *
        // 130 / 360 to land inside it at any width.
        new Canvas(cut).drawRect(60, 120, 200, 240, paint);
        String path = TestPhotos.save(cut, CameraHelper.getInternalGrabFolderPath() + File.separator + "photo_grab.png");
        Intent intent = new Intent().putExtra("imagePath", path);
        final ProcessActivity screen = Robolectric.buildActivity(ProcessActivity.class, intent).setup().get();
        // Focus is given by hand before the test waits for the background grid's adapter.
        screen.onWindowFocusChanged(true);
        final GridView grid = screen.findViewById(R.id.background_grid);
        TestPhotos.waitFor(() -> grid.getAdapter() != null);
        return screen;
    }

    static Bitmap shown(ProcessActivity screen) {
        ImageView bg = screen.findViewById(R.id.process_image);
        return ((BitmapDrawable) bg.getDrawable()).getBitmap();
    }

    /** Picks the pure colour background, the fourth colour of the picker. */
    static int pickPureColor(ProcessActivity screen) {
        GridView grid = screen.findViewById(R.id.background_grid);
        // Position 1 of the background grid opens the colour picker, taken as the latest dialog.
        grid.performItemClick(null, 1, 1);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((GridView) picker.findViewById(R.id.colorview)).performItemClick(null, 3, 3);
        // Position 3 of the picker is expected to give the blue_1 colour, which callers compare
        // against.
        return screen.getResources().getColor(R.color.blue_1);
    }

    @Test
    public void pureColorAndCartoonBackgroundsGoBehindTheCutOut() throws Exception {
        ProcessActivity screen = open();
        int color = pickPureColor(screen);
        assertTrue(TestPhotos.near(shown(screen).getPixel(5, 5), color));
        // In the composed snapshot the corner shows the background, while (w * 130 / 360, w / 2)
        // falls inside the block, since w / 2 maps to y 180 of 360.
        Bitmap snapshot = screen.getScreenSnapshotResult();
        int w = snapshot.getWidth();
        assertTrue(TestPhotos.near(snapshot.getPixel(w - 5, w - 5), color));
        assertTrue(TestPhotos.near(snapshot.getPixel(w * 130 / 360, w / 2), TestPhotos.OBJECT));

        screen.findViewById(R.id.cartoon_tab).performClick();
        final GridView cartoons = screen.findViewById(R.id.carton_grid);
        TestPhotos.waitFor(() -> cartoons.getAdapter() != null);
        cartoons.performItemClick(null, 0, 0);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoded as RGB_565 so that the reference pixel can be compared with assertEquals, not
        // near.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bc1 = BitmapFactory.decodeResource(screen.getResources(), R.drawable.bc1, opts);
        assertEquals(bc1.getPixel(5, 5), shown(screen).getPixel(5, 5));
        snapshot = screen.getScreenSnapshotResult();
        assertTrue(TestPhotos.near(snapshot.getPixel(w - 5, w - 5), bc1.getPixel(5, 5)));
        assertTrue(TestPhotos.near(snapshot.getPixel(w * 130 / 360, w / 2), TestPhotos.OBJECT));
    }

    private static Bitmap blend(ProcessActivity screen, int button) throws Exception {
        final View loading = screen.findViewById(R.id.process_loading);
        screen.findViewById(button).performClick();
        // Blending shows the loading view; once it is hidden the blended bitmap is in place.
        TestPhotos.waitFor(() -> loading.getVisibility() != View.VISIBLE);
        return shown(screen);
    }

    @Test
    public void featherAndSeamlessCloneBlendTheCutOutsEdge() throws Exception {
        ProcessActivity screen = open();
        int color = pickPureColor(screen);
        // On the 720 x 720 background the block spans x 120..400 and y 240..480.
        Bitmap feathered = blend(screen, R.id.imageButton1);
        assertEquals(720, feathered.getWidth());
        // x 123 is three pixels inside the left edge, where feathering has mixed in the
        // background; x 260 is deep inside and stays red; x 60 lies outside, on the plain colour.
        assertFalse(TestPhotos.near(feathered.getPixel(123, 360), TestPhotos.OBJECT));
        assertTrue(TestPhotos.near(feathered.getPixel(260, 360), TestPhotos.OBJECT));
        assertTrue(TestPhotos.near(feathered.getPixel(60, 360), color));

        pickPureColor(screen);
        // Seamless cloning works at 640 x 640 and takes the background's colour into the block.
        Bitmap cloned = blend(screen, R.id.imageButton4);
        // At 640 the block maps to about x 107 to 356 (60 and 200 times 640 / 360), so x 110 is
        // just inside it, yet no longer red.
        assertEquals(640, cloned.getWidth());
        assertFalse(TestPhotos.near(cloned.getPixel(110, 320), TestPhotos.OBJECT));
        assertTrue(TestPhotos.near(cloned.getPixel(40, 320), color));
    }

    @Test
    public void flipMirrorsTheCutOut() throws Exception {
        ProcessActivity screen = open();
        pickPureColor(screen);
        SingleFingerView cut = screen.findViewById(R.id.float_image);
        // x 100 lies in the block; a horizontal flip moves it to 359 - 100 = 259, inside the
        // mirrored span 159 to 299.
        assertEquals(255, Color.alpha(cut.getImageBitmap().getPixel(100, 180)));
        screen.findViewById(R.id.imageButton5).performClick();
        Bitmap flipped = cut.getImageBitmap();
        assertEquals(0, Color.alpha(flipped.getPixel(100, 180)));
        assertEquals(255, Color.alpha(flipped.getPixel(359 - 100, 180)));
    }

    @Test
    public void nextSavesTheResultAndOpensTheShareScreen() throws Exception {
        ProcessActivity screen = open();
        int color = pickPureColor(screen);
        screen.findViewById(R.id.process_next).performClick();
        TestPhotos.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoShareActivity.class.getName(), share.getComponent().getClassName());
        // The default of true in this read means the assertion fails unless the intent carries
        // false.
        assertFalse(share.getBooleanExtra("isErase", true));
        String path = share.getStringExtra("imagePath");
        // The first result of the new image folder made in open is named IMG_RESULT_0.jpg.
        assertEquals(new File(RuntimeCache.getCurrentInternalImageFolder(), "IMG_RESULT_0.jpg").getPath(), path);
        Bitmap result = BitmapFactory.decodeFile(path);
        // Compared with near, since the JPEG file does not keep exact colours.
        assertTrue(TestPhotos.near(result.getPixel(2, 2), color));
    }
}
