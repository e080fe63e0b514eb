/*
 * Posted to show the license dialog. It first hides the indeterminate progress spinner, then shows
 * LicenseDialogFragment tagged "dialog", with mode 1 when licensed and 0 when not.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import com.obvoTro.wallpaperApp.R;

class LicenseDialogRunnable2 implements Runnable {

    final MyWallpaperApp app;
    private final boolean licensed;

    LicenseDialogRunnable2(MyWallpaperApp mywallpaperapp, boolean flag) {
        app = mywallpaperapp;
        licensed = flag;
    }

    @Override
    public void run() {
        app.setSupportProgressBarIndeterminateVisibility(false);
        int i;
        if (licensed) {
            i = 1;
        } else {
            i = 0;
        }
        LicenseDialogFragment.newInstance(R.string.license_dialog, i).show(app.getSupportFragmentManager(), "dialog");
    }
}
