/*
 * Zooms the new bitmap from eight times its fitted size down to its fitted size, one frame per
 * drawTransition call, over the background. Each drawScaleFrame locks the canvas and asks
 * isComplete. It then fits the cropped area to the screen, scales it by the current factor, draws
 * it and lowers the factor by 0.5. When the factor falls below 1, onPrepare draws the final fit,
 * the bitmap becomes the background and restartAnimation is called.
 */
package com.obvoTro.wallpaperApp.transition;

import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;

public class ScaleInTransition extends Transition {

	/**
	 * Scale for the next frame; 15 frames are drawn, at 8.0 down to 1.0, before it reaches 0.5 and
	 * isComplete reports done.
	 */
	private float currentScaleX = 8.0f;
	private float currentScaleY = 8.0f;
	
	private float finalScaleX = 1.0f;
	private float finalScaleY = 1.0f;
	
	
	private float scaleStepX = 0.5f;
	private float scaleStepY = 0.5f;

	public ScaleInTransition(SurfaceHolder holder) {
		super(holder);
		
		Log.i("ScaleInTransition", "ScaleInTransition(SurfaceHolder)");
		
		initialize();
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
		centerX = screenRect.centerX();
		centerY = screenRect.centerY();
		
		setTranslateX(centerX);
		setTranslateY(centerY);
	}
	
	@Override
	public void drawTransition() {
		paused = true;
		
		drawScaleFrame();
 		
	}

	protected void drawScaleFrame() {
		Log.i("ScaleInTransition", "doAnimation");

		finished = false;
		
		clipRect.set(0, 0, (int)screenRect.right, (int)screenRect.bottom);
		canvas = surfaceHolder.lockCanvas(clipRect);
		if (canvas != null) {
			try {
				if (!isComplete()){					
					
					if(backgroundBitmap != null && tempMatrix != null && bitmapPaint != null){
						drawBackground();
					}
					
					tempArea.set(getArea());
					
					synchronized (lock) {
						tempArea.left = tempArea.right / 2 * progress;
						tempArea.right = tempArea.right / 2 * (1 + progress);
					}
					
					Matrix matrix = getMatrix();
					matrix.reset();
					
					// CENTER fits the cropped window to the screen keeping its aspect ratio;
					// postScale then enlarges the result about a pivot at half the screen's center
					// x and at its center y.
					matrix.setRectToRect(tempArea, screenRect, Matrix.ScaleToFit.CENTER);
					setMatrix(matrix);
					
					getMatrix().postScale(currentScaleX, currentScaleY, screenRect.centerX()/2, screenRect.centerY());
					
					
					
					
					
					canvas.drawBitmap(bitmap, getMatrix(), getPaint());
					
					handler.removeCallbacks(resetRunnable);
					
					adjustAnimationRate();
					
					// The delay is 500 divided by delayMillis as longs; with delayMillis 50 the
					// reset callback runs 10 ms later.
					handler.postDelayed(resetRunnable, 500L/(long)delayMillis);
					
					// Lowered after drawing, so isComplete on the next frame tests the factor that
					// frame would use.
					currentScaleX -= scaleStepX;
					currentScaleY -= scaleStepY;
					
					handler.removeCallbacks(panRunnable);
					
				}
				else{
					
					 handler.removeCallbacks(resetRunnable);
				
					 onPrepare();
					 
					// The finished bitmap becomes the background for whatever is drawn next.
					backgroundBitmap = bitmap;
									 				
					restartAnimation();
					
				}
							
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally{
				try{
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
				catch(IllegalArgumentException ex){
					ex.printStackTrace();
				}
			}

		}
	}
	

	protected boolean isComplete() {
		Log.i("ScaleInTransition", "isTransitionComplete ");
		
		boolean value = false;

		// Done once either factor falls below its final value; with equal steps both fall
		// together.
		if (currentScaleX < finalScaleX || currentScaleY < finalScaleY){
			value = true;
		}
		
		finished = value;
		
		// A transition that is not current ends at once, after finished has been set from the
		// scale test.
		if(current == null || !this.equals(current)) {
			return true;
		}
		
		return value;
	}
	

	@Override
	public void onPrepare() {
		Log.i("ScaleInTransition", " final X move Amount = "+ scaleStepX);
		Log.i("ScaleInTransition", " final Y move Amount = "+ scaleStepY);
		
		
		tempArea.set(getArea());
		
		synchronized (lock) {
			tempArea.left = tempArea.right / 2 * progress;
			tempArea.right = tempArea.right / 2 * (1 + progress);
		}
		
		Matrix matrix = getMatrix();
		matrix.reset();
		
		matrix.setRectToRect(tempArea, screenRect, Matrix.ScaleToFit.CENTER);
		setMatrix(matrix);
		
		// preScale by the final factors of 1 leaves the fitted matrix as it is, so the last frame
		// shows the plain fit.
		getMatrix().preScale(finalScaleX, finalScaleY, screenRect.centerX()/2, screenRect.centerY());
		
		
		
		
		
		canvas.drawBitmap(bitmap, getMatrix(), getPaint());
	}
}
