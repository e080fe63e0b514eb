package com.obvoTro.wallpaperApp.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileFiltersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void imageFilterTakesImageExtensionsOnly() throws Exception {
        ImageFileFilter filter = new ImageFileFilter();
        assertTrue(filter.accept(tmp.newFile("a.JPG")));
        assertTrue(filter.accept(tmp.newFile("b.jpeg")));
        assertFalse(filter.accept(tmp.newFile("c.txt")));
        assertFalse(filter.accept(tmp.newFolder("d")));
    }

    @Test
    public void imageAndFolderFilterAlsoTakesFolders() throws Exception {
        ImageAndFolderFilter filter = new ImageAndFolderFilter();
        assertTrue(filter.accept(tmp.newFile("a.png")));
        assertTrue(filter.accept(tmp.newFolder("d")));
        assertFalse(filter.accept(tmp.newFile("c.txt")));
    }

    @Test
    public void dateComparatorPutsNewestFirst() throws Exception {
        File old = tmp.newFile("old.jpg");
        File young = tmp.newFile("young.jpg");
        old.setLastModified(1000000L);
        young.setLastModified(2000000L);
        FileDateComparator comparator = new FileDateComparator();
        assertEquals(-1, comparator.compare(young, old));
        assertEquals(1, comparator.compare(old, young));
        assertEquals(0, comparator.compare(old, old));
    }
}
