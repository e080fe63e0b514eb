package com.obvoTro.wallpaperApp.pro.social;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler3 extends Handler 
{
	final YahooPhotoService service;

	// Messages are ignored
	@Override
	public void handleMessage(Message msg) 
	{
	}
     
	public ServiceHandler3(YahooPhotoService service, Looper looper) {
		
		// Binds to the given looper, so posted runnables run on its thread.
		super(looper);
		this.service = service;
	}
}
