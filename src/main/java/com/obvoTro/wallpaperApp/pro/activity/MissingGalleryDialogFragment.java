package com.obvoTro.wallpaperApp.pro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvoTro.wallpaperApp.R;

/**
 * Shown when no gallery app can be opened: get one from the store, or leave.
 */
public class MissingGalleryDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.missing_gallery_title)
				.setMessage(R.string.missing_gallery_text)
				.setPositiveButton(R.string.get_app_button, new MissingGalleryGetAppListener(this))
				.setNegativeButton(android.R.string.cancel, new MissingGalleryCancelListener(this))
				.create();
	}
}
