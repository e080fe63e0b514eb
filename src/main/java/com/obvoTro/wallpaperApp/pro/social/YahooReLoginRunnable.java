package com.obvoTro.wallpaperApp.pro.social;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;

/**
 * Tells the user the Yahoo login expired, then stops the service.
 */
class YahooReLoginRunnable implements Runnable
{
	final YahooPhotoService service;

	YahooReLoginRunnable(YahooPhotoService service) {
		this.service=service;
	}
	
//	request reLogin on UI thread
	@Override
	public void run() {
//		Use a notification to indicate the change	 
		Log.i("YahooPhotoService","mReLoginRunnable");
		NotificationManager mNM = (NotificationManager)service.getSystemService(Service.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_menu_slwp_inkscape;
		notification.when = System.currentTimeMillis();
		notification.number = 0;
		// The PendingIntent to launch our activity if the user selects this notification
		Intent intent = new Intent(service.appContext, WallpaperSettings.class);
		PendingIntent contentIntent = PendingIntent.getActivity(service.appContext, 0, intent, 0);//uses intent to go to settings page
		notification.setLatestEventInfo(service.appContext, "Yahoo Authentication Expired", "Please re Authenticate/login", contentIntent);
		// Id 16 differs from the download ids 2, 4, 8, 32 and 64, so this notice replaces none of
		// them.
		mNM.notify(16, notification);
		
		Log.d("YahooPhotoService", "24122012 mNumberOfAlbumPhotosDownloaded mNumberOfFeaturedPhotosDownloaded = "+service.albumDownloadCount+" "+service.featuredDownloadCount);
		// The notice is held by NotificationManager, so it stays after the service stops.
		service.stopSelf();		
	}
}
