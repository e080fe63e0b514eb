/*
 * Handles the gallery button for the B list activity. It appends _ACTION_BAR to the event
 * category, tries openGallery and falls back to openCameraBucket on any exception, then shows a
 * long toast.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;

class ListGalleryClickListenerB implements View.OnClickListener {

	final WallpaperListViewActivityB listActivityB;

	ListGalleryClickListenerB(WallpaperListViewActivityB wallpaperListActivity) {
		listActivityB = wallpaperListActivity;
	}

	// FOR GALERY BUTTON, LAUNCHES PRIMARY GALLERY APPLICATION
	@Override
	public void onClick(View v) {
		listActivityB.trackEvent(
                        (WallpaperListViewActivityB.navCategory + "_ACTION_BAR"),
                        "GalleryApp", "GalleryIcon", 1);
		try {
			MyWallpaperApp.openGallery(listActivityB);

		}

		catch (Exception e) {
			MyWallpaperApp.openCameraBucket(listActivityB);
		}

		// The toast is shown after either launch path. If the package equals the lite package
		// name, compared without case, it names the lite app title; otherwise it names the pro
		// title.
		Toast.makeText(listActivityB.context,
                       listActivityB.resources.getString(R.string.launch_gallery_toast)
                       + " "
                       + (listActivityB.getPackageName().equalsIgnoreCase(
							listActivityB.resources
									.getString(R.string.lite_package_name)) ? listActivityB.resources
							.getString(R.string.app_name_lite)
					: listActivityB.resources
							.getString(R.string.app_name_pro)),
                       Toast.LENGTH_LONG).show();

	}
}
