package com.velneria.technologies.general.FotoCut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velneria.technologies.general.SnowCommon.common.util.CameraHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private File older, newer, result;

    /** Two cut-outs and a result on disk, then the collection opened from the home screen. */
    private CollectionFragmentActivity open() throws Exception {
        CamHomeActivity home = Robolectric.buildActivity(CamHomeActivity.class).setup().get();
        older = new File(TestPhotos.save(TestPhotos.objectOnBackground(30, 30),
                CameraHelper.getInternalGrabFolderPath() + "/a_grab.png"));
        newer = new File(TestPhotos.save(TestPhotos.objectOnBackground(30, 30),
                CameraHelper.getInternalGrabFolderPath() + "/b_grab.png"));
        older.setLastModified(1_700_000_000_000L);
        newer.setLastModified(1_700_000_500_000L);
        result = new File(TestPhotos.save(TestPhotos.objectOnBackground(30, 30),
                CameraHelper.getInternalResultFolderPath() + "/IMG_RESULT_1.jpg"));

        home.findViewById(R.id.collection_lay).performClick();
        TestPhotos.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = shadowOf(home).getNextStartedActivity();
        CollectionFragmentActivity collection =
                Robolectric.buildActivity(CollectionFragmentActivity.class, intent).setup().get();
        // Each tab loads its folder two seconds after it is shown.
        ShadowLooper.idleMainLooper();
        return collection;
    }

    private static void tap(CollectionActivity tab, int position, int view) {
        tab.draftActivity.getView(position, null, tab.list).findViewById(view).performClick();
    }

    @Test
    public void tabsListCutOutsAndResultsNewestFirst() throws Exception {
        CollectionFragmentActivity collection = open();
        assertTrue(collection.backup.isGrab());
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), collection.backup.files);
        assertEquals(Arrays.asList(result.getPath()), collection.backCollection.files);
    }

    @Test
    public void tappingACutOutOpensTheComposeScreen() throws Exception {
        CollectionFragmentActivity collection = open();
        tap(collection.backup, 1, R.id.draft_photo);
        Intent compose = shadowOf(collection).getNextStartedActivity();
        assertEquals(ProcessActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(older.getPath(), compose.getStringExtra("imagePath"));
    }

    @Test
    public void selectedCutOutIsDeletedByTheTrash() throws Exception {
        CollectionFragmentActivity collection = open();
        CollectionActivity grabs = collection.backup;
        View select = grabs.rootView.findViewById(R.id.delete);
        select.performClick();
        tap(grabs, 1, R.id.draft_photo);
        grabs.rootView.findViewById(R.id.trash).performClick();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(Arrays.asList(newer.getPath()), grabs.files);
        assertTrue(result.exists());
    }
}
