/*
 * Receives license-check results and passes them to MyWallpaperApp, and does nothing once that
 * activity is finishing. An allow always posts the license result. A denial also posts the result
 * if MyWallpaperApp.licenseChecked is already set; otherwise it calls postLicenseCheck with a flag
 * based on the reason code.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.obvoTro.wallpaperApp.R;

class LicenseCheckCallback implements LicenseCheckerCallback {

    final MyWallpaperApp app;

    LicenseCheckCallback(MyWallpaperApp mywallpaperapp) {
        app = mywallpaperapp;
    }

    @Override
    public void allow(int i) {
        // Checking isFinishing first keeps results from reaching an activity that is closing.
        if (!app.isFinishing()) {
            Log.d("MyWallpaperApp", (new StringBuilder()).append("26032012  Allowed / Licenced = policy Reason=").append(i).toString());
            app.postLicenseResult();
        }
    }

    @Override
    public void dontAllow(int i) {
        if (!app.isFinishing()) {
            Log.d("MyWallpaperApp", (new StringBuilder()).append("26032012  NOT Allowed / NOT Licenced policy Reason=").append(i).toString());
            if (MyWallpaperApp.licenseChecked) {
                app.postLicenseResult();
            } else {
                MyWallpaperApp mywallpaperapp = app;
                boolean flag;
                // Only reason code 291 passes true; every other code passes false.
                if (i == 291) {
                    flag = true;
                } else {
                    flag = false;
                }
                mywallpaperapp.postLicenseCheck(flag);
            }
        }
    }

    @Override
    public void applicationError(int i) {
        // Application errors are logged with their code, and no license result is posted for them.
        if (!app.isFinishing()) {
            Log.d("MyWallpaperApp", (new StringBuilder()).append("26032012  license application error= ").append(i).toString());
            String s = String.format(app.getString(R.string.application_error), new Object[]{
                Integer.valueOf(i)
            });
        }
    }
}
