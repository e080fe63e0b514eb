package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;

/**
 * Calls openGallery directly, with no fallback or toast, so its exceptions reach the caller.
 */
class GalleryMenuClickListener implements View.OnClickListener {


    final WallpaperGalleryGridViewActivity activity;

    GalleryMenuClickListener(WallpaperGalleryGridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        MyWallpaperApp.openGallery(activity);
    }
}
