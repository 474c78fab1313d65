/*
 * Robolectric tests of OpenCV image alignment. WarpOperation and WarpHelper each get a reference
 * picture and a second picture of the same textured scene. Each test checks that the warped output
 * matches the reference, with a mean difference below 12 per channel over the middle half. texture
 * draws the same scene on every call, so calls that differ only in offset or scale give the same
 * triangles moved or enlarged.
 */
package com.velneria.technologies.general.SnowCommon.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.velneria.technologies.general.SnowCommon.common.util.WarpHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WarpTest {

    @Before
    public void loadOpenCV() {
        OpencvLoader.loadLibrary();
    }

    /**
     * Many triangles of varied shapes and colours, so that features are easy to tell apart, moved
     * by dx, dy and drawn at the given scale.
     */
    private static Bitmap texture(int size, int dx, int dy, int scale) {
        Bitmap bmp = Bitmap.createBitmap(size * scale, size * scale, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Scaling the canvas draws the same coordinates at scale times the size, so scale 2 gives
        // a 2x enlargement of the scale-1 picture.
        canvas.scale(scale, scale);
        canvas.drawColor(Color.rgb(128, 128, 128));
        // The fixed seed makes every call draw the same 90 triangles in the same colours; only dx,
        // dy and scale vary.
        Random random = new Random(7);
        Paint paint = new Paint();
        for (int i = 0; i < 90; i++) {
            paint.setColor(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            Path path = new Path();
            path.moveTo(random.nextInt(size) + dx, random.nextInt(size) + dy);
            path.lineTo(random.nextInt(size) + dx, random.nextInt(size) + dy);
            path.lineTo(random.nextInt(size) + dx, random.nextInt(size) + dy);
            path.close();
            canvas.drawPath(path, paint);
        }
        return bmp;
    }

    /** Mean difference per channel over the middle half of the two pictures. */
    private static double difference(Bitmap a, Bitmap b) {
        double sum = 0;
        int count = 0;
        // Borders are left out, where a shifted picture has no matching content; for 300 px this
        // covers x and y from 75 to 224.
        for (int y = a.getHeight() / 4; y < a.getHeight() * 3 / 4; y++) {
            for (int x = a.getWidth() / 4; x < a.getWidth() * 3 / 4; x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                sum += Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q))
                        + Math.abs(Color.blue(p) - Color.blue(q));
                // Three channels are counted per pixel, so the result is a mean per channel in the
                // range 0 to 255.
                count += 3;
            }
        }
        return sum / count;
    }

    @Test
    public void warpOperationAlignsAShiftedFrameOntoTheReference() throws Exception {
        // nanoTime gives a fresh folder per run. The frame goes into a sibling folder ending in
        // _tmp, and the aligned result is read from the folder itself under the same file name.
        File folder = new File(System.getProperty("java.io.tmpdir"), "warp" + System.nanoTime());
        File tmp = new File(folder.getPath() + "_tmp");
        assertTrue(folder.mkdirs() && tmp.mkdirs());
        Bitmap reference = texture(300, 0, 0, 1);
        try (FileOutputStream out = new FileOutputStream(new File(tmp, "IMG_1.jpg"))) {
            // The same scene moved 12 px right and 8 px down, saved at JPEG quality 100 to keep
            // compression loss small.
            texture(300, 12, 8, 1).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        WarpOperation warp = new WarpOperation(reference, tmp.getPath());
        assertTrue(warp.doWarp(1));
        Bitmap aligned = BitmapFactory.decodeFile(new File(folder, "IMG_1.jpg").getPath());
        assertTrue(difference(reference, aligned) < 12);
    }

    @Test
    public void warpHelperWarpsTheFullSizeImageOntoTheTarget() {
        // currentImages is shared static state, so it is cleared and given a single entry; the
        // warp result path is then read from index 0.
        RuntimeCache.currentImages.clear();
        RuntimeCache.currentImages.add(new SelectModel("unused"));
        Bitmap target = texture(320, 0, 0, 1);
        // The source is the same scene at twice the size, so its half-size copy, where features
        // are found, matches the target; warped onto the target, it fills the top-left corner.
        WarpHelper helper = new WarpHelper(1);
        helper.prepareForWarp(target.copy(Bitmap.Config.ARGB_8888, false), 2);
        helper.doWarp(texture(320, 0, 0, 2), 0);

        String warped = RuntimeCache.currentImages.get(0).getResultPath();
        // The result file is named warp followed by the index passed to doWarp, here 0.
        assertEquals("warp0.jpg", new File(warped).getName());
        assertTrue(difference(target, BitmapFactory.decodeFile(warped)) < 12);
    }
}
