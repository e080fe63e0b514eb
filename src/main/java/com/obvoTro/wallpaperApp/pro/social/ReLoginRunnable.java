package com.obvoTro.wallpaperApp.pro.social;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;

/**
 * Tells the user the Google login has expired. Tapping the notice opens WallpaperSettings.
 */
class ReLoginRunnable implements Runnable {

	private final GooglePhotoService service;

	ReLoginRunnable(GooglePhotoService googlePhotoService) {
		service = googlePhotoService;
	}

	public void run() {
		Log.i("GooglePhotoService", "mReLoginRunnable");
		NotificationManager notificationmanager = (NotificationManager) service.getSystemService("notification");
		Intent intent = new Intent(service.appContext, WallpaperSettings.class);
		android.app.Notification notification = new android.app.Notification();
		notification.icon = R.drawable.ic_menu_slwp_inkscape;
		notification.when = System.currentTimeMillis();
		// 0 means no count is shown on the notification.
		notification.number = 0;
		PendingIntent pendingintent = PendingIntent.getActivity(service.appContext, 0, intent, 0);
		notification.setLatestEventInfo(service.appContext, "Google Authentication Expired", "Please re Authenticate/login", pendingintent);
		// Id 5 differs from 2 and 4 used for download notices, so this replaces only an earlier
		// re-login notice.
		notificationmanager.notify(5, notification);
		Log.d("GooglePhotoService", (new StringBuilder("24122012 mNumberOfAlbumPhotosDownloaded mNumberOfFeaturedPhotosDownloaded = ")).append(service.albumImagesDownloaded).append(" ").append(service.featuredImagesDownloaded).toString());
	}
}
