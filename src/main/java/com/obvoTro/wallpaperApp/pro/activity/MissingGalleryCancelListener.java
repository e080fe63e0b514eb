/*
 * Cancel button of the missing-gallery dialog. It logs the cancel event through the host activity,
 * which must implement EventTracker, then finishes that activity. Logging comes first, while
 * getActivity is still in use.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

import com.obvoTro.utils.EventTracker;

class MissingGalleryCancelListener implements DialogInterface.OnClickListener {

    final MissingGalleryDialogFragment fragment;

    MissingGalleryCancelListener(MissingGalleryDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        ((EventTracker) fragment.getActivity()).trackEvent("CAT_DIALOG", "GET_APP", "CANCEL", 2);
        fragment.getActivity().finish();
    }
}
