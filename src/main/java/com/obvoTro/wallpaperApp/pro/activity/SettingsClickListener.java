/*
 * Opens the settings screen from the home page: it logs, records a navigation event and then
 * starts the page's prepared settingsIntent.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;
import android.view.View;

 class SettingsClickListener implements View.OnClickListener {

final 	WallpaperHomePage homePage;
	
	SettingsClickListener(WallpaperHomePage wallpaperHomePage) {
		homePage = wallpaperHomePage;
	}

// FOR SETTINGS BUTTON LAUNCHES THE SETTINGS
	@Override
	public void onClick(View v) {
		Log.i("WallpaperHomePage", "STARTING SETTINGS PREFERENCE ACTIVITY");

		homePage.trackEvent(WallpaperHomePage.navCategory, "ToSettings", "Edit Settings", 1);

		homePage.startActivity(homePage.settingsIntent);
	}

}
