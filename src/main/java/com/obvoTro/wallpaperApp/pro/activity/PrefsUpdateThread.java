/*
 * Background thread that runs WallpaperSettings.scanFolders and then posts dismissProgressTask to
 * uiHandler, so the dismissal runs on that handler's thread.
 */
package com.obvoTro.wallpaperApp.pro.activity;

class PrefsUpdateThread extends Thread {

    final WallpaperSettings.PrefsFragment fragment;

    PrefsUpdateThread(WallpaperSettings.PrefsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        WallpaperSettings.scanFolders();
        WallpaperSettings.uiHandler.post(WallpaperSettings.dismissProgressTask);
    }
}
