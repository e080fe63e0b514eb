/*
 * Runnable that logs a line and then tells MyWallpaperApp the license check passed by calling
 * onLicenseResult(true).
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;

class EnableUiRunnable implements Runnable {

    final MyWallpaperApp app;

    EnableUiRunnable(MyWallpaperApp mywallpaperapp) {
        app = mywallpaperapp;
    }

    @Override
    public void run() {
        Log.d("MyWallpaperApp", "24082012  Allowed / Licenced doEnable().EnableUI(true)");
        app.onLicenseResult(true);
    }
}
