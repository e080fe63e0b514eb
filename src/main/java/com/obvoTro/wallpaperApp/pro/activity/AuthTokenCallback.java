/*
 * Handles the AccountManager reply to a Google auth-token request made from WallpaperSettings. On
 * success it stores the token in the shared static WallpaperSettings.googleAuthToken and saves the
 * account name and token in WallpaperSettings.prefs. If the reply instead carries an Intent that
 * needs the user to act, it launches that Intent from the settings activity. If the request is
 * cancelled or the authenticator fails, it clears the login flag and the stored Google keys. An
 * I/O failure leaves the preferences unchanged.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.accounts.AccountManager;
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

class AuthTokenCallback implements AccountManagerCallback<Bundle> {

    final WallpaperSettings settings;

    AuthTokenCallback(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        Log.d("WallpaperSettings", "17112012 ONTOKENACQUIRED");
        try {
            // getResult throws the cancel, authenticator and I/O exceptions handled below, so
            // every failure path starts here.
            Bundle bundle = future.getResult();
            // This is null when the reply asks for user approval instead of returning a token; the
            // KEY_INTENT check below handles that case.
            WallpaperSettings.googleAuthToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
            SharedPreferences.Editor editor = WallpaperSettings.prefs.edit();
            editor.putString(GooglePhotoService.accountPrefKey, accountName);
            editor.putString(GooglePhotoService.accessTokenPrefKey, WallpaperSettings.googleAuthToken);
            // The same token is saved under both the access-token key and the auth-token key.
            editor.putString(GooglePhotoService.authTokenPrefKey, WallpaperSettings.googleAuthToken);
            // commit writes synchronously, so the values are on disk before any Intent below is
            // started.
            editor.commit();
            Log.d("WallpaperSettings", "17112012 google AUTH token  =" + (WallpaperSettings.googleAuthToken != null ? "<redacted>" : "null"));
            Log.d("WallpaperSettings", "17112012 google AUTH TOKEN LABEL  =" + bundle.getString(AccountManager.KEY_AUTH_FAILED_MESSAGE));
            Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
            // A non-null KEY_INTENT means the user must act before a token is issued; request code
            // 0 sends the outcome back to WallpaperSettings.
            if (intent != null) {
                settings.startActivityForResult(intent, 0);
            }
        } catch (OperationCanceledException e) {
            // A cancelled request undoes the login: the flag becomes false, and the account and
            // both token keys are removed so no old token stays stored.
            SharedPreferences.Editor editor = WallpaperSettings.prefs.edit();
            editor.putBoolean("google_login_key", false);
            editor.remove(GooglePhotoService.accountPrefKey);
            editor.remove(GooglePhotoService.accessTokenPrefKey);
            editor.remove(GooglePhotoService.authTokenPrefKey);
            editor.commit();
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            // If the authenticator fails, the same cleanup runs as for cancellation.
            SharedPreferences.Editor editor = WallpaperSettings.prefs.edit();
            editor.putBoolean("google_login_key", false);
            editor.remove(GooglePhotoService.accountPrefKey);
            editor.remove(GooglePhotoService.accessTokenPrefKey);
            editor.remove(GooglePhotoService.authTokenPrefKey);
            editor.commit();
            e.printStackTrace();
        } catch (IOException e) {
            // An I/O failure only prints the trace and keeps any account and token saved earlier.
            e.printStackTrace();
        }
    }

}
