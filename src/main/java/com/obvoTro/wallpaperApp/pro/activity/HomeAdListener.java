/*
 * Routes license check results to the home page and ignores each of them once the activity is
 * finishing.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class HomeAdListener implements LicenseCheckerCallback {


	final WallpaperHomePage homePage;
	
	HomeAdListener(WallpaperHomePage wallpaperHomePage) {
		homePage = wallpaperHomePage;
	}

	// THINGS TO DO ON VALID LICENSE
	@Override
	public void allow(int reason) {
		if (!homePage.isFinishing()) {

			homePage.showLicenseResult();
		}
	}

	// THINGS TO DO ON NOT ALLLOWED TO ACCESS APPLICATION
	@Override
	public void dontAllow(int reason) {
		if (!homePage.isFinishing()) {
			// After an earlier check, the result screen is shown; otherwise the dialog opens with
			// its flag true only when reason equals 291. applicationError always passes false.
			if (WallpaperHomePage.licenseChecked) {
				homePage.showLicenseResult();
			} else
				homePage.showLicenseDialog(reason == 291 ? true : false);
		}

	}

	@Override
	public void applicationError(int reason) {
		if (!homePage.isFinishing())
			homePage.showLicenseDialog(false);

	}

}
