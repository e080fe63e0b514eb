/*
 * Button handler for the help dialog. The click runs no code here, so only the dialog's own button
 * behaviour applies.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

class HelpDialogClickListener implements DialogInterface.OnClickListener {

    final HelpDialogFragment fragment;

    HelpDialogClickListener(HelpDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
