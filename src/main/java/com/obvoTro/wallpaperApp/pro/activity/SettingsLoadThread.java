/*
 * Scans folders on this background thread, then posts dismissProgressTask through mainHandler, so
 * the progress is dismissed only after the scan returns.
 */
package com.obvoTro.wallpaperApp.pro.activity;

class SettingsLoadThread extends Thread {

	final WallpaperSettings settings;
	
	SettingsLoadThread(WallpaperSettings wallpaperSettings) {
		settings = wallpaperSettings;
	}

	@Override
	public void run() {
		WallpaperSettings.scanFolders();
		settings.mainHandler
				.post(WallpaperSettings.dismissProgressTask);
	}

}
