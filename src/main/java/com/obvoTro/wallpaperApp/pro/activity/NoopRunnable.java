/*
 * A Runnable whose run body is empty, so posting it does no work.
 */
package com.obvoTro.wallpaperApp.pro.activity;

class NoopRunnable implements Runnable {

	final WallpaperSettings settings;

	NoopRunnable(WallpaperSettings wallpaperSettings) {
		settings = wallpaperSettings;
	}

	@Override
	public void run() {
	}

}
