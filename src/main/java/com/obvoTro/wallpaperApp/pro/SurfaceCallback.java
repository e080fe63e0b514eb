/*
 * Reacts to every surface event, whether the surface is created, changed or destroyed, by flagging
 * the engine's current transition as both running and finished, so any transition in progress is
 * marked finished on each surface change. Nothing happens while the engine has no current
 * transition.
 */
package com.obvoTro.wallpaperApp.pro;

import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback
{
	final WallpaperEngine engine;
	SurfaceCallback (WallpaperEngine engine){
		this.engine = engine;
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (engine.currentTransition != null) {
			engine.currentTransition.setRunning(true);
			engine.currentTransition.setFinished(true);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (engine.currentTransition != null) {
			engine.currentTransition.setRunning(true);
			engine.currentTransition.setFinished(true);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (engine.currentTransition != null) {
			engine.currentTransition.setRunning(true);
			engine.currentTransition.setFinished(true);
		}
	}
	
}
