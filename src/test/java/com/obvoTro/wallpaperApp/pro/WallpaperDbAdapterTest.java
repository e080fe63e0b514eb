/*
 * Exercises WallpaperDbAdapter on a fresh application context per test. It covers folder ids,
 * image rows keyed by file path whose re-adds update in place, what each delete returns, the
 * static selectAllLock that holds back selection while a folder is deleted, and the static changed
 * flag that only real changes raise.
 */
package com.obvoTro.wallpaperApp.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDbAdapterTest {

    private WallpaperDbAdapter db;

    @Before
    public void setUp() {
        db = new WallpaperDbAdapter(RuntimeEnvironment.getApplication());
    }

    @Test
    public void foldersAreAddedOnceAndUpdatedInPlace() {
        // Ids are positive. Adding a known path again returns its existing id, and lookups of
        // unknown paths give -1.
        long id = db.addFolder("/sdcard/a", true);
        assertTrue(id > 0);
        assertEquals(id, db.addFolder("/sdcard/a", null));
        assertEquals(id, db.getFolderId("/sdcard/a"));
        assertEquals(-1, db.getFolderId("/sdcard/unknown"));
    }

    @Test
    public void imagesAreKeyedByPathAndListedByFolder() {
        long a = db.addFolder("/sdcard/a", null);
        long b = db.addFolder("/sdcard/b", null);
        // The first add of a path returns a positive value. Adding it again returns 0 and
        // overwrites the stored selection, as the later assert shows.
        assertTrue(db.addImageItem("1", "/sdcard/a/1.jpg", a, true) > 0);
        assertEquals(0, db.addImageItem("1", "/sdcard/a/1.jpg", a, false));
        db.addImageItem("2", "/sdcard/b/2.jpg", b, true);

        AbstractMap<String, ItemData> inA = db.getItemDataListByFolder(a);
        assertEquals(1, inA.size());
        assertFalse("the update stored the new selection", inA.get("/sdcard/a/1.jpg").isSelected());
        assertEquals(2, db.getSelectedItemDataList().size());
    }

    @Test
    public void deletesByPathByFolderAndAll() {
        long a = db.addFolder("/sdcard/a", null);
        long b = db.addFolder("/sdcard/b", null);
        // Selecting by folder stores a row for each path under folder a.
        db.selectImagesByFolder(new String[] {"/sdcard/a/1.jpg", "/sdcard/a/2.jpg"}, a);
        db.addImageItem("3", "/sdcard/b/3.jpg", b, true);

        // Deleting a path succeeds once. A second delete finds no row and returns false.
        assertTrue(db.deleteImageItemByFilePath("/sdcard/a/1.jpg"));
        assertFalse(db.deleteImageItemByFilePath("/sdcard/a/1.jpg"));
        assertTrue(db.deleteImagesByFolder(a));
        assertEquals(0, db.getItemDataListByFolder(a).size());
        assertEquals(1, db.getSelectedItemDataList().size());
        assertTrue(db.deleteAllImages());
        assertTrue(db.getSelectedItemDataList().isEmpty());
    }

    @Test
    public void selectingStopsWhileThatFolderIsBeingDeleted() throws Exception {
        final long a = db.addFolder("/sdcard/a", null);
        Thread deleter;
        // The test thread holds selectAllLock, so the deleter thread blocks on it and its delete
        // of folder a is pending.
        synchronized (WallpaperDbAdapter.selectAllLock) {
            deleter = new Thread(() -> db.deleteImagesByFolder(a));
            deleter.start();
            // Polling until BLOCKED guarantees the deleter has reached the lock before the
            // selection is tried.
            while (deleter.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            // While that folder's delete is pending, the selection adds nothing.
            db.selectImagesByFolder(new String[] {"/sdcard/a/1.jpg"}, a);
            assertEquals(0, db.getItemDataListByFolder(a).size());
        }
        deleter.join();
        // Once the delete has finished, the same selection goes through.
        db.selectImagesByFolder(new String[] {"/sdcard/a/1.jpg"}, a);
        assertEquals(1, db.getItemDataListByFolder(a).size());
    }

    @Test
    public void changedFlagIsRaisedByRealChangesOnly() {
        long a = db.addFolder("/sdcard/a", null);
        db.addImageItem("1", "/sdcard/a/1.jpg", a, true);
        // The flag is static and shared by all adapters, so it is cleared before the checks. A
        // re-add with an unchanged selection and a delete of an absent path must both leave it
        // down.
        WallpaperDbAdapter.setItemDataListChanged(false);
        db.addImageItem("1", "/sdcard/a/1.jpg", a, true);
        db.deleteImageItemByFilePath("/sdcard/none.jpg");
        assertFalse(WallpaperDbAdapter.isItemDataListChanged());
        db.deleteImageItemByFilePath("/sdcard/a/1.jpg");
        assertTrue(WallpaperDbAdapter.isItemDataListChanged());
    }
}
