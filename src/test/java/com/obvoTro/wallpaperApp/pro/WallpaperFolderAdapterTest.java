/*
 * Checks how WallpaperFolderAdapter splits a directory listing into folder paths and file paths,
 * and which folders addImageFolders keeps when filtered for images. The adapter is built on a
 * created folder-list activity.
 */
package com.obvoTro.wallpaperApp.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obvoTro.wallpaperApp.pro.activity.WallpaperListViewActivityB;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperFolderAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WallpaperFolderAdapter adapter;

    @Before
    public void setUp() {
        adapter = new WallpaperFolderAdapter(
                Robolectric.buildActivity(WallpaperListViewActivityB.class).create().get(), 0, null);
    }

    @Test
    public void splitFileListSeparatesFoldersFromFiles() throws Exception {
        File a = tmp.newFolder("a"), b = tmp.newFolder("b"), picture = tmp.newFile("x.jpg");
        // Folders keep their relative order, a before b, even with a file between them. totalCount
        // counts both kinds: 2 folders + 1 file = 3.
        adapter.splitFileList(new File[] {a, picture, b});
        assertArrayEquals(new String[] {a.getAbsolutePath(), b.getAbsolutePath()}, adapter.getDirNames());
        assertArrayEquals(new String[] {picture.getAbsolutePath()}, adapter.fileNames);
        assertEquals(3, adapter.totalCount);

        // A null listing leaves the previous split and count as they were.
        adapter.splitFileList(null);
        assertEquals("a missing list changes nothing", 3, adapter.totalCount);
    }

    @Test
    public void addImageFoldersKeepsFoldersHoldingPictures() throws Exception {
        File pictures = tmp.newFolder("pictures"), texts = tmp.newFolder("texts");
        new File(pictures, "1.png").createNewFile();
        new File(texts, "1.txt").createNewFile();
        // The input mixes a folder with a picture, one without, a null entry and a plain file.
        // Only the folder holding a picture remains.
        adapter.addImageFolders(new File[] {pictures, texts, null, new File(pictures, "1.png")}, new ImageFileFilter());
        assertEquals(Arrays.asList(pictures), adapter.imageDirs);
    }
}
