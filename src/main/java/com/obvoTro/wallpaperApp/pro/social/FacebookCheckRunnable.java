/*
 * Runnable that calls pollFacebook on the service passed to its constructor whenever a handler
 * runs it.
 */
package com.obvoTro.wallpaperApp.pro.social;

class FacebookCheckRunnable implements Runnable {

	final FacebookService mService;
	FacebookCheckRunnable(FacebookService service){
		mService=service;
	}
	
	@Override
	public void run() {
		mService.pollFacebook();
		
		
}

}
