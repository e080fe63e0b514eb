package com.obvoTro.wallpaperApp.pro.activity;

class GalleryNavigationListener implements com.actionbarsherlock.app.ActionBar.OnNavigationListener {

    final WallpaperGalleryGridViewActivity activity;

    GalleryNavigationListener(WallpaperGalleryGridViewActivity wallpapergallerygridviewactivity) {
        activity = wallpapergallerygridviewactivity;
    }

    @Override
    public boolean onNavigationItemSelected(int i, long l) {
        // The last navigation item sets display mode 2; every other item uses mode 1.
        if (i == -1 + activity.navigationItems.length) {
            activity.gridFragment.getAdapter().setDisplayMode(2);
        } else {
            activity.gridFragment.getAdapter().setDisplayMode(1);
        }
        activity.showNavigationItem(i);
        // Returns false even though the selection has been applied.
        return false;
    }
}
