/*
 * License dialog button whose action is fixed when it is built. When licensed, it tells the host
 * activity, which must implement Refreshable, to refresh. Otherwise it opens the market details
 * page for the running app.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.obvoTro.wallpaperApp.pro.Refreshable;

class LicenseDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final LicenseDialogFragment fragment;
    private final boolean licensed;

    LicenseDialogClickListener(LicenseDialogFragment licensedialogfragment, boolean flag) {
        fragment = licensedialogfragment;
        licensed = flag;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        if (licensed) {
            ((Refreshable) fragment.getActivity()).refresh();
        } else {
            // The id parameter is the host activity's package name, so the page always matches the
            // package that is running.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse((new StringBuilder()).append("http://market.android.com/details?id=").append(fragment.getActivity().getPackageName()).toString()));
            fragment.startActivity(intent);
        }
    }
}
