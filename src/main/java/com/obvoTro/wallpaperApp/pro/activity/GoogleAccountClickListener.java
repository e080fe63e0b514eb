/*
 * Turns a tap on a row of the account chooser into an AccountManager token request for the account
 * on that row.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;

/**
 * Account chooser action: asks for the picked Google account's token, which AuthTokenCallback
 * saves.
 */
class GoogleAccountClickListener implements DialogInterface.OnClickListener {

    final WallpaperSettings settings;
    /**
     * Kept in the same order as the names shown in the chooser, so the tapped row index picks the
     * matching account.
     */
    private final Account[] accounts;

    GoogleAccountClickListener(WallpaperSettings settings, Account[] accounts) {
        this.settings = settings;
        this.accounts = accounts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs asynchronously with settings as the activity that can show a consent screen. With
        // no handler given, AuthTokenCallback runs on the main thread.
        AccountManager.get(settings).getAuthToken(accounts[which], "lh2", null, settings,
                new AuthTokenCallback(settings), null);
    }
}
