package com.obvoTro.wallpaperApp.pro.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.obvoTro.wallpaperApp.pro.social.GooglePhotoService;

import java.io.IOException;

/**
 * Receives the Google account token result and saves it. When the request is cancelled or the
 * authenticator fails, it clears the saved login.
 */
class AuthTokenCallback implements AccountManagerCallback<Bundle> {

    final WallpaperSettings settings;

    AuthTokenCallback(WallpaperSettings wallpapersettings) {
        settings = wallpapersettings;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> accountmanagerfuture) {
        Log.d("WallpaperSettings", "17112012 ONTOKENACQUIRED");
        try {
            // getResult throws when the request was cancelled, the authenticator failed or I/O
            // failed; each case is handled below.
            Bundle bundle = accountmanagerfuture.getResult();
            WallpaperSettings.googleAuthToken = bundle.getString("authtoken");
            String s = bundle.getString("authAccount");
            SharedPreferences.Editor editor = WallpaperSettings.prefs.edit();
            editor.putString(GooglePhotoService.accountPrefKey, s);
            // The same token is stored under both the access-token key and the auth-token key.
            editor.putString(GooglePhotoService.accessTokenPrefKey, WallpaperSettings.googleAuthToken);
            editor.putString(GooglePhotoService.authTokenPrefKey, WallpaperSettings.googleAuthToken);
            editor.commit();
            Log.d("WallpaperSettings", (new StringBuilder()).append("17112012 google AUTH token  =").append(WallpaperSettings.googleAuthToken != null ? "<redacted>" : "null").toString());
            Log.d("WallpaperSettings", (new StringBuilder()).append("17112012 google AUTH TOKEN LABEL  =").append(bundle.getString("authFailedMessage")).toString());
            // When the bundle carries an intent, the user must act before a token is issued. The
            // intent's result comes back with request code 0.
            Intent intent = (Intent) bundle.get("intent");
            if (intent != null) {
                settings.startActivityForResult(intent, 0);
            }
        } catch (OperationCanceledException e) {
            // Cancel and authenticator failure both clear the login flag and drop all three stored
            // values, so no stale account or token stays behind.
            SharedPreferences.Editor editor1 = WallpaperSettings.prefs.edit();
            editor1.putBoolean("google_login_key", false);
            editor1.remove(GooglePhotoService.accountPrefKey);
            editor1.remove(GooglePhotoService.accessTokenPrefKey);
            editor1.remove(GooglePhotoService.authTokenPrefKey);
            editor1.commit();
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            SharedPreferences.Editor editor2 = WallpaperSettings.prefs.edit();
            editor2.putBoolean("google_login_key", false);
            editor2.remove(GooglePhotoService.accountPrefKey);
            editor2.remove(GooglePhotoService.accessTokenPrefKey);
            editor2.remove(GooglePhotoService.authTokenPrefKey);
            editor2.commit();
            e.printStackTrace();
        } catch (IOException e) {
            // An I/O failure leaves the previously stored account and tokens as they were.
            e.printStackTrace();
        }
    }

}
