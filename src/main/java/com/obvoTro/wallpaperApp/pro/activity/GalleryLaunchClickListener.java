package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;

/**
 * The onClick listener for the gallery launch feature.
 * The toast names the Pro or Lite app depending on the package.
 * 
 *
 */
class GalleryLaunchClickListener implements View.OnClickListener {
	
	final WallpaperGridViewActivity activity;
	
	GalleryLaunchClickListener(WallpaperGridViewActivity activity) {
		
		this.activity = activity;
	}
	

	@Override
	public void onClick(View v) {
		
		

		activity.trackEvent(WallpaperGridViewActivity.navCategory+"_ACTION_BAR", "GalleryApp", "GalleryIcon", 1);

		// If opening the gallery throws, the camera folder is opened instead. The toast follows
		// either way.
		try {

			MyWallpaperApp.openGallery(activity);

		}
		catch(Exception e) {

			MyWallpaperApp.openCameraBucket(activity);

		}

		// Uses the grid activity's context and resources. The package name is compared ignoring
		// case.
		Toast.makeText(activity.context, activity.resources.getString(R.string.launch_gallery_toast)+" "+ (activity.getPackageName().equalsIgnoreCase(activity.resources.getString(R.string.lite_package_name)) ? activity.resources.getString(R.string.app_name_lite) : activity.resources.getString(R.string.app_name_pro)) , Toast.LENGTH_LONG).show();
	}
		
		
	}
