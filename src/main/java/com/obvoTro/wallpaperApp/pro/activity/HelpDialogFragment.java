/*
 * Shows a one-button help dialog. Its title resource id comes from the fragment arguments, so it
 * survives the fragment being recreated.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvoTro.wallpaperApp.R;

/**
 * How the app is used.
 */
public class HelpDialogFragment extends DialogFragment {

	/**
	 * Stores the title resource id under "title" for onCreateDialog, so create the fragment here
	 * and not with the plain constructor.
	 */
	public static HelpDialogFragment newInstance(int title, int number) {
		HelpDialogFragment fragment = new HelpDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OK button is handled by HelpDialogClickListener, which is given this fragment.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt("title"))
				.setMessage(R.string.help_text)
				.setPositiveButton(android.R.string.ok, new HelpDialogClickListener(this))
				.create();
	}
}
