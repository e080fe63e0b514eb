/*
 * Clears the stored Facebook session and turns off the login preference and both Facebook image
 * download preferences. It then tells the user they are logged out, unless this is the lite
 * package.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;

class FacebookLogoutRunnable implements Runnable {

	final WallpaperSettings settings;

	FacebookLogoutRunnable(WallpaperSettings wallpaperSettings) {
		settings = wallpaperSettings;
	}

	@Override
	public void run() {
		SharedPreferences.Editor editor = WallpaperSettings.prefs.edit();
		editor.remove("access_token");
		editor.remove("access_expires");

		editor.putBoolean(
				settings.resources
						.getString(R.string.facebook_login_key), false);
		editor.putBoolean(
				settings.resources
						.getString(R.string.enable_download_album_images_fb_key),
				false);
		editor.putBoolean(
				settings.resources
						.getString(R.string.enable_download_tagged_images_fb_key),
				false);
		// apply writes asynchronously, and all five edits are stored together.
		editor.apply();

		// The package names are compared ignoring case, and the lite build gets no toast.
		if (!settings.getPackageName().equalsIgnoreCase(
				settings.resources
						.getString(R.string.lite_package_name))) {
			Toast.makeText(settings.activityContext,
					R.string.facebook_logout_msg,
					Toast.LENGTH_SHORT).show();
		}

	}

}
