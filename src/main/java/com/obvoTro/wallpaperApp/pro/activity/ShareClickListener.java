/*
 * Shares the app from the home page: it records a share event labelled with the lite or pro app
 * title, then opens a chooser for the page's prepared shareIntent.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.Intent;
import android.view.View;

import com.obvoTro.wallpaperApp.R;

 class ShareClickListener implements View.OnClickListener {

	final WallpaperHomePage homePage;
	
	ShareClickListener(WallpaperHomePage wallpaperHomePage) {
		homePage = wallpaperHomePage;
	}

	
// FOR SHARE BUTTON SHARES THE APPLICATION
	@Override
	public void onClick(View v) {
		homePage.trackEvent(WallpaperHomePage.shareCategory, "SHARE", (homePage.getPackageName()
				.equalsIgnoreCase(homePage.resources.getString(R.string.lite_package_name)) ? 
						homePage.resources.getString(R.string.app_name_lite) : homePage.resources.getString(R.string.app_name_pro)), 1);
		
		// The chooser title uses the same choice of title. For example, when the package equals
		// the lite package name, ignoring case, the title is "Share " followed by the lite title.
		homePage.startActivity(Intent.createChooser(homePage.shareIntent, "Share "
				+ (homePage.getPackageName().equalsIgnoreCase(
						homePage.resources.getString(R.string.lite_package_name)) ? homePage.resources.getString(R.string.app_name_lite) : homePage.resources.getString(R.string.app_name_pro))));

	}

}
