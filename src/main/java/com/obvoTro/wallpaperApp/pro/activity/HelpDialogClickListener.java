package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

/**
 * This button handler does nothing, so the dialog's own dismissal is the only effect.
 */
class HelpDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final HelpDialogFragment fragment;

    HelpDialogClickListener(HelpDialogFragment helpdialogfragment) {
        fragment = helpdialogfragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
