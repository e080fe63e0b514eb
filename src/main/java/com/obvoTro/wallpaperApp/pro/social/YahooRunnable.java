/*
 * Runnable wrapper that logs and then calls runYahooService on the YahooPhotoService it holds.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.util.Log;

class YahooRunnable implements Runnable {

	private final YahooPhotoService service;

	YahooRunnable(YahooPhotoService service) {
		this.service = service;
	}

	public void run() {
		Log.i("YahooPhotoService", "mYahooRunnable.runnable");
		service.runYahooService();
	}
}
