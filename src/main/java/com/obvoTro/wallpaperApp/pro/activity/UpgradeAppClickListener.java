package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.obvoTro.utils.EventTracker;
import com.obvoTro.wallpaperApp.R;

/**
 * Store button of the upgrade dialog. It logs the tap and opens the pro package's listing.
 */
class UpgradeAppClickListener implements android.content.DialogInterface.OnClickListener {

    final UpgradeAppDialog dialog;

    UpgradeAppClickListener(UpgradeAppDialog upgradeappdialog) {
        dialog = upgradeappdialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        ((EventTracker) dialog.getActivity()).trackEvent("CAT_DIALOG", "UPGRADE", "APPSTORE", 1);
        Resources resources = dialog.getResources();
        // The address is app_store_url with pro_package_name appended directly, so app_store_url
        // must end exactly where the package id belongs.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append(dialog.resources.getString(R.string.app_store_url)).append(resources.getString(R.string.pro_package_name)).toString()));
        dialog.startActivity(intent);
    }
}
