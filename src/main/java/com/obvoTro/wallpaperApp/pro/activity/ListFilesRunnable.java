/*
 * Writes one debug log entry each time it runs and has no other effect.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;

class ListFilesRunnable implements Runnable {

    final MyWallpaperApp app;

    ListFilesRunnable(MyWallpaperApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        Log.d("MyWallpaperApp", "listFilesRunnable");
    }
}
