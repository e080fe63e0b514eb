package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;

/**
 * Runnable wrapper that logs each run and then calls deleteAllImages on the app.
 */
class DeleteAllImagesRunnable implements Runnable {

    final MyWallpaperApp app;

    DeleteAllImagesRunnable(MyWallpaperApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        Log.d("MyWallpaperApp", "mDeleteAllImagesRunnable");
        app.deleteAllImages();
    }
}
