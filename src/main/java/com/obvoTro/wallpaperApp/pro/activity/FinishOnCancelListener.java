package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

/**
 * Cancelling the dialog finishes the settings activity, the same as FinishOnClickListener's button
 * path.
 */
class FinishOnCancelListener implements android.content.DialogInterface.OnCancelListener {

    final WallpaperSettings settings;

    FinishOnCancelListener(WallpaperSettings wallpapersettings) {
        settings = wallpapersettings;
    }

    @Override
    public void onCancel(DialogInterface dialoginterface) {
        settings.finish();
    }
}
