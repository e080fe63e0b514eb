package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;

/**
 * Runnable wrapper that logs each run and then calls deleteImages2 on the app.
 */
class DeleteAllImagesRunnable implements Runnable {

    final MyWallpaperApp app;

    DeleteAllImagesRunnable(MyWallpaperApp mywallpaperapp) {
        app = mywallpaperapp;
    }

    @Override
    public void run() {
        Log.d("MyWallpaperApp", "mDeleteAllImagesRunnable");
        app.deleteImages2();
    }
}
