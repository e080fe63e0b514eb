/*
 * Background thread that completes an OAuth exchange for WallpaperSettings. It reads the saved
 * request parameters and trades them through the shared oAuthHelper for an access token. It saves
 * the results in WallpaperSettings.prefs and then posts refreshRunnable to the main handler. The
 * network exchange runs on this thread rather than the main one.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.content.SharedPreferences;
import android.util.Log;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

class OAuthAccessThread extends Thread {
    final WallpaperSettings settings;

    OAuthAccessThread(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run() {
        String[] values = settings.getOAuthParams();
        // A null parameter array means there is nothing to exchange, so the thread ends with no
        // effect.
        if (values != null) {
            try {
                // Only the second parameter is passed in. The returned array replaces values, so
                // the indexes below refer to the token result, not the request parameters.
                values = WallpaperSettings.oAuthHelper.retrieveAccessToken(values[1]);
                SharedPreferences.Editor editor = WallpaperSettings.prefs.edit();
                editor.putString(WallpaperSettings.yahooAuthTokenKey, WallpaperSettings.oAuthHelper.getAuthToken());
                // Index 0 is stored under the access-token key and index 1 under the
                // consumer-secret key, next to the helper's auth token and user id.
                editor.putString(WallpaperSettings.yahooAccessTokenKey, values[0]);
                editor.putString(WallpaperSettings.consumerSecretKey, values[1]);
                editor.putString("user_nsid", WallpaperSettings.oAuthHelper.getUserNsid());
                editor.commit();
                // The refresh is posted only after commit returns, so the refreshed screen reads
                // the new values; any exception below skips it.
                settings.mainHandler.post(settings.refreshRunnable);
            } catch (OAuthMessageSignerException e) {
                // Each OAuth failure is logged with its own letter and printed. Nothing is saved
                // and no refresh is posted.
                Log.d("WallpaperSettings", "08022013 error a= " + e.getMessage());
                e.printStackTrace();
            } catch (OAuthNotAuthorizedException e) {
                Log.d("WallpaperSettings", "08022013 error b= " + e.getMessage());
                e.printStackTrace();
            } catch (OAuthExpectationFailedException e) {
                Log.d("WallpaperSettings", "08022013 error c= " + e.getMessage());
                e.printStackTrace();
            } catch (OAuthCommunicationException e) {
                Log.d("WallpaperSettings", "08022013 error d= " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
