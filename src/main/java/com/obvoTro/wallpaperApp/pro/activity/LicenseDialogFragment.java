package com.obvoTro.wallpaperApp.pro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvoTro.wallpaperApp.R;

/**
 * Shown when the licence check refuses the app: retry (when the check asks for one) or buy, and
 * exit. It cannot be cancelled, so the screen stays behind it.
 */
public class LicenseDialogFragment extends DialogFragment {

	public static LicenseDialogFragment newInstance(int title, int retry) {
		LicenseDialogFragment fragment = new LicenseDialogFragment();
		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("retry", retry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		boolean retry = getArguments().getInt("retry") == 1;
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setTitle(getArguments().getInt("title"))
				.setMessage(retry ? R.string.license_retry_message : R.string.license_refused_message)
				.setPositiveButton(retry ? R.string.retry_button : R.string.buy_button,
						new LicenseDialogClickListener(this, retry))
				.setNegativeButton(R.string.exit_button, new LicenseDialogFinishListener(this))
				.create();
	}
}
