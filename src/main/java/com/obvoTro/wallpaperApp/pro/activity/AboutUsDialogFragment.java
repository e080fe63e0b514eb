/*
 * Shows a one-button about dialog. Its title resource id travels in the fragment arguments, so it
 * survives the fragment being recreated.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvoTro.wallpaperApp.R;

/**
 * What the app is and who makes it.
 */
public class AboutUsDialogFragment extends DialogFragment {

	/**
	 * Stores the title resource id under "title", where onCreateDialog reads it back, so the
	 * fragment has to be created through this method.
	 */
	public static AboutUsDialogFragment newInstance(int title, int number) {
		AboutUsDialogFragment fragment = new AboutUsDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OK button's handling lives in AboutUsClickListener, which is given this fragment.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt("title"))
				.setMessage(R.string.about_text)
				.setPositiveButton(android.R.string.ok, new AboutUsClickListener(this))
				.create();
	}
}
