/*
 * Accepts the result of an asynchronous Facebook request and discards it. Every callback, whether
 * success or failure, has an empty body, so nothing is logged, stored or refreshed, whatever the
 * response or error.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

 class FacebookNoopListener implements AsyncFacebookRunner.RequestListener {


	final WallpaperSettings settings;
	FacebookNoopListener(WallpaperSettings wallpaperSettings) {
		settings= wallpaperSettings;
	}


	@Override
	public void onIOException(IOException error, Object state) {
		
	}

	@Override
	public void onMalformedURLException(MalformedURLException error, Object state) {
		
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException error, Object state) {
		
	}

	@Override
	public void onFacebookError(FacebookError error, Object state) {
		
	}

	@Override
	public void onComplete(String response, Object state) {

		
	}

}
