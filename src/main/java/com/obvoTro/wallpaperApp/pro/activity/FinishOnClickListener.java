package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

/**
 * Any button of the dialog closes the whole settings activity, whatever index is passed.
 */
class FinishOnClickListener implements android.content.DialogInterface.OnClickListener {

    final WallpaperSettings settings;

    FinishOnClickListener(WallpaperSettings wallpapersettings) {
        settings = wallpapersettings;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        settings.finish();
    }
}
