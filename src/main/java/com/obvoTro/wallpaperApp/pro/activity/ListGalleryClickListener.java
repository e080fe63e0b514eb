/*
 * Runs the same gallery launch from the folder list activity: it records an action-bar event,
 * opens a gallery app and then shows a toast hint.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;

class ListGalleryClickListener implements View.OnClickListener {


	final WallpaperListViewActivity listActivity;
	
	ListGalleryClickListener(WallpaperListViewActivity wallpaperListActivity) {
		listActivity = wallpaperListActivity;
	}


	// FOR GALERY BUTTON, LAUNCHES PRIMARY GALLERY APPLICATION
	@Override
	public void onClick(View v) {
		listActivity.trackEvent(
				(WallpaperListViewActivity.navCategory + "_ACTION_BAR"),
				"GalleryApp", "GalleryIcon", 1);
		// Any exception from openGallery falls back to openCameraBucket, which is not itself
		// guarded.
		try {
			MyWallpaperApp.openGallery(listActivity);

		}

		catch (Exception e) {
			MyWallpaperApp.openCameraBucket(listActivity);
		}

		// The toast names the lite title when the package name matches the lite package, ignoring
		// case; otherwise it names the pro title.
		Toast.makeText(
				listActivity.context,
				listActivity.resources.getString(R.string.launch_gallery_toast)
						+ " "
						+ (listActivity
								.getPackageName()
								.equalsIgnoreCase(
										listActivity.resources
												.getString(R.string.lite_package_name)) ? listActivity.resources
								.getString(R.string.app_name_lite)
								: listActivity.resources
										.getString(R.string.app_name_pro)),
				Toast.LENGTH_LONG).show();

	}
}
