/*
 * Runnable that logs a debug line and then calls openAppFolder on the MyWallpaperApp activity it
 * was built with.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;

class OpenFolderRunnable implements Runnable {

    final MyWallpaperApp app;

    OpenFolderRunnable(MyWallpaperApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        Log.d("MyWallpaperApp", "mOpenFolderRunnable ");
        app.openAppFolder();
    }
}
