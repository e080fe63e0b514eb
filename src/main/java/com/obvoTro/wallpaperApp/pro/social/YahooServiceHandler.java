/*
 * Binds to the given Looper and holds the service; handleMessage does nothing, so only posted
 * Runnables run on that looper's thread.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class YahooServiceHandler extends Handler 
{
	final YahooPhotoService service;

	// Messages are ignored
	@Override
	public void handleMessage(Message msg) 
	{
	}
     
	public YahooServiceHandler(YahooPhotoService service, Looper looper) {
		
		super(looper);
		this.service = service;
	}
}
