/*
 * Store button of the upgrade dialog. It logs an UPGRADE APPSTORE event through the host activity,
 * which must implement EventTracker, then opens a VIEW intent for the pro app's store page.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.obvoTro.utils.EventTracker;
import com.obvoTro.wallpaperApp.R;

class UpgradeAppClickListener implements DialogInterface.OnClickListener {

    final UpgradeAppDialog dialog;

    UpgradeAppClickListener(UpgradeAppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        ((EventTracker) dialog.getActivity()).trackEvent("CAT_DIALOG", "UPGRADE", "APPSTORE", 1);
        Resources resources = dialog.getResources();
        // The URI is the app_store_url string followed by pro_package_name. The first is read
        // through dialog.resources and the second through getResources.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dialog.resources.getString(R.string.app_store_url) + resources.getString(R.string.pro_package_name)));
        dialog.startActivity(intent);
    }
}
