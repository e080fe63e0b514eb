package com.obvoTro.wallpaperApp.pro.activity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

 /**
  * Every callback is empty, so the request's result and errors are discarded.
  */
 class FacebookNoopListener implements com.a.a.d {


	final WallpaperSettings settings;
	FacebookNoopListener(WallpaperSettings wallpaperSettings) {
		settings= wallpaperSettings;
	}


	@Override
	public void a(IOException error, Object state) {
		
	}

	@Override
	public void a(MalformedURLException error, Object state) {
		
	}

	@Override
	public void a(FileNotFoundException error, Object state) {
		
	}

	@Override
	public void a(com.a.a.j error, Object state) {
		
	}

	@Override
	public void a(String response, Object state) {

		
	}

}
