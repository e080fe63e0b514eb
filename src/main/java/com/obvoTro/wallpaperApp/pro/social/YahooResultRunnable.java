/*
 * Reports which photo sources gained new downloads. For each source (album, featured, fav, recent,
 * tagged) whose static flag on YahooPhotoService is set, it shows a toast with that source's
 * count, read from the service instance, and posts a notification that opens WallpaperHomePage.
 * Any set flag also marks newPhotosDownloaded, which then asks the media scanner to rescan
 * external storage. The flags and counts are read here but never reset, so the service must set
 * them before run is called.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperHomePage;

class YahooResultRunnable implements Runnable
{
	/**
	 * Supplies the context, the NotificationManager and the per-source download counts read in
	 * run.
	 */
	final YahooPhotoService service;

	YahooResultRunnable(YahooPhotoService service) {
		this.service=service;
	}
	
//	Inform new photos downloaded
	@Override
	public void run() {
//		Use a notification to indicate the change	 
		Log.i("YahooPhotoService","mPostResultRunnable");
		NotificationManager mNM = (NotificationManager)service.getSystemService(Service.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_menu_slwp_inkscape;
		notification.when = System.currentTimeMillis();
		// The static counter grows by one on every run and a new Notification starts with number
		// 0, so after the third run this is 3; each branch below then overwrites it with that
		// source's own count.
		YahooPhotoService.notificationCount = YahooPhotoService.notificationCount + 1;
		notification.number = notification.number + YahooPhotoService.notificationCount;
		// The PendingIntent to launch our activity if the user selects this notification
		Intent intent = new Intent(service.appContext, WallpaperHomePage.class);
		// Tapping any of these notifications opens WallpaperHomePage; request code 0 and flags 0
		// are shared by every notification built here.
		PendingIntent contentIntent = PendingIntent.getActivity(service.appContext, 0, intent, 0);
		notification.setLatestEventInfo(service.appContext, "Flickr check", "No New Photos", contentIntent);
		// One Notification object is reused: each branch sets its number and text before notify,
		// and each source uses its own id, so several sources give several notifications, and a
		// later run for the same source replaces the earlier one.
		if(YahooPhotoService.albumPhotosDownloaded)
		{
			Toast.makeText(service.appContext, service.albumDownloadCount+ " New Flickr Album Photos", Toast.LENGTH_SHORT).show();
			// Any source with new photos sets this, which triggers the media scan at the end.
			YahooPhotoService.newPhotosDownloaded = true;
			notification.number = service.albumDownloadCount;
			notification.setLatestEventInfo(service.appContext, "Album Photos", "New Flickr Album Photos", contentIntent);
			mNM.notify(2, notification);
		}
		if(YahooPhotoService.featuredPhotosDownloaded)
		{
			Toast.makeText(service.appContext, service.featuredDownloadCount+ " New Flickr Featured Photos", Toast.LENGTH_SHORT).show();
			YahooPhotoService.newPhotosDownloaded = true;
			notification.number = service.featuredDownloadCount;
			notification.setLatestEventInfo(service.appContext, "Featured Photos", "New Flickr Featured Photos", contentIntent);
			mNM.notify(8, notification);
		}
		if(YahooPhotoService.favPhotosDownloaded)
		{
			Toast.makeText(service.appContext, service.favDownloadCount+ " New Flickr Fav Photos", Toast.LENGTH_SHORT).show();
			YahooPhotoService.newPhotosDownloaded = true;
			notification.number = service.favDownloadCount;
			notification.setLatestEventInfo(service.appContext, "Fav Photos", "New Flickr Fav Photos", contentIntent);
			mNM.notify(32, notification);
		}
		if(YahooPhotoService.recentPhotosDownloaded)
		{
			Toast.makeText(service.appContext, service.recentDownloadCount+ " New Flickr Recent Photos", Toast.LENGTH_SHORT).show();
			YahooPhotoService.newPhotosDownloaded = true;
			notification.number = service.recentDownloadCount;
			notification.setLatestEventInfo(service.appContext, "Recent Photos", "New Flickr Recent Photos", contentIntent);
			mNM.notify(64, notification);
		}
		if(YahooPhotoService.taggedPhotosDownloaded)
		{
			Toast.makeText(service.appContext, service.taggedDownloadCount+ " New Flickr Tagged Photos", Toast.LENGTH_SHORT).show();
			YahooPhotoService.newPhotosDownloaded = true;
			notification.number = service.taggedDownloadCount;
			notification.setLatestEventInfo(service.appContext, "Tagged Photos", "New Flickr Tagged Photos", contentIntent);
			mNM.notify(4, notification);
		}	
		
		Log.d("YahooPhotoService", "24122012 mNumberOfAlbumPhotosDownloaded mNumberOfFeaturedPhotosDownloaded = "+service.albumDownloadCount+" "+service.featuredDownloadCount);
		Log.d("YahooPhotoService", "24122012 YahooPhotoService.NEW_PHOTOS_DOWNLOADED ACTION_MEDIA_MOUNTED "+YahooPhotoService.newPhotosDownloaded);
		// newPhotosDownloaded is static and is not cleared here, so once it is set every later run
		// asks for a scan too.
		if(YahooPhotoService.newPhotosDownloaded)
		{
			// A scan of the external storage root asks the media scanner to rescan it, so the new
			// files show up.
			MediaScannerConnection.scanFile(service,
					new String[] {Environment.getExternalStorageDirectory().toString()}, null, null);
		}
	}
}
