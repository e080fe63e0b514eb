/*
 * Tests how the gallery grid activity handles pictures shared to it. It must receive multi-image
 * sends, show the shared pictures and store them under one fixed gallery folder path. It builds
 * its folder list either from the adapter's static folder paths or from that path alone, and it
 * restores the shown folder from saved state. Each test adds pictures to a freshly registered
 * media store, backed by files in a temporary folder. Checks on the grid and the database use
 * await, because both fill in only after the activity has started. The static fields set in setUp
 * are reset so that no state carries over between tests.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import static com.obvoTro.wallpaperApp.Host.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obvoTro.wallpaperApp.DeviceMediaStore;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.WallpaperAdapter;
import com.obvoTro.wallpaperApp.pro.WallpaperDbAdapter;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GallerySharingTest {

    /**
     * Folder path under which the activity stores shared pictures; the database counts and the
     * folder-list assertions are checked against it.
     */
    private static final String GALLERY = "/Selected/gallery/images";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built on the same application context as the activity, so the tests read what the activity
     * wrote.
     */
    private final WallpaperDbAdapter db = new WallpaperDbAdapter(RuntimeEnvironment.getApplication());
    private DeviceMediaStore store;

    @Before
    public void setUp() {
        store = DeviceMediaStore.register();
        // Cleared so the activity starts without a known folder list; the second test relies on
        // this to see the gallery path as the only folder.
        WallpaperAdapter.folderPaths = null;
        // Static and set once a licence is allowed, so it is cleared to make each activity start
        // unlicensed.
        MyWallpaperApp.licenseChecked = false;
    }

    /**
     * Adds a green picture with the given modification time to the store and returns its content
     * URI, the store id appended to the external images URI, which is what a sending app puts in
     * EXTRA_STREAM.
     */
    private Uri picture(String name, long modified) throws Exception {
        long id = store.addPicture(new File(tmp.getRoot(), name), Color.GREEN, modified);
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }

    /**
     * A negative folder id means nothing has been stored under the gallery path yet, which counts
     * as zero pictures.
     */
    private int storedInGallery() {
        long folder = db.getFolderId(GALLERY);
        return folder < 0 ? 0 : db.getItemDataListByFolder(folder).size();
    }

    /**
     * Retargets the send intent at the gallery activity, runs it through setup and waits until the
     * grid shows the expected number of pictures.
     */
    private static WallpaperGalleryGridViewActivity share(Intent send, int shown) {
        send.setClass(RuntimeEnvironment.getApplication(), WallpaperGalleryGridViewActivity.class);
        WallpaperGalleryGridViewActivity gallery = Robolectric.buildActivity(WallpaperGalleryGridViewActivity.class, send).setup().get();
        await("the shared pictures are shown", () -> gallery.gridFragment.getGridView().getChildCount() == shown);
        return gallery;
    }

    @Test
    public void sharedPicturesAreShownAndStoredAsSelected() throws Exception {
        // Resolving the bare intent first proves that the manifest routes a multiple-image JPEG
        // send to the gallery activity, before any extras are added.
        Intent multiple = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg");
        ResolveInfo receiver = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(multiple, 0);
        assertEquals(WallpaperGalleryGridViewActivity.class.getName(), receiver.activityInfo.name);

        ArrayList<Uri> two = new ArrayList<Uri>();
        two.add(picture("1.jpg", 1000000000L));
        two.add(picture("2.jpg", 2000000000L));
        multiple.putParcelableArrayListExtra(Intent.EXTRA_STREAM, two);
        share(multiple, 2);
        // Showing and storing are waited for separately, because the grid can show the pictures
        // before they are in the database.
        await("both stored under the gallery folder", () -> storedInGallery() == 2);

        Intent one = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, picture("3.jpg", 3000000000L));
        // The grid shows 3 rather than 1, because the two pictures stored by the first share stay
        // under the gallery folder.
        WallpaperGalleryGridViewActivity gallery = share(one, 3);
        await("the new one joins the stored ones", () -> storedInGallery() == 3);

        // The allow call is fed straight into the activity's licence callback; the test then waits
        // for isTablet to become true as its sign that the licensed path has run.
        new LicenseCheckCallback(gallery).allow(0x0100);
        await("licensed", () -> gallery.isTablet);
        // the licence refreshes the grid, which selects the gallery's pictures once more
        await("the refresh is done", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                thread -> thread.getName().equals("processAdapter") || thread.getName().equals("selectImagesFromGallery")));
        // Delete all is clicked only after both named threads have ended; a reselect still running
        // could otherwise store the pictures again after the delete.
        assertTrue(shadowOf(gallery).clickMenuItem(R.id.delete_all_actionbar));
        await("delete removes them", () -> storedInGallery() == 0);
    }

    @Test
    public void withoutAKnownFolderListTheGalleryIsTheOnlyFolder() throws Exception {
        Intent one = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, picture("1.jpg", 1000000000L));
        // With folderPaths null, dirList holds the gallery path and nothing else.
        assertArrayEquals(new String[] {GALLERY}, share(one, 1).dirList);
        await("stored", () -> storedInGallery() == 1);

        // A known folder list in which the gallery path is second, at index 1.
        WallpaperAdapter.folderPaths = new String[] {"/sdcard/a", GALLERY};
        one.setClass(RuntimeEnvironment.getApplication(), WallpaperGalleryGridViewActivity.class);
        // Only create runs, so the assertions see what onCreate built from the static list.
        WallpaperGalleryGridViewActivity gallery = Robolectric.buildActivity(WallpaperGalleryGridViewActivity.class, one).create().get();
        assertArrayEquals("the folder list's last scan", WallpaperAdapter.folderPaths, gallery.dirList);
        // Index 1 matches the gallery's position in the folder list set above.
        assertEquals("the spinner opens on the gallery folder", 1, gallery.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void theShownFolderComesBackFromTheSavedState() {
        // The extras the folder list passes on when a folder is opened; the VIEW_TYPE value is
        // passed as it stands.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperGalleryGridViewActivity.class)
                .putExtra("ImageFolderPath", GALLERY).putExtra("VIEW_TYPE", 2)
                .putExtra("mDirList", new String[] {"/sdcard/a", GALLERY});
        ActivityController<WallpaperGalleryGridViewActivity> first = Robolectric.buildActivity(WallpaperGalleryGridViewActivity.class, open).setup();
        Bundle saved = new Bundle();
        // State is saved only after setup has run, so it holds what the started activity set.
        first.saveInstanceState(saved);

        // The second activity gets both the same intent and the saved bundle; the assertions check
        // that the folder path and the folder list come back.
        WallpaperGalleryGridViewActivity restored = Robolectric.buildActivity(WallpaperGalleryGridViewActivity.class, open)
                .create(saved).get();
        assertEquals(GALLERY, restored.folderPath);
        assertArrayEquals(new String[] {"/sdcard/a", GALLERY}, restored.dirList);
    }
}
