/*
 * Cancel button of the upgrade dialog. It only logs a CAT_DIALOG_UPGRADE CANCEL event through the
 * host activity, which must implement EventTracker.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

import com.obvoTro.utils.EventTracker;

class UpgradeCancelListener implements DialogInterface.OnClickListener {

    final UpgradeAppDialog dialog;

    UpgradeCancelListener(UpgradeAppDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        ((EventTracker) dialog.getActivity()).trackEvent("CAT_DIALOG_UPGRADE", "UPGRADE", "CANCEL", 2);
    }
}
