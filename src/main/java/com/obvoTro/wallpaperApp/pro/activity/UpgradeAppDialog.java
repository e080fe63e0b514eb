/*
 * Builds a two-button dialog offering the upgrade, and hands each button to a listener that is
 * given this fragment.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvoTro.wallpaperApp.R;

/**
 * Offers the pro edition in the app store.
 */
public class UpgradeAppDialog extends DialogFragment {

	/**
	 * Null until onCreateDialog runs, so listeners can rely on it only after the dialog has been
	 * built.
	 */
	protected Resources resources;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Set before the builder runs, so it is ready by the time any button is tapped.
		resources = getResources();
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.upgrade_title)
				.setMessage(R.string.upgrade_text)
				.setPositiveButton(R.string.upgrade_button, new UpgradeAppClickListener(this))
				.setNegativeButton(android.R.string.cancel, new UpgradeCancelListener(this))
				.create();
	}
}
