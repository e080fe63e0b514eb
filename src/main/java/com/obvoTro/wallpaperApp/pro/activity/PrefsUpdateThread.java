package com.obvoTro.wallpaperApp.pro.activity;

/**
 * Runs scanFolders on this thread, then posts the progress dismissal to uiHandler.
 */
class PrefsUpdateThread extends Thread {

    final WallpaperSettings.Prefs1Fragment fragment;

    PrefsUpdateThread(WallpaperSettings.Prefs1Fragment wallpapersettings_prefs1fragment) {
        super();
        fragment = wallpapersettings_prefs1fragment;
    }

    @Override
    public void run() {
        WallpaperSettings.scanFolders();
        // The dismissal is posted only after scanFolders returns.
        WallpaperSettings.uiHandler.post(WallpaperSettings.dismissProgressTask);
    }
}
