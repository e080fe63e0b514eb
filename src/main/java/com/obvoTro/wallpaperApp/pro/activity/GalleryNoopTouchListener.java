/*
 * Touch listener that always returns false and so consumes nothing; the view and its parents
 * handle each event as usual.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.view.MotionEvent;
import android.view.View;

class GalleryNoopTouchListener implements View.OnTouchListener {

    final WallpaperGalleryGridViewActivity activity;

    GalleryNoopTouchListener(WallpaperGalleryGridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
