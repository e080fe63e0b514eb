package com.obvoTro.wallpaperApp.pro.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning false never consumes a touch, so the view's own touch handling still runs.
 */
class NoopTouchListener implements android.view.View.OnTouchListener {

    final WallpaperGalleryGridViewActivity activity;

    NoopTouchListener(WallpaperGalleryGridViewActivity wallpapergallerygridviewactivity) {
        activity = wallpapergallerygridviewactivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        return false;
    }
}
