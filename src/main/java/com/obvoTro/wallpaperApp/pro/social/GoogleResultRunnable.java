/*
 * Reads static flags and per-service counters on GooglePhotoService and turns them into toasts,
 * notifications and a media scan.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperHomePage;

/**
 * Posted after a download pass. Shows one notification per source that got new photos. If any did,
 * it asks the media scanner to scan external storage so the new files get picked up.
 */
class GoogleResultRunnable implements Runnable {

	private final GooglePhotoService service;

	GoogleResultRunnable(GooglePhotoService googlePhotoService) {
		service = googlePhotoService;
	}

	public void run() {
		Log.i("GooglePhotoService", "mPostResultRunnable");
		NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(service.appContext, WallpaperHomePage.class);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_menu_slwp_inkscape;
		notification.when = System.currentTimeMillis();
		// notificationCount is static, so it grows by one on every run. A new Notification starts
		// with number 0, so number equals the count, for example 3 on the third run, until a
		// source below overwrites it.
		GooglePhotoService.notificationCount = 1 + GooglePhotoService.notificationCount;
		notification.number = notification.number + GooglePhotoService.notificationCount;
		PendingIntent pendingIntent = PendingIntent.getActivity(service.appContext, 0, intent, 0);
		notification.setLatestEventInfo(service.appContext, "Picasa check", "No New Photos", pendingIntent);

		// One Notification object is reused for both sources. Each block sets number and text
		// before notify, so ids 2 and 4 each carry their own count, and both appear when both
		// flags are set.
		if (GooglePhotoService.albumsDownloaded) {
			Toast.makeText(service.appContext, service.albumImagesDownloaded + " New Google Album Photos", Toast.LENGTH_SHORT).show();
			GooglePhotoService.newPhotosDownloaded =true;
			notification.number = service.albumImagesDownloaded;
			notification.setLatestEventInfo(service.appContext, "Album Photos", "New Google Album Photos", pendingIntent);
			notificationManager.notify(2, notification);
		}
		if (GooglePhotoService.featuredDownloaded) {
			Toast.makeText(service.appContext, service.featuredImagesDownloaded + " New Google Featured Photos", Toast.LENGTH_SHORT).show();
			GooglePhotoService.newPhotosDownloaded =true;
			notification.number = service.featuredImagesDownloaded;
			notification.setLatestEventInfo(service.appContext, "Featured Photos", "New Google Featured Photos", pendingIntent);
			notificationManager.notify(4, notification);
		}
				
		Log.d("GooglePhotoService", "24122012 mNumberOfAlbumPhotosDownloaded mNumberOfFeaturedPhotosDownloaded = " + service.albumImagesDownloaded + " " + service.featuredImagesDownloaded);
		Log.d("GooglePhotoService", "24122012 GooglePhotoService.NEW_PHOTOS_DOWNLOADED ACTION_MEDIA_MOUNTED " + GooglePhotoService.newPhotosDownloaded);
		// newPhotosDownloaded is static and this method only ever sets it to true, so a true value
		// left from an earlier run also triggers the scan.
		if(GooglePhotoService.newPhotosDownloaded)
		{
			// Asks the media scanner to scan the external storage root path, with no MIME types
			// and no completion callback.
			MediaScannerConnection.scanFile(service, new String[] {Environment.getExternalStorageDirectory().toString()}, null, null);
		}
	}
}
