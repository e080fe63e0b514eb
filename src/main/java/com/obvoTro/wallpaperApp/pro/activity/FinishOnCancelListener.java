/*
 * Finishes the WallpaperSettings activity when its dialog is cancelled, for example by the back
 * key or a touch outside the dialog.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {

    final WallpaperSettings settings;

    FinishOnCancelListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        settings.finish();
    }
}
