/*
 * Handles the result of an asynchronous Facebook request made to log out. Each failure callback
 * (I/O, malformed URL, file not found and Facebook error) only writes a log line and changes
 * nothing. As a result, the settings screen is refreshed only from onComplete, which logs the
 * session's last access update and app id and then asks WallpaperSettings to refresh after its
 * delay.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class FacebookLogoutListener implements AsyncFacebookRunner.RequestListener {


	final WallpaperSettings settings;
	
	
	FacebookLogoutListener(WallpaperSettings wallpaperSettings) {
		settings = wallpaperSettings;
	}

	@Override
	public void onIOException(IOException error, Object state) {
		 Log.d("WallpaperSettings", "ioexception");
		
	}

	@Override
	public void onMalformedURLException(MalformedURLException error, Object state) {
		 Log.d("WallpaperSettings", "malformedurlexception");
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException error, Object state) {
		 Log.d("WallpaperSettings", "filenotfoundexception");
	}

	@Override
	public void onFacebookError(FacebookError error, Object state) {
		 Log.d("WallpaperSettings", "facebookError");
	}

	@Override
	public void onComplete(String response, Object state) {
                                                                   Log.d("WallpaperSettings", "oncomplete token");
                            Log.d("WallpaperSettings", "c  mFacebook.getLastAccessUpdate();  "
                                                                  + settings.facebook.getLastAccessUpdate());
                            Log.d("WallpaperSettings", "c mFacebook.getAppId();" +
                                  settings.facebook.getAppId());

		// The refresh is requested after the diagnostic logging; response and state are not read.
		settings.refreshAfterDelay();
		
	}

}
