/*
 * Starts an OAuth sign-in from the settings screen. On this background thread it asks the shared
 * oAuthHelper for an authorization URL, then opens that URL with an ACTION_VIEW intent started
 * from the settings activity.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

class YahooLoginThread extends Thread {
	


	final WallpaperSettings settings;

	YahooLoginThread(WallpaperSettings settings) {
		this.settings = settings;
	}

	@Override
	public void run() {
		try {
			// If requestAuthUrl throws one of the four caught OAuth exceptions, the message is
			// logged, the stack trace is printed and no activity is started. Runtime exceptions
			// are not caught here.
			String authUrl = WallpaperSettings.oAuthHelper.requestAuthUrl();
			settings.startActivity(new Intent(
					Intent.ACTION_VIEW, Uri
							.parse(authUrl)));

		} catch (OAuthMessageSignerException e) {

			e.printStackTrace();
			Log.d("WallpaperSettings",
					"08022013 yahooLogin request token error 1 ="
							+ e.getMessage());
		} catch (OAuthNotAuthorizedException e) {

			Log.d("WallpaperSettings",
					"08022013 yahooLogin request token error 2 ="
							+ e.getMessage());

			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {

			Log.d("WallpaperSettings",
					"08022013 yahooLogin request token error 3 ="
							+ e.getMessage());

			e.printStackTrace();
		} catch (OAuthCommunicationException e) {

			Log.d("WallpaperSettings",
					"08022013 yahooLogin request token error 4 ="
							+ e.getMessage());
			e.printStackTrace();
		}
	}

}
