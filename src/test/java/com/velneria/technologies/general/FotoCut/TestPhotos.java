/*
 * Test helpers that draw a synthetic photo of one colour block on a plain background, save bitmaps
 * to files, poll the main looper until a condition holds and compare colours with a tolerance.
 * Because the photo uses the two constants, a test can check a pixel against OBJECT or BACKGROUND
 * with near even after a lossy save.
 */
package com.velneria.technologies.general.FotoCut;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Synthetic photos and waiting for the app's background threads. */
class TestPhotos {
    static final int OBJECT = Color.rgb(220, 30, 30);
    static final int BACKGROUND = Color.rgb(40, 90, 200);

    /** A blue photo with a red square in its middle third. */
    static Bitmap objectOnBackground(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint();
        paint.setColor(OBJECT);
        // The square runs from a third to two thirds of each side: for 40x40 that is 13.33 to
        // 26.67, so the centre pixel (20, 20) is OBJECT.
        canvas.drawRect(width / 3f, height / 3f, width * 2 / 3f, height * 2 / 3f, paint);
        return bmp;
    }

    static String save(Bitmap bmp, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The name picks the format: a name ending in .png is written losslessly, and any
            // other name becomes JPEG at quality 95, which shifts colours slightly.
            bmp.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return path;
    }

    /** Runs the main looper until the condition holds, for up to 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds with a 50 ms sleep give the 20 s limit; idling the looper before each check
        // lets callbacks posted to the main thread run.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Each channel must differ by less than 40, so rgb(181, 30, 30) is near OBJECT and rgb(180,
     * 30, 30) is not, since 220 - 180 = 40.
     */
    static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 40
                && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }
}
