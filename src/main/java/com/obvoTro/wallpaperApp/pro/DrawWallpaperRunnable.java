/*
 * Handler task that begins the next picture change: it clears the retry counter, releases any
 * waiting transition, then asks the engine to draw.
 */
package com.obvoTro.wallpaperApp.pro;

import android.util.Log;

class DrawWallpaperRunnable implements Runnable{
			final WallpaperEngine engine;
			DrawWallpaperRunnable(WallpaperEngine engine){this.engine = engine;}
			@Override
			public void run() {
				Log.i(MyWallpaperService.TAG, "mDrawWallpaper.runnable");
				MyWallpaperService.retryCount = 0;
				if (engine.currentTransition != null)	engine.currentTransition.setRunning(true);
				engine.drawRandomBitmap();
			}
		}
