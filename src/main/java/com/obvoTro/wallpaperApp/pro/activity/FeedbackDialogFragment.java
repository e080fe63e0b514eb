/*
 * Builds a two-button dialog asking for feedback by mail, with each button handled by its own
 * listener that is given this fragment.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvoTro.wallpaperApp.R;

/**
 * Asks the user to send feedback by mail.
 */
public class FeedbackDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Needs no arguments, since the title and text are fixed resources, so the plain
		// constructor is enough.
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.feedback_title)
				.setMessage(R.string.feedback_text)
				.setPositiveButton(R.string.send_button, new FeedbackSendListener(this))
				.setNegativeButton(android.R.string.cancel, new FeedbackCancelListener(this))
				.create();
	}
}
