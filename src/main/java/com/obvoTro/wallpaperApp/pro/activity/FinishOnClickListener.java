/*
 * Dialog button handler that finishes WallpaperSettings. The button index is ignored, so every
 * button it is attached to closes the screen.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final WallpaperSettings settings;

    FinishOnClickListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        settings.finish();
    }
}
