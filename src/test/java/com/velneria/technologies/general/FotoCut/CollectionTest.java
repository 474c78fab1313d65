/*
 * Robolectric tests of the collection screen with two tabs. open() writes two cut-outs with
 * different modification times and one result with a matching GIF, then opens the screen through
 * the home screen's collection button. It leaves the files and the activity controller in fields
 * for the tests. The tests check newest-first listing, the GIF's video icon, tab contents after
 * recreation, opening the compose screen, and deleting a selected cut-out.
 */
package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private File older, newer, result;
    private ActivityController<CollectionFragmentActivity> controller;

    /** Two cut-outs and a result on disk, then the collection opened from the home screen. */
    private CollectionFragmentActivity open() throws Exception {
        // The home screen comes first because its collection button is what starts the screen
        // under test.
        CamHomeActivity home = Robolectric.buildActivity(CamHomeActivity.class).setup().get();
        older = new File(TestPhotos.save(TestPhotos.objectOnBackground(30, 30),
                CameraHelper.getInternalGrabFolderPath() + "/a_grab.png"));
        newer = new File(TestPhotos.save(TestPhotos.objectOnBackground(30, 30),
                CameraHelper.getInternalGrabFolderPath() + "/b_grab.png"));
        // The two files are 500 seconds apart. Because a_grab sorts before b_grab by name, the
        // expected order newer-then-older shows the list is sorted by time, not by name.
        older.setLastModified(1_700_000_000_000L);
        newer.setLastModified(1_700_000_500_000L);
        result = new File(TestPhotos.save(TestPhotos.objectOnBackground(30, 30),
                CameraHelper.getInternalResultFolderPath() + "/IMG_RESULT_1.jpg"));
        // The result was also made into a GIF.
        assertTrue(new File(CameraHelper.getResultGifDir(), "IMG_RESULT_1.gif").createNewFile());
        // Robolectric's native graphics set themselves up on the first decode: done here, on the
        // main thread, and not on a worker thread with a smaller stack.
        BitmapFactory.decodeFile(result.getPath());

        home.findViewById(R.id.collection_lay).performClick();
        // The screen is started after a click that may hand work to another thread, so the test
        // polls. Peeking leaves the intent in place for the next line.
        TestPhotos.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Building from the recorded intent runs the screen with exactly the extras the home
        // screen sent.
        controller = Robolectric.buildActivity(CollectionFragmentActivity.class, intent).setup();
        // Each tab loads its folder two seconds after it is shown.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static void tap(CollectionActivity tab, int position, int view) {
        // Builds a fresh row for that position, with no recycled view, and clicks one of its
        // children. In the cut-out tab, position 1 is the older file.
        tab.photoAdapter.getView(position, null, tab.list).findViewById(view).performClick();
    }

    @Test
    public void tabsListCutOutsAndResultsNewestFirst() throws Exception {
        CollectionFragmentActivity collection = open();
        // backup is the cut-out tab and backCollection is the results tab.
        assertTrue(collection.backup.isGrab());
        // Cut-outs are newest first.
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), collection.backup.files);
        // Only the result image is listed in the results tab.
        assertEquals(Arrays.asList(result.getPath()), collection.backCollection.files);
    }

    @Test
    public void resultWithAGifShowsTheVideoIcon() throws Exception {
        final CollectionFragmentActivity collection = open();
        // Icons are found by the tag path+"video". The icon turns visible only once the row has
        // loaded, so the test polls for it.
        final View video = collection.backCollection.list.findViewWithTag(result.getPath() + "video");
        TestPhotos.waitFor(() -> video.getVisibility() == View.VISIBLE);
        // Every picture has loaded once the cut-out without a GIF shows its own.
        final ImageView photo = collection.backup.list.findViewWithTag(older.getPath());
        TestPhotos.waitFor(() -> photo.getDrawable() != null);
        assertEquals(View.GONE, collection.backup.list.findViewWithTag(older.getPath() + "video").getVisibility());
    }

    @Test
    public void recreatedScreenKeepsEachTabOnItsFolder() throws Exception {
        open();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ViewPager pager = controller.get().findViewById(R.id.viewPager1);
        // After recreation, instantiateItem returns the fragment restored for position 0, not a
        // new one.
        CollectionActivity grabs = (CollectionActivity) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(grabs.isGrab());
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), grabs.files);
        // Stopped before its folder is loaded, a tab has nothing to clear.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        // Building from the saved state with create, start and stop covers a tab that stops before
        // its folder has loaded.
        Robolectric.buildActivity(CollectionFragmentActivity.class, controller.getIntent()).create(state).start().stop();
    }

    @Test
    public void tappingACutOutOpensTheComposeScreen() throws Exception {
        CollectionFragmentActivity collection = open();
        tap(collection.backup, 1, R.id.draft_photo);
        Intent compose = shadowOf(collection).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), compose.getComponent().getClassName());
        // The tapped row's file path is passed on under "imagePath".
        assertEquals(older.getPath(), compose.getStringExtra("imagePath"));
    }

    @Test
    public void selectedCutOutIsDeletedByTheTrash() throws Exception {
        CollectionFragmentActivity collection = open();
        CollectionActivity grabs = collection.backup;
        View select = grabs.rootView.findViewById(R.id.delete);
        // The delete button first enters selection mode. The tap then selects the older cut-out,
        // and the trash deletes only what is selected.
        select.performClick();
        tap(grabs, 1, R.id.draft_photo);
        grabs.rootView.findViewById(R.id.trash).performClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(Arrays.asList(newer.getPath()), grabs.files);
        // The results folder is untouched by deleting from the cut-out tab.
        assertTrue(result.exists());
    }
}
