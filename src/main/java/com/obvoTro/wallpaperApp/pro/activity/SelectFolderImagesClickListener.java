package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;

/**
 * Click listener that triggers the grid activity's selection of images by folder.
 * 
 * 
 */
class SelectFolderImagesClickListener implements View.OnClickListener {



	final WallpaperGridViewActivity activity;

	SelectFolderImagesClickListener(WallpaperGridViewActivity activity) {

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Delegates to selectImagesByFolder and ignores the clicked view.
		activity.selectImagesByFolder();

	}

}
