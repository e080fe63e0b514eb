/*
 * Button handler that calls selectAllImages on the gallery activity. Unlike the action-bar path,
 * it logs no event.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;

class SelectAllClickListener implements View.OnClickListener {

    final WallpaperGalleryGridViewActivity activity;

    SelectAllClickListener(WallpaperGalleryGridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectAllImages();
    }
}
