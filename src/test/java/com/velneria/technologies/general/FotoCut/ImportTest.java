/*
 * Tests the two ways a photo enters the app from the home screen: picking it from the gallery and
 * taking it with the camera. pick clicks the import button, checks the GET_CONTENT request and
 * replies with a file URI through Robolectric's result shadow, then returns the activity started
 * next. A square photo goes straight to the cut-out screen, while a wide one or a sideways camera
 * frame goes to the crop screen first. bounds reads only the dimensions of a saved image.
 */
package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.velneria.technologies.general.SnowCommon.PhotoCropActivity;
import com.velneria.technologies.general.SnowCommon.common.RuntimeCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With this flag only outWidth and outHeight are filled; decodeFile returns no bitmap.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    /** Picks the file in the gallery from the home screen and returns the screen it opens. */
    private Intent pick(CamHomeActivity home, File photo) {
        home.findViewById(R.id.import_lay).performClick();
        // The click must have started an activity for result; this takes that request off the
        // queue.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        // Replying with the request's own intent routes the result back to the home screen, which
        // then starts the next screen.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void squareGalleryPhotoGoesStraightToTheCutOutScreen() throws Exception {
        CamHomeActivity home = Robolectric.buildActivity(CamHomeActivity.class).setup().get();
        File photo = new File(home.getCacheDir(), "square.jpg");
        TestPhotos.save(TestPhotos.objectOnBackground(1000, 1000), photo.getPath());

        Intent next = pick(home, photo);
        assertEquals(GrabCutActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("imagePath");
        // The app works on its own copy, scaled down to the crop size.
        assertEquals("square.jpg", new File(path).getName());
        // The 1000 pixel source is scaled to PhotoCropActivity.MAX_SIZE in the copy, while the
        // picked file keeps its width of 1000.
        assertEquals(PhotoCropActivity.MAX_SIZE, bounds(path).outWidth);
        assertEquals(1000, bounds(photo.getPath()).outWidth);
    }

    @Test
    public void otherPhotoIsCroppedToASquareFirst() throws Exception {
        CamHomeActivity home = Robolectric.buildActivity(CamHomeActivity.class).setup().get();
        File photo = new File(home.getCacheDir(), "wide.jpg");
        // A 300 x 200 photo is not square, so the crop screen comes first.
        TestPhotos.save(TestPhotos.objectOnBackground(300, 200), photo.getPath());

        Intent crop = pick(home, photo);
        assertEquals(PhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        PhotoCropActivity cropScreen = Robolectric.buildActivity(PhotoCropActivity.class, crop).setup().get();
        // Saving the crop as first shown gives a 200 x 200 square, the size of the shorter side.
        cropScreen.findViewById(R.id.crop_save).performClick();

        Intent next = shadowOf(cropScreen).getNextStartedActivity();
        assertEquals(GrabCutActivity.class.getName(), next.getComponent().getClassName());
        BitmapFactory.Options square = bounds(next.getStringExtra("imagePath"));
        assertEquals(200, square.outWidth);
        assertEquals(200, square.outHeight);
        assertTrue(cropScreen.isFinishing());
        // The crop screen records the source width and the picked path; the share screen's
        // paste-back test sets these same fields by hand.
        assertEquals(300, RuntimeCache.currentCropData.getSrcWidth());
        assertEquals(crop.getStringExtra("imagePath"), RuntimeCache.srcCropImagePath);
    }

    @Test
    public void cameraPhotoTakenSidewaysComesOutUpright() throws Exception {
        CamHomeActivity home = Robolectric.buildActivity(CamHomeActivity.class).setup().get();
        home.findViewById(R.id.video_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // Request code 0 marks the camera result.
        assertEquals(0, request.requestCode);
        // The camera app writes a landscape frame and tags it as turned by 90 degrees.
        String path = ((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        TestPhotos.save(TestPhotos.objectOnBackground(300, 200), path);
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // The result data is null, so the screen must read the file it named itself.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoCropActivity.class.getName(), crop.getComponent().getClassName());
        BitmapFactory.Options upright = bounds(crop.getStringExtra("imagePath"));
        // A 90 degree turn swaps the sides: 300 wide by 200 tall becomes 200 wide by 300 tall.
        assertEquals(200, upright.outWidth);
        assertEquals(300, upright.outHeight);
    }
}
