/*
 * Reports the outcome of a download step on the main thread with toasts and notifications for new
 * album or tagged photos. FacebookService posts it after its album step and again after its tagged
 * step. Each run reads both static flags and both counts, so a notification can be posted again
 * under id 2 or 3, replacing the earlier one with that id.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperHomePage;

class FacebookResultRunnable implements Runnable {

	final FacebookService mService;
	

	FacebookResultRunnable(FacebookService service) {
		mService = service;
	}
	
	@Override
	public void  run() {
		Log.i("FacebookService", "mPostResultRunnable");
		NotificationManager mgr = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification note = new  Notification();
		note.icon= R.drawable.ic_menu_slwp_inkscape;
		note.when= System.currentTimeMillis();
		// notificationCount is static and reset by onStartCommand, and it grows by one per run.
		// note.number starts at 0, so it equals the count until a branch below overwrites it with
		// a photo count.
		FacebookService.notificationCount = FacebookService.notificationCount + 1;
		note.number = note.number + FacebookService.notificationCount;
		
		// The PendingIntent to launch our activity if the user selects this notification	
		
		Intent launchAppIntent = new Intent(mService.context, WallpaperHomePage.class);
		
		PendingIntent launchAppPendingIntent = PendingIntent.getActivity(mService.context, 0, launchAppIntent, 0);
			
		// This default text is never shown on its own: notify is called only in the two branches
		// below, so a run with no new photos posts nothing.
		note.setLatestEventInfo(mService.context,"Facebook check", "No New Photos", launchAppPendingIntent);			
		
		if(FacebookService.newAlbumPhotos){
		Toast.makeText(mService.context, mService.mAlbumPhotoCount +" New Album Facebook Photos", Toast.LENGTH_SHORT).show();
		// pollFacebook reads this flag to ask for a media scan.
		FacebookService.newPhotosDownloaded = true;
       note.number = mService.mAlbumPhotoCount;
		note.setLatestEventInfo(mService.context,"Album Photos", "New Album Facebook Photos", launchAppPendingIntent);
		mgr.notify(2,note);
		
		}
		if(FacebookService.newTaggedPhotos){
			Toast.makeText(mService.context, mService.mTaggedPhotoCount +" New Tagged Facebook Photos", Toast.LENGTH_SHORT).show();
			FacebookService.newPhotosDownloaded = true;
			note.number = mService.mTaggedPhotoCount;
			note.setLatestEventInfo(mService.context,"Tagged Photos", "New Tagged Facebook Photos", launchAppPendingIntent);
			
			mgr.notify(3,note);
			
		}
		
		
		Log.d("FacebookService", "29092012 mNumberOfAlbumPhotosDownloaded mNumberOfTaggedPhotosDownloaded = "+mService.mAlbumPhotoCount +" "+mService.mTaggedPhotoCount);
	}

}
