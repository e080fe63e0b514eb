package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;

/**
 * Plain button path to deleteImages. It logs no event and ends no action mode.
 */
class DeleteAllClickListener implements View.OnClickListener {

    final WallpaperGalleryGridViewActivity activity;

    DeleteAllClickListener(WallpaperGalleryGridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.deleteImages();
    }
}
