/*
 * Tests the folder picture grid: opening a folder from the extras the folder list passes, and
 * waiting for the licence before the menu works. It also covers storing each tapped picture as
 * selected under its folder, select all and deselect all from the menu, and switching folders
 * through the action bar spinner. Folder a holds two pictures and folder b holds one, so the
 * grid's child count tells which folder is shown. Checks use await because the grid and the
 * database fill in only after the activity has started.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import static com.obvoTro.wallpaperApp.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Spinner;

import com.obvoTro.wallpaperApp.DeviceMediaStore;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.WallpaperDbAdapter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGridTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reads the database the activity writes, through the same application context.
     */
    private final WallpaperDbAdapter db = new WallpaperDbAdapter(RuntimeEnvironment.getApplication());

    /**
     * Counts the pictures stored as selected across all folders, not only the shown one.
     */
    private int selected() {
        return db.getSelectedItemDataList().size();
    }

    @Test
    public void tapsSelectAllAndDeselectAllStoreTheSelection() throws Exception {
        // Static and possibly set by an earlier test, so it is cleared to make the unlicensed menu
        // check below hold.
        MyWallpaperApp.licenseChecked = false;
        DeviceMediaStore store = DeviceMediaStore.register();
        File a = tmp.newFolder("a"), b = tmp.newFolder("b");
        store.addPicture(new File(a, "1.jpg"), Color.RED, 1000000000L);
        store.addPicture(new File(a, "2.jpg"), Color.RED, 2000000000L);
        store.addPicture(new File(b, "3.jpg"), Color.BLUE, 3000000000L);

        // what the folder list hands on when a folder is tapped
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WallpaperGridViewActivity.class)
                .putExtra("ImageFolderPath", a.getPath()).putExtra("VIEW_TYPE", 1)
                .putExtra("mDirList", new String[] {a.getPath(), b.getPath(), "/Selected/gallery/images"});
        WallpaperGridViewActivity grid = Robolectric.buildActivity(WallpaperGridViewActivity.class, open).setup().get();
        GridView pictures = grid.getGridView();
        await("the folder's pictures", () -> pictures.getChildCount() == 2);
        // While unlicensed, the menu item click is reported as not handled.
        assertTrue("the menu waits for the licence", !shadowOf(grid).clickMenuItem(R.id.select_all_actionbar));
        new LicenseCheckCallback(grid).allow(0x0100);
        // uiEnabled turning true is the sign that the licence result took effect.
        await("the grid is enabled once licensed", () -> grid.uiEnabled);

        // Tapping the first child toggles it: the first tap stores it and the second removes it.
        pictures.getChildAt(0).performClick();
        await("a tap selects the picture", () -> selected() == 1);
        // The action mode's counter item shows the size of the selection as its title.
        assertEquals("Selected 1", grid.gridFragment.getAdapter().getActionMode().getMenu()
                .findItem(R.id.selectedItemCounter).getTitle().toString());
        // The selected picture is stored under folder a's database id, not the gallery folder.
        assertEquals("stored under its folder", 1, db.getItemDataListByFolder(db.getFolderId(a.getPath())).size());
        pictures.getChildAt(0).performClick();
        await("a second tap removes it", () -> selected() == 0);

        assertTrue(shadowOf(grid).clickMenuItem(R.id.select_all_actionbar));
        await("select all stores every picture of the folder", () -> selected() == 2);
        // The delete_all item acts as deselect all here, leaving no picture of the folder
        // selected.
        assertTrue(shadowOf(grid).clickMenuItem(R.id.delete_all_actionbar));
        await("deselect all removes them", () -> selected() == 0);

        Spinner folders = spinner(grid.getWindow().getDecorView());
        // Position 1 is folder b in the mDirList passed above.
        folders.setSelection(1);
        // a device tells the spinner's listener on its next layout, which Robolectric leaves out
        folders.getOnItemSelectedListener().onItemSelected(folders, null, 1, 1);
        await("the spinner switches to the other folder", () -> pictures.getChildCount() == 1);
        // Folder b's single picture is shown, and the activity now reports b as its current
        // folder.
        assertEquals(b.getPath(), grid.getCurrentDirPath());
    }

    /**
     * Depth-first search of the view tree that returns the first Spinner found, or null when there
     * is none; the loop condition also stops at leaf views, since they are not ViewGroups.
     */
    private static Spinner spinner(View view) {
        if (view instanceof Spinner)
            return (Spinner) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner found = spinner(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }
}
