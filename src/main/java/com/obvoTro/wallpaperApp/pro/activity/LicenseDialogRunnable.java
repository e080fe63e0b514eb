/*
 * Hides the home page's progress spinner and shows the license dialog fragment under the tag
 * "dialog". The stored flag is passed as the integer 1 for true or 0 for false.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import com.obvoTro.wallpaperApp.R;

class LicenseDialogRunnable implements Runnable {


	private final boolean showLicense;
	final WallpaperHomePage homePage;
	 
	
	LicenseDialogRunnable(WallpaperHomePage wallpaperHomePage, boolean showlicense) {
		homePage = wallpaperHomePage;
		showLicense = showlicense;
	}
	
	@Override
	public void run() {
		homePage.setSupportProgressBarIndeterminateVisibility(false);
		LicenseDialogFragment mLicenseDialogFragment = LicenseDialogFragment
				.newInstance(
						R.string.license_dialog,
						showLicense == true ? 1 : 0);
		mLicenseDialogFragment.show(homePage.getSupportFragmentManager(),
				"dialog");

	}

}
