/*
 * Closes the activity hosting the license dialog when the button is pressed. getActivity must be
 * non-null then, since it is used without a check.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

class LicenseDialogFinishListener implements android.content.DialogInterface.OnClickListener {

    final LicenseDialogFragment fragment;

    LicenseDialogFinishListener(LicenseDialogFragment licensedialogfragment) {
        fragment = licensedialogfragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        fragment.getActivity().finish();
    }
}
