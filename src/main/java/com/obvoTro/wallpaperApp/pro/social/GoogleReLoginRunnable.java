/*
 * Posts a notification saying Google authentication has expired; tapping it opens
 * WallpaperSettings. It takes the application context and the download counters from the
 * GooglePhotoService it was built with.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;

class GoogleReLoginRunnable implements Runnable {

	private final GooglePhotoService service;

	GoogleReLoginRunnable(GooglePhotoService googlePhotoService) {
		service = googlePhotoService;
	}

	public void run() {
		Log.i("GooglePhotoService", "mReLoginRunnable");
		NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(service.appContext, WallpaperSettings.class);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_menu_slwp_inkscape;
		notification.when = System.currentTimeMillis();
		notification.number = 0;
		// With flags 0, an existing matching PendingIntent is returned unchanged instead of a new
		// one.
		PendingIntent pendingIntent = PendingIntent.getActivity(service.appContext, 0, intent, 0);
		notification.setLatestEventInfo(service.appContext, "Google Authentication Expired", "Please re Authenticate/login", pendingIntent);
		// Id 5 is separate from ids 2 and 4 used by GoogleResultRunnable; notifying again with 5
		// replaces this notification.
		notificationManager.notify(5, notification);
		Log.d("GooglePhotoService", "24122012 mNumberOfAlbumPhotosDownloaded mNumberOfFeaturedPhotosDownloaded = " + service.albumImagesDownloaded + " " + service.featuredImagesDownloaded);
	}
}
