/*
 * Hides the settings progress bar. WallpaperSettings.appContext must hold a
 * SherlockPreferenceActivity, or the cast throws.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

class SettingsInitRunnable implements Runnable {

	SettingsInitRunnable() {

	}

	@Override
	public void run() {
		WallpaperSettings
				.hideProgressBar((SherlockPreferenceActivity) WallpaperSettings.appContext);
	}

}
