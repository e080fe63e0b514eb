package com.obvoTro.wallpaperApp.pro.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obvoTro.wallpaperApp.R;

/**
 * Contextual action bar for multi-select in the gallery grid. It offers select all and delete
 * selected, plus a live count of selected items.
 */
class GalleryGridActionModeCallback implements ActionMode.Callback {

    final WallpaperGalleryGridViewActivity activity;

    GalleryGridActionModeCallback(WallpaperGalleryGridViewActivity wallpapergallerygridviewactivity) {
        activity = wallpapergallerygridviewactivity;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem) {
        // Returning true marks the item as handled; any other id returns false.
        boolean flag = true;
        switch (menuitem.getItemId()) {
            case R.id.select_all_actionbar:
                activity.trackEvent("ACTION_BAR_BUTTON", "selectAll", "tickIcon", 1);
                activity.selectAllImages();
                // Both actions end the action mode when done, which leads to onDestroyActionMode.
                actionmode.finish();
                break;
            case R.id.delete_all_actionbar:
                activity.trackEvent("ACTION_BAR_BUTTON", "deleteAll", "crossIcon", 1);
                activity.deleteImages();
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
        // gridFragment may be null when the mode ends. The adapter's action mode is cleared only
        // when the fragment exists.
        if (activity.gridFragment != null) {
            activity.gridFragment.getAdapter().setActionMode(null);
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
        MenuItem menuitem;
        boolean flag;
        // If the counter item is missing from the menu, nothing changes and false is returned.
        // With 3 items selected, the title reads "Selected 3" and the condensed title reads "3".
        menuitem = actionmode.getMenu().findItem(R.id.selectedItemCounter);
        flag = false;
        if (menuitem != null) {
            menuitem.setTitle((new StringBuilder()).append("Selected ").append(activity.gridFragment.getAdapter().getItemData().size()).toString());
            menuitem.setTitleCondensed((new StringBuilder()).append("").append(activity.gridFragment.getAdapter().getItemData().size()).toString());
            flag = true;
        }
        return flag;
    }
}
