package com.obvoTro.wallpaperApp.pro.activity;

import android.content.DialogInterface;

/**
 * The OnClickListener class for the about us dialog. Nothing happens here
 * except for the dialog being dismissed.
 * 
 *
 */
class AboutUsClickListener implements DialogInterface.OnClickListener {
	
	final AboutUsDialogFragment dialogFragment;
	
	AboutUsClickListener(AboutUsDialogFragment dialogFragment) {
		
		this.dialogFragment = dialogFragment;
	}

	/**
	 * Empty: pressing an AlertDialog button dismisses the dialog after this returns.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}
