/*
 * Lets the engine's handler post transition polling by passing each run to updateUI, which makes
 * every timing decision.
 */
package com.obvoTro.wallpaperApp.pro;

import android.util.Log;

/**
 * One transition polling step; updateUI reschedules itself.
 */
class TransitionRunnable implements Runnable{
			final WallpaperEngine engine;
			TransitionRunnable(WallpaperEngine engine){this.engine = engine;}

			@Override
			public void run() {
				Log.i(MyWallpaperService.TAG, "mAnimationTransition");
				engine.updateUI();
			}
		}
