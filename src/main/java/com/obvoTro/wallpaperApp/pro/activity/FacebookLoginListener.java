/*
 * Receives the outcome of the Facebook login dialog for WallpaperSettings. Cancel and both error
 * callbacks only write a log line. A completed login copies the session's access token and expiry
 * into the static preferences, under the same two keys that FacebookLogoutRunnable later removes.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class FacebookLoginListener implements Facebook.DialogListener {

	final WallpaperSettings settings;

	FacebookLoginListener(WallpaperSettings wallpaperSettings) {
		settings = wallpaperSettings;
	}

	@Override
	public void onCancel() {
		Log.d("WallpaperSettings", "cancel");
	}

	@Override
	public void onComplete(Bundle values) {
		Log.d("WallpaperSettings", "onComplete authorized "
                          + settings.facebook);
		// The token and expiry are read from settings.facebook, not from the values bundle, and
		// commit writes them synchronously before the method returns.
		SharedPreferences.Editor editor = WallpaperSettings.prefs.edit();
                editor.putString("access_token", settings.facebook.getAccessToken());
                editor.putLong("access_expires", settings.facebook.getAccessExpires());
		editor.commit();
	}

	@Override
	public void onError(DialogError error) {
		Log.d("WallpaperSettings", "onError  ");
	}

	@Override
	public void onFacebookError(FacebookError error) {
		Log.d("WallpaperSettings", "fb error");
	}

}
