/*
 * Get-app button of the missing-gallery dialog. It logs the event through the host EventTracker,
 * finishes the host activity, and then opens the market page of the gallery app named by the
 * suitable_gallery_app string.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.obvoTro.utils.EventTracker;
import com.obvoTro.wallpaperApp.R;

class MissingGalleryGetAppListener implements DialogInterface.OnClickListener {

    final MissingGalleryDialogFragment fragment;

    MissingGalleryGetAppListener(MissingGalleryDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((EventTracker) fragment.getActivity()).trackEvent("CAT_DIALOG", "GET_APP", "GET_APP", 1);
        fragment.getActivity().finish();
        Resources resources = fragment.getResources();
        // The URI is the market details scheme with the package id from suitable_gallery_app
        // appended, opened with a VIEW intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + resources.getString(R.string.suitable_gallery_app)));
        fragment.startActivity(intent);
    }
}
