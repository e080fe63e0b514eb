package com.obvoTro.wallpaperApp.pro.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

class FacebookLoginListener implements com.a.a.i {

	final WallpaperSettings settings;

	FacebookLoginListener(WallpaperSettings wallpaperSettings) {
		settings = wallpaperSettings;
	}

	@Override
	public void a() {
		Log.d("WallpaperSettings", "cancel");
	}

	@Override
	public void a(Bundle values) {
		Log.d("WallpaperSettings", "onComplete authorized "
                          + settings.facebook);
		SharedPreferences.Editor editor = WallpaperSettings.prefs.edit();
                editor.putString("access_token", settings.facebook.b());
                editor.putLong("access_expires", settings.facebook.c());
		editor.commit();
	}

	/**
	 * Cancel and both error callbacks only log, and nothing is stored.
	 */
	@Override
	public void a(com.a.a.e error) {
		Log.d("WallpaperSettings", "onError  ");
	}

	@Override
	public void a(com.a.a.j error) {
		Log.d("WallpaperSettings", "fb error");
	}

}
