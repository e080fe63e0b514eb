/*
 * Ends a busy state on the home page by hiding the indeterminate progress spinner and re-enabling
 * its controls.
 */
package com.obvoTro.wallpaperApp.pro.activity;

class HomeRefreshRunnable implements Runnable {


	final WallpaperHomePage homePage;

	HomeRefreshRunnable(WallpaperHomePage wallpaperHomePage) {
		homePage = wallpaperHomePage;
	}

	@Override
	public void run() {
		homePage.setSupportProgressBarIndeterminateVisibility(false);
		homePage.setControlsEnabled(true);

	}

}
