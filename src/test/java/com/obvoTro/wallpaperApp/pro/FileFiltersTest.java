/*
 * Checks ImageFileFilter against real entries made in a JUnit temporary folder. Image extensions
 * pass whatever their letter case, while other extensions and directories are rejected.
 */
package com.obvoTro.wallpaperApp.pro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        // The upper-case JPG shows that the extension match ignores case.
        assertTrue(filter.accept(tmp.newFile("a.JPG")));
        assertTrue(filter.accept(tmp.newFile("b.jpeg")));
        assertFalse(filter.accept(tmp.newFile("c.txt")));
        assertFalse(filter.accept(tmp.newFolder("d")));
    }
}
