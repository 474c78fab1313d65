/*
 * Checks EffectUtil's share effects on the synthetic 90x90 test photo, mostly through single
 * pixels inside and outside a subject mask. It also checks the plain effects by colour relations
 * at a flat corner, the cartoon outline on a dark square drawn on white, and mask bounds and
 * flipping on small hand-built Mats. Each test loads the OpenCV native library first, because Mats
 * need it.
 */
package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velneria.technologies.general.FotoCut.util.EffectUtil;
import com.velneria.technologies.general.SnowCommon.common.OpencvLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    private static boolean grayish(int c) {
        // Grey means every channel lies within 8 of its neighbour.
        return Math.abs(Color.red(c) - Color.green(c)) < 8 && Math.abs(Color.green(c) - Color.blue(c)) < 8;
    }

    @Test
    public void eachShareEffectChangesThePixelsItShould() {
        OpencvLoader.loadLibrary();
        Bitmap photo = TestPhotos.objectOnBackground(90, 90);
        // The subject mask is half the photo's size: it is scaled to fit.
        Mat mask = new Mat(45, 45, CvType.CV_8UC1, Scalar.all(0));
        // Marks rows and columns 15 to 29. Doubled to the photo's size, this covers 30 to 59.
        mask.submat(new Rect(15, 15, 15, 15)).setTo(Scalar.all(255));
        int inside = photo.getPixel(45, 45);

        Bitmap blur = EffectUtil.doBlur(photo, mask);
        // (31,45) lies in the scaled mask and keeps the original colour. (28,45), just outside, is
        // blurred with the subject's colour and so no longer matches the background.
        assertEquals(inside, blur.getPixel(31, 45));
        assertFalse(TestPhotos.near(blur.getPixel(28, 45), TestPhotos.BACKGROUND));

        Bitmap blackAndColor = EffectUtil.blackAndColor(photo, 0.1f, mask);
        // The subject keeps its colour while the area outside loses most of its colour.
        assertEquals(inside, blackAndColor.getPixel(45, 45));
        int outside = blackAndColor.getPixel(5, 5);
        // Red and blue stay within 25 of each other there.
        assertTrue(Math.abs(Color.red(outside) - Color.blue(outside)) < 25);

        assertTrue(grayish(EffectUtil.gray(photo).getPixel(45, 45)));
        int sketch = EffectUtil.pencilSketchConversion(photo).getPixel(5, 5);
        // A flat background area comes out almost white in the sketch.
        assertTrue(grayish(sketch) && Color.red(sketch) > 240);
        int white = EffectUtil.white(photo).getPixel(5, 5);
        // The white effect raises the background's red by more than 40.
        assertTrue(Color.red(white) > Color.red(TestPhotos.BACKGROUND) + 40);
        int sepia = EffectUtil.oldRemember(photo).getPixel(5, 5);
        // Sepia tones order the channels red over green over blue.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        // Sharpening overshoots at an edge and leaves flat areas alone.
        Bitmap sharp = EffectUtil.sharpen(photo);
        // A flat area is left unchanged by sharpening.
        assertEquals(photo.getPixel(5, 5), sharp.getPixel(5, 5));
        assertTrue(Color.blue(sharp.getPixel(29, 45)) > Color.blue(photo.getPixel(29, 45)));
        // The cartoon outlines the dark side of an edge in black.
        Bitmap light = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(light);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(TestPhotos.OBJECT);
        canvas.drawRect(30, 30, 60, 60, paint);
        Bitmap cartoon = EffectUtil.cartoonEffect(light);
        // The white background stays white.
        assertTrue(TestPhotos.near(cartoon.getPixel(5, 5), Color.WHITE));
        int outline = cartoon.getPixel(31, 45);
        // Just inside the square's edge, the channel sum stays under 60, which is near black.
        assertTrue(Color.red(outline) + Color.green(outline) + Color.blue(outline) < 60);
        assertFalse(photo.sameAs(EffectUtil.pencilPaint(photo)));
    }

    @Test
    public void flipMirrorsAndCropRectBoundsTheMask() {
        OpencvLoader.loadLibrary();
        Mat mask = new Mat(40, 60, CvType.CV_8UC1, Scalar.all(0));
        mask.submat(new Rect(10, 5, 20, 8)).setTo(Scalar.all(255));
        // The crop rect is exactly the bounding box of the non-zero mask pixels.
        assertEquals(new Rect(10, 5, 20, 8), EffectUtil.calcCropRect(mask));

        // The channels are in RGBA order, so this is opaque blue, with the left 10 columns painted
        // red.
        Mat rgba = new Mat(40, 60, CvType.CV_8UC4, new Scalar(0, 0, 255, 255));
        rgba.submat(new Rect(0, 0, 10, 40)).setTo(new Scalar(255, 0, 0, 255));
        Bitmap flipped = EffectUtil.flipImage(rgba, 60, 40);
        // A horizontal flip moves the red strip to the right edge, leaving blue at column 0.
        assertEquals(Color.BLUE, flipped.getPixel(0, 0));
        assertEquals(Color.RED, flipped.getPixel(59, 0));
    }
}
