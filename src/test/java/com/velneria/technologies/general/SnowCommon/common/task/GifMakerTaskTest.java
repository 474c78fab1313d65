/*
 * Robolectric test that builds a GIF from four bitmaps with GifMakerTask and reads it back with
 * the app's GifDecoder and Android's BitmapFactory. The task reports the file through the
 * delegate's changeToGifAnimation, so the test polls for that callback while idling the main
 * looper. It then checks that the path matches the one stored on the PhotoEditResult, along with
 * the frame count, each frame's size and centre colour, and a transparent black corner.
 */
package com.velneria.technologies.general.SnowCommon.common.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.velneria.technologies.general.FotoCut.CamHomeActivity;
import com.velneria.technologies.general.SnowCommon.common.PhotoEditResult;
import com.velneria.technologies.general.SnowCommon.common.util.FileUtil;
import com.velneria.technologies.general.SnowCommon.view.ui.GifDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GifMakerTaskTest {

    @Test
    public void gifMadeFromFramesDecodesToTheSameFrames() throws Exception {
        Robolectric.buildActivity(CamHomeActivity.class).setup();
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
        ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
        for (int color : colors) {
            // Frames are 100x80, yet the decoded frames must be 320x320, so the task is expected
            // to scale each frame to a 320 px square.
            Bitmap frame = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            // A noisy band gives the compressor many codes to write.
            for (int y = 0; y < 20; y++) {
                for (int x = 0; x < 100; x++) {
                    // For example, at x = 1, y = 0 the pixel is rgb(37, 13, 0); the band covers
                    // rows 0 to 19 and leaves the rest in the solid colour.
                    frame.setPixel(x, y, Color.rgb((x * 37 + y * 11) % 256, (x * 13) % 256, (y * 53) % 256));
                }
            }
            // A black corner becomes transparent in an effect GIF.
            frame.setPixel(0, 0, Color.BLACK);
            frames.add(frame);
        }
        PhotoEditResult result = new PhotoEditResult();
        result.setDelay(120);
        // A one-element array lets the anonymous delegate write the path back, because inner
        // classes can only capture effectively final locals.
        final String[] shown = new String[1];
        GifMakerTaskDelegate delegate = new GifMakerTaskDelegate() {
            @Override
            public void changeToGifAnimation(String filePath) {
                shown[0] = filePath;
            }

            @Override
            public String getCurTaskKey() {
                // Returns the same key that the task receives in its constructor.
                return "task";
            }
        };
        new GifMakerTask(result, 0, "1", delegate, "task", frames).execute();
        // Up to 400 rounds of 50 ms, about 20 s, stopping as soon as the callback has fired;
        // idling the looper lets a result posted to the main thread be delivered.
        for (int i = 0; i < 400 && shown[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(result.getResultGifPath(), shown[0]);
        assertTrue(shown[0].endsWith("result_1.gif"));

        GifDecoder decoder = new GifDecoder();
        assertEquals(GifDecoder.STATUS_OK, decoder.read(FileUtil.bytesFromFile(shown[0])));
        // Android's own decoder reads the first frame the same way.
        assertTrue(BitmapFactory.decodeFile(shown[0]).sameAs(decoder.getNextFrame()));
        assertEquals(colors.length, decoder.getFrameCount());
        for (int i = 0; i < colors.length; i++) {
            Bitmap frame = decoder.getNextFrame();
            assertEquals(320, frame.getWidth());
            assertEquals(320, frame.getHeight());
            // The centre must equal the fill colour exactly, not just approximately.
            assertEquals(colors[i], frame.getPixel(160, 160));
            // getNextFrame does not move on by itself: the first frame is read both for the
            // BitmapFactory check and in the first round of this loop, and only advance steps to
            // the next frame.
            decoder.advance();
        }
        // Whichever frame the decoder shows after the loop, its black corner pixel must be fully
        // transparent.
        assertEquals(0, Color.alpha(decoder.getNextFrame().getPixel(0, 0)));
    }
}
