/*
 * Runnable wrapper that logs and then calls runGoogleService on the GooglePhotoService it holds,
 * so that this work can be posted to a Handler.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.util.Log;

class GoogleRunnable implements Runnable {

	private final GooglePhotoService service;

	GoogleRunnable(GooglePhotoService googlePhotoService) {
		service = googlePhotoService;
	}

	public void run() {
		Log.i("GooglePhotoService", "mGoogleRunnable.runnable");
		service.runGoogleService();
	}
}
