package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;

/**
 * Click listener that triggers the grid activity's image deletion.
 * 
 * 
 */
class DeleteImagesClickListener implements View.OnClickListener {



	final WallpaperGridViewActivity activity;

	DeleteImagesClickListener(WallpaperGridViewActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Delegates to deleteImages and ignores the clicked view.
		activity.deleteImages();

	}


}
