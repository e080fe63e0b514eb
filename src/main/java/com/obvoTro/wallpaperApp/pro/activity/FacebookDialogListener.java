package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

class FacebookDialogListener implements com.a.a.d {


	final WallpaperSettings settings;
	
	
	FacebookDialogListener(WallpaperSettings wallpaperSettings) {
		settings = wallpaperSettings;
	}

	/**
	 * Request errors are only logged, with no retry and no message to the user.
	 */
	@Override
	public void a(IOException error, Object state) {
		 Log.d("WallpaperSettings", "ioexception");
		
	}

	@Override
	public void a(MalformedURLException error, Object state) {
		 Log.d("WallpaperSettings", "malformedurlexception");
	}

	@Override
	public void a(FileNotFoundException error, Object state) {
		 Log.d("WallpaperSettings", "filenotfoundexception");
	}

	@Override
	public void a(com.a.a.j error, Object state) {
		 Log.d("WallpaperSettings", "facebookError");
	}

	/**
	 * Only success does real work: it logs the last access update and app id from facebook, then
	 * schedules a refresh.
	 */
	@Override
	public void a(String response, Object state) {
                                                                   Log.d("WallpaperSettings", "oncomplete token");
                            Log.d("WallpaperSettings", "c  mFacebook.getLastAccessUpdate();  "
                                                                  + settings.facebook.d());
                            Log.d("WallpaperSettings", "c mFacebook.getAppId();" +
                                  settings.facebook.e());

		settings.refreshAfterDelay();
		
	}

}
