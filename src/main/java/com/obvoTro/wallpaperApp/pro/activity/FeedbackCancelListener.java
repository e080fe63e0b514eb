/*
 * Negative button of the feedback dialog. It only logs a CAT_DIALOG_FB FEEDBACK CANCEL event
 * through the host activity, which must implement EventTracker.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

import com.obvoTro.utils.EventTracker;

class FeedbackCancelListener implements DialogInterface.OnClickListener {

    final FeedbackDialogFragment fragment;

    FeedbackCancelListener(FeedbackDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((EventTracker) fragment.getActivity()).trackEvent("CAT_DIALOG_FB", "FEEDBACK", "CANCEL", 2);
    }
}
