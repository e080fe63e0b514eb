/*
 * Runs the contextual action bar for the WallpaperGalleryGridViewActivity grid. It inflates the
 * contextual menu, shows the selection count, logs an event and then routes select-all and delete
 * to the activity. When the mode ends, it clears the adapter's action-mode reference. Each handled
 * action finishes the mode, and that in turn triggers onDestroyActionMode.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvoTro.wallpaperApp.R;

class GalleryGridActionModeCallback implements ActionMode.Callback {

    final WallpaperGalleryGridViewActivity activity;

    GalleryGridActionModeCallback(WallpaperGalleryGridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.select_all_actionbar:
                activity.trackEvent("ACTION_BAR_BUTTON", "selectAll", "tickIcon", 1);
                activity.selectAllImages();
                // Finishing the mode here leads to onDestroyActionMode, which clears the adapter's
                // stored mode.
                mode.finish();
                break;
            case R.id.delete_all_actionbar:
                activity.trackEvent("ACTION_BAR_BUTTON", "deleteAll", "crossIcon", 1);
                activity.deleteImages();
                mode.finish();
                break;
            default:
                // Returning false for any other item id tells the framework the click was not
                // consumed here.
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.contextual_grid_actionbar, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The adapter's mode is cleared only when gridFragment exists; without this guard a null
        // fragment would throw when the mode closes.
        if (activity.gridFragment != null) {
            activity.gridFragment.getAdapter().setActionMode(null);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem item;
        boolean handled;
        item = mode.getMenu().findItem(R.id.selectedItemCounter);
        handled = false;
        // For example, with 3 selected items the title reads "Selected 3" and the condensed title
        // "3". If the menu has no counter item, nothing changes, and false reports that the menu
        // was not updated.
        if (item != null) {
            item.setTitle("Selected " + activity.gridFragment.getAdapter().getItemData().size());
            item.setTitleCondensed("" + activity.gridFragment.getAdapter().getItemData().size());
            handled = true;
        }
        return handled;
    }
}
