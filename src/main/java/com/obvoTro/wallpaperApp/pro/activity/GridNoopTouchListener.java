/*
 * Touch listener whose onTouch always returns false, so every touch event goes on to the view's
 * normal handling.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that never consumes the touch event.
 * 
 *
 */
class GridNoopTouchListener implements View.OnTouchListener {
	
	final WallpaperGridViewActivity activity;
	
	GridNoopTouchListener(WallpaperGridViewActivity activity) {
		
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}

}
