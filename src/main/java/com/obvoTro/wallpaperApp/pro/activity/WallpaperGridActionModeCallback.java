/*
 * Runs the contextual action bar for WallpaperGridViewActivity: it inflates the menu, keeps a
 * selected-count title, handles two logged actions that end the mode, and clears the adapter's
 * action-mode reference on exit.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvoTro.wallpaperApp.R;

/**
 * Contextual action bar for the wallpaper grid. Select all goes through selectImagesByFolder and
 * delete goes through deleteImages.
 */
class WallpaperGridActionModeCallback implements ActionMode.Callback {

    final WallpaperGridViewActivity activity;

    WallpaperGridActionModeCallback(WallpaperGridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.select_all_actionbar:
                activity.trackEvent("ACTION_BAR_BUTTON", "selectAll", "tickIcon", 1);
                activity.selectImagesByFolder();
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
        // gridFragment must be set whenever the mode ends, because it is used here without a
        // check.
        activity.gridFragment.getAdapter().setActionMode(null);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The inflated menu must contain selectedItemCounter, since item is used without a check.
        // For example, 5 selected items give "Selected 5" and "5".
        MenuItem item = mode.getMenu().findItem(R.id.selectedItemCounter);
        item.setTitle("Selected " + activity.gridFragment.getAdapter().getItemData().size());
        item.setTitleCondensed("" + activity.gridFragment.getAdapter().getItemData().size());
        // This always returns true, telling the framework the menu was updated on every prepare.
        return true;
    }
}
