package com.obvoTro.wallpaperApp.pro.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvoTro.wallpaperApp.R;

/**
 * Contextual action bar for the wallpaper grid. Select all goes through selectImagesByFolder2 and
 * delete goes through deleteImages3.
 */
class WallpaperGridActionModeCallback implements ActionMode.Callback {

    final WallpaperGridViewActivity activity;

    WallpaperGridActionModeCallback(WallpaperGridViewActivity wallpapergridviewactivity) {
        activity = wallpapergridviewactivity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem) {
        // Returning true marks the item as handled; any other id returns false.
        boolean flag = true;
        switch (menuitem.getItemId()) {
            case R.id.select_all_actionbar:
                activity.trackEvent("ACTION_BAR_BUTTON", "selectAll", "tickIcon", 1);
                activity.selectImagesByFolder2();
                // Ending the mode leads to onDestroyActionMode, which clears the adapter's action
                // mode.
                actionmode.finish();
                break;
            case R.id.delete_all_actionbar:
                activity.trackEvent("ACTION_BAR_BUTTON", "deleteAll", "crossIcon", 1);
                activity.deleteImages3();
                actionmode.finish();
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
        actionmode.getMenuInflater().inflate(R.menu.contextual_grid_actionbar, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionmode) {
        // gridFragment is used without a check, so it must still exist when the mode ends.
        activity.gridFragment.getAdapter().setActionMode(null);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
        // The counter item must be in the inflated menu. With 4 items selected, the title reads
        // "Selected 4" and the condensed title reads "4".
        MenuItem menuitem = actionmode.getMenu().findItem(R.id.selectedItemCounter);
        menuitem.setTitle((new StringBuilder()).append("Selected ").append(activity.gridFragment.getAdapter().getItemData().size()).toString());
        menuitem.setTitleCondensed((new StringBuilder()).append("").append(activity.gridFragment.getAdapter().getItemData().size()).toString());
        return true;
    }
}
