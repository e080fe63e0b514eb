/*
 * Launches a gallery app from the home page, then shows a toast hint naming the lite or pro app
 * title.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;

class GalleryClickListener implements View.OnClickListener{


	final WallpaperHomePage homePage;
	
	
	GalleryClickListener(WallpaperHomePage wallpaperHomePage) {
		homePage = wallpaperHomePage;
		
	}

	// FOR GALERY BUTTON, LAUNCHES PRIMARY GALLERY APPLICATION
	@Override
	public void onClick(View v) {
		Log.i("WallpaperHomePage", "launch gallery ACTIVITY");
		homePage.trackEvent(WallpaperHomePage.navCategory, "toGallery App", "Gallery", 1);

		// Any exception from openGallery falls back to openCameraBucket; an exception thrown by
		// the fallback is not caught here.
		try {
			MyWallpaperApp.openGallery(homePage);

		}

		catch (Exception e) {
			MyWallpaperApp.openCameraBucket(homePage);

		}
		// This second event is recorded after whichever launch path returned without throwing,
		// including the fallback.
		homePage.trackEvent(WallpaperHomePage.navCategory, "toGallery App", "Opened", 1);
		// The lite title is chosen when the package name equals the lite package name, ignoring
		// case; otherwise the pro title is used.
		Toast.makeText(
				homePage.context,
				homePage.resources.getString(R.string.launch_gallery_toast)
						+ " "
						+ (homePage
								.getPackageName()
								.equalsIgnoreCase(
										homePage.resources
												.getString(R.string.lite_package_name)) ? homePage.resources
								.getString(R.string.app_name_lite) : homePage.resources
								.getString(R.string.app_name_pro)),
				Toast.LENGTH_LONG).show();

	}
}
