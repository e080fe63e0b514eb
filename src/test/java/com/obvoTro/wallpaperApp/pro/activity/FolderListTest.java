/*
 * Exercises the folder list screens against pictures placed under a temporary root folder and
 * registered with DeviceMediaStore. setUp points the root folder preference at that folder and
 * clears the static caches of both list activities and licenseChecked, because they outlive a
 * test. The scan runs in the background, so tests await the expected row count before reading row
 * texts and thumbnails from adapter views. Rows run from the newest folder to the oldest, with the
 * "/Selected/gallery/images" entry last.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import static com.obvoTro.wallpaperApp.Host.await;
import static com.obvoTro.wallpaperApp.Host.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvoTro.wallpaperApp.DeviceMediaStore;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.WallpaperFolderAdapter;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FolderListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DeviceMediaStore store;
    private File root;

    @Before
    public void setUp() throws Exception {
        store = DeviceMediaStore.register();
        root = tmp.newFolder("root");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("wallpaper_root_folder_key", root.getPath()).commit();
        WallpaperListViewActivityB.dirListCache = null;
        WallpaperListViewActivityB.mediaStoreListCache = null;
        WallpaperListViewActivity.dirListCache = null;
        WallpaperListViewActivity.mediaStoreListCache = null;
        MyWallpaperApp.licenseChecked = false;
    }

    /**
     * The parent folder gets the picture's modified time in milliseconds, so the test decides the
     * order in which folders are listed.
     */
    private void picture(String path, int color, long modified) throws Exception {
        store.addPicture(new File(root, path), color, modified);
        new File(root, path).getParentFile().setLastModified(modified);
    }

    /**
     * The count includes the gallery entry, so two picture folders give 3.
     */
    private static WallpaperListViewActivityB scanned(ActivityController<WallpaperListViewActivityB> controller, int folders) {
        WallpaperListViewActivityB list = controller.get();
        await("the scan lists the folders", () -> list.getListView().getAdapter().getCount() == folders);
        return list;
    }

    private static String[] rows(ListView list) {
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = ((TextView) row(list, i).getChildAt(1)).getText().toString();
        return rows;
    }

    /**
     * Passing no convertView makes the adapter build a fresh row. Child 0 of its inner group is
     * the thumbnail and child 1 is the folder name.
     */
    private static ViewGroup row(ListView list, int position) {
        return (ViewGroup) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
    }

    @Test
    public void listsTheImageFoldersAndOpensOne() throws Exception {
        picture("a/1.jpg", Color.RED, 1000000000L);
        picture("b/2.jpg", Color.GREEN, 2000000000L);
        picture("b/3.jpg", Color.GREEN, 2000000000L);
        // A folder without pictures gets no row, so 3 rows remain: b, a and the gallery.
        new File(root, "no pictures").mkdirs();

        WallpaperListViewActivityB list = scanned(Robolectric.buildActivity(WallpaperListViewActivityB.class).setup(), 3);
        String a = new File(root, "a").getPath(), b = new File(root, "b").getPath();
        assertArrayEquals("newest first, the gallery last", new String[] {b, a, "/Selected/gallery/images"},
                rows(list.getListView()));
        // Row 1 is folder a, whose only picture is red.
        BitmapDrawable thumbnail = (BitmapDrawable) ((ImageView) row(list.getListView(), 1).getChildAt(0)).getDrawable();
        assertTrue("the MediaStore thumbnail of a picture in the folder",
                Color.red(thumbnail.getBitmap().getPixel(10, 10)) > 200);

        shadowOf(list.getListView()).performItemClick(1);
        Intent grid = shadowOf(list).getNextStartedActivity();
        assertEquals(WallpaperGridViewActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals(a, grid.getStringExtra("ImageFolderPath"));
        // The started grid gets the clicked folder, VIEW_TYPE 1 and the full folder list in row
        // order.
        assertEquals(1, grid.getIntExtra("VIEW_TYPE", 0));
        assertArrayEquals(new String[] {b, a, "/Selected/gallery/images"}, grid.getStringArrayExtra("mDirList"));
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPanesShowTheGridBesideTheList() throws Exception {
        picture("a/1.jpg", Color.RED, 1000000000L);
        picture("a/2.jpg", Color.RED, 1000000000L);
        picture("b/3.jpg", Color.GREEN, 2000000000L);
        WallpaperListViewActivityB list = scanned(Robolectric.buildActivity(WallpaperListViewActivityB.class).setup(), 3);

        shadowOf(list.getListView()).performItemClick(1);
        idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        await("the folder's pictures fill the grid beside the list",
                () -> list.getFragmentGridView().getAdapter().getCount() == 2);
        assertEquals(new File(root, "a").getPath(), list.getCurrentDirPath());
    }

    @Test
    public void theScanWalksEveryLevel() throws Exception {
        picture("top.jpg", Color.RED, 4000000000L);
        picture("x/y/1.jpg", Color.RED, 3000000000L);
        picture("x/z/2.jpg", Color.RED, 2000000000L);
        picture("w/q/deeper/3.jpg", Color.RED, 1000000000L);
        // Only folders holding pictures directly are listed, so x, w and w/q have no row and the
        // root does because of top.jpg. The modified times put the root first (4000000000) and
        // deeper last (1000000000). With the gallery entry that makes 5 rows.
        WallpaperListViewActivityB list = scanned(Robolectric.buildActivity(WallpaperListViewActivityB.class).setup(), 5);
        assertArrayEquals(new String[] {root.getPath(), new File(root, "x/y").getPath(), new File(root, "x/z").getPath(),
                new File(root, "w/q/deeper").getPath(), "/Selected/gallery/images"}, rows(list.getListView()));
    }

    @Test
    public void theFoldersComeBackFromTheSavedStateAndTheCache() throws Exception {
        picture("a/1.jpg", Color.RED, 1000000000L);
        ActivityController<WallpaperListViewActivityB> first = Robolectric.buildActivity(WallpaperListViewActivityB.class).setup();
        scanned(first, 2);
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        String[] folders = {new File(root, "a").getPath(), "/Selected/gallery/images"};

        // Created from the saved bundle without waiting for a scan, the activity must already list
        // the folders.
        WallpaperListViewActivityB restored = Robolectric.buildActivity(WallpaperListViewActivityB.class).create(saved).get();
        assertArrayEquals("shown before any new scan", folders, restored.getGalleryAdapter().getDirNames());
        assertEquals(2, restored.getGalleryAdapter().getCount());

        // This activity gets no bundle, so its folders can only come from the static cache the
        // first scan filled.
        WallpaperListViewActivityB cached = Robolectric.buildActivity(WallpaperListViewActivityB.class).create().get();
        assertArrayEquals(folders, cached.getGalleryAdapter().getDirNames());
    }

    @Test
    public void aRootFolderWithAQuoteInItsNameIsScanned() throws Exception {
        // The root's name contains an apostrophe.
        root = tmp.newFolder("Bob's pictures");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("wallpaper_root_folder_key", root.getPath()).commit();
        picture("a/1.jpg", Color.RED, 1000000000L);
        WallpaperListViewActivityB list = scanned(Robolectric.buildActivity(WallpaperListViewActivityB.class).setup(), 2);
        assertArrayEquals(new String[] {new File(root, "a").getPath(), "/Selected/gallery/images"}, rows(list.getListView()));
    }

    @Test
    public void theOlderListSurvivesASaveBeforeItsFirstScan() throws Exception {
        picture("a/1.jpg", Color.RED, 1000000000L);
        // lock is read with get(null), so it is a static shared by the adapters. Holding it keeps
        // the scan from producing the folder list.
        Field lock = WallpaperFolderAdapter.class.getDeclaredField("lock");
        lock.setAccessible(true);
        WallpaperListViewActivity restored;
        // the scan waits for the adapters' lock, so the folder list is not there yet
        synchronized (lock.get(null)) {
            Bundle saved = new Bundle();
            Robolectric.buildActivity(WallpaperListViewActivity.class).setup().saveInstanceState(saved);
            restored = Robolectric.buildActivity(WallpaperListViewActivity.class).create(saved).get();
        }
        // Once the lock is released, the activity restored from a bundle saved before any scan
        // still scans and lists the folder and the gallery entry.
        await("the restored list scans the folders", () -> restored.getGalleryAdapter().getCount() == 2);
    }
}
