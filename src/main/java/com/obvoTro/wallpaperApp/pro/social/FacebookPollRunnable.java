/*
 * Runnable that writes one log line and then calls pollFacebook on the service passed to its
 * constructor.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.util.Log;

class FacebookPollRunnable implements Runnable {
	final FacebookService mService;
	FacebookPollRunnable(FacebookService service){
		mService = service;
	}
	
	 @Override
	 public void run() {
			 Log.i("FacebookService", "mFacebookRunnable.runnable");
		 mService.pollFacebook();
	}
		
}
