/*
 * Handles action-bar list navigation. The last entry of activity.dirList switches the adapter to
 * view type 2, and any other entry to type 1. Then the folder at that index is selected.
 */
package com.obvoTro.wallpaperApp.pro.activity;

class GalleryNavigationListener implements com.actionbarsherlock.app.ActionBar.OnNavigationListener {

    final WallpaperGalleryGridViewActivity activity;

    GalleryNavigationListener(WallpaperGalleryGridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(int i, long l) {
        // For example, with 4 entries in dirList, index 3 picks type 2 and indexes 0 to 2 pick
        // type 1.
        if (i == -1 + activity.dirList.length) {
            activity.gridFragment.getAdapter().setViewType(2);
        } else {
            activity.gridFragment.getAdapter().setViewType(1);
        }
        activity.setSelectedFolder(i);
        return false;
    }
}
