/*
 * Handler on the Looper it is given; handleMessage is empty, so messages sent to it are dropped,
 * while Runnables posted to it still run.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class GoogleServiceHandler extends Handler {

	private final GooglePhotoService service;

	public GoogleServiceHandler(GooglePhotoService googlePhotoService, Looper looper) {
		super(looper);
		service = googlePhotoService;
	}

	public void handleMessage(Message message) {
	}
}
