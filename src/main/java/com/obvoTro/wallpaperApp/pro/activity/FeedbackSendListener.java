/*
 * Handles the send button of the feedback dialog by recording a tracking event and then opening an
 * email composer addressed to the feedback address held in resources.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import com.obvoTro.utils.EventTracker;
import com.obvoTro.wallpaperApp.R;

 class FeedbackSendListener implements DialogInterface.OnClickListener {

final FeedbackDialogFragment feedbackFragment;

	FeedbackSendListener(FeedbackDialogFragment feedbackDialogFragment) {
		feedbackFragment = feedbackDialogFragment;
	}

	/**
	 * The host activity must implement EventTracker, or the cast throws before the email is built.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		((EventTracker) feedbackFragment.getActivity()).trackEvent(
				"CAT_DIALOG", "FEEDBACK", "SEND", 1);

		Resources resources = feedbackFragment.getResources();
		// ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mailto links.
		// The subject carries the package name and the device model.
		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setData(Uri.parse("mailto:"
				+ resources.getString(R.string.feedback_email)));
		i.putExtra(Intent.EXTRA_SUBJECT, "feedback "
				+ feedbackFragment.getActivity().getPackageName() + " Model:" + Build.MODEL);
		feedbackFragment.startActivity(Intent.createChooser(i, "Send Feedback"));

	}

}
