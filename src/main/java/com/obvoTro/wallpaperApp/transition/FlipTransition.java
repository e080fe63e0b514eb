/*
 * Turns the old background away and the new bitmap in, like a card flip, one frame per
 * drawTransition call, using an android.graphics.Camera rotation copied into cameraMatrix. biasX
 * carries the first half from 1 toward 90 degrees on the old picture and biasY the second half
 * from 90 past 180 on the new one. Both advance by the inherited minFactor inside
 * applyFlipTransform. drawFlipFrame locks the canvas, asks isComplete, draws the stage the two
 * angles select and posts resetRunnable again. The FlipDirection given at construction picks the
 * axis, the sign of each turn and the pivot edge.
 */
package com.obvoTro.wallpaperApp.transition;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;
import android.view.SurfaceHolder;

public class FlipTransition extends Transition {
	
	private static String logTag = "FlipTransition";
	
	private float startX = 0;
	private float startY = 0;

	private float moveAmountX = 20;
	private float moveAmountY = 20;

	
	/**
	 * Makes the switch to the second half in drawFlipFrame run once, so the offset is set and the
	 * callback removed only on the first frame after biasX passes 90.
	 */
	protected boolean flipDone = false;
	
	/**
	 * Added to the second-half angle so the new picture starts edge-on and ends face-on: for LEFT,
	 * biasY 90 gives 270 and 180 gives 360; for RIGHT, -90+180 gives 90 and -180+180 gives 0.
	 */
	protected float angleOffset = 0.0f;
	private FlipDirection direction = FlipDirection.RIGHT;

	private int alpha = 255;
	
	public FlipTransition(SurfaceHolder holder, FlipDirection direction) {
		super(holder);

		Log.i(logTag, "FlipTransition(SurfaceHolder)");

		this.direction = direction;

		initialize();
	}
	
	@Override
	public void initialize() {
		super.initialize();
		
		// Set after super.initialize() so these replace the base values; biasX starts at 1 and
		// biasY at 90, where the two halves begin.
		frameInterval = 33;
		
		delayMillis = 33;
		
		segments = 5;
		
		// A new Camera and matrix on each initialize, so a restart through pending drops any turn
		// still held.
		camera = new Camera();
		cameraMatrix = new Matrix();
		cameraMatrix.reset();
		
		biasX = 1.0f;
		biasY = 90.0f;
	}
	
	@Override
	public void drawTransition() {
		paused = true;
		
		drawFlipFrame();
		
	}
	
	protected void drawFlipFrame() {
		finished = false;

		clipRect.set(0, 0, (int) screenRect.right, (int) screenRect.bottom);
		canvas = surfaceHolder.lockCanvas(clipRect);

		// A pending request resets the angles by running initialize again before this frame; this
		// happens even when no canvas was obtained.
		if(pending){
			initialize();
			
			pending = false;
		}
		
		if (canvas != null) {
			try {
				if (!isComplete()) {
					Bitmap nextBitmap = backgroundBitmap;
					
					//clear canvas
					canvas.drawColor(Color.BLACK);

					if (backgroundBitmap != null && tempMatrix != null
							&& bitmapPaint != null) {
						// First half: the old background is drawn, then its turn is computed and
						// biasX advanced.
						if (biasX < 90.0f) {
							drawBackground();
							applyFlipTransform(backgroundBitmap);
						}
						else{						
							if(!flipDone){
								angleOffset = 180.0f;
								handler.removeCallbacks(resetRunnable);
								
								flipDone = true;
							}
							
						}
						
					} else {
						canvas.drawColor(Color.DKGRAY);
						// Without an old picture there is nothing to turn away, so the new one turns
						// in at once.
						biasX = Math.max(biasX, 90.0f);
						angleOffset = 180.0f;
					}

					if(alpha>235){
						alpha = 255;
					}
					
					getPaint().setAlpha(alpha);
					
					// This test follows the first-half step above, so the frame in which biasX
					// reaches 89 or more also draws the new picture.
					if (biasX > 89.0f) {
						
						applyFlipTransform(bitmap);
						
						drawFrame();
						
					}
						
					
					// Removing before posting leaves only the post made here queued.
					handler.removeCallbacks(resetRunnable);
					
					adjustAnimationRate();
					
					handler.postDelayed(resetRunnable, (int)delayMillis);
					
					handler.removeCallbacks(panRunnable);
										
				} else {
					
					Log.i(logTag, "FlipTransition() ended");
					drawFrame();
					
					restartAnimation();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {

				try {
					surfaceHolder.unlockCanvasAndPost(canvas);
				} catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}

			}

		}
	}
	
	protected boolean isComplete() {
		Log.i(logTag, "isTransitionComplete ");

		
		
		boolean value = false;

		// Done only when both halves are through. With a minFactor of 5, for example, biasX takes
		// 18 steps from 1 to 91 and biasY 19 steps from 90 to 185.
		if (biasX > 89.0f && biasY > 180.0f) {
			value = true;
		}

		// finished records only the angle test; the forceRedraw case below returns true without
		// changing it.
		finished = value;

		// A transition that is no longer current ends early only when forceRedraw is set.
		if ((current == null || !equals(current)) && forceRedraw) {
			return true;
		}

		return value;
	}
	

	@Override
	protected void onPrepare() {
		Log.i(logTag, " final X move Amount = " + moveAmountX);
		Log.i(logTag, " final Y move Amount = " + moveAmountY);

		
		alpha = 255;
		getPaint().setAlpha(alpha);

		// The switch has only a default branch, so every direction lays out the bitmap the same
		// way here.
		switch (direction) {
		default:
			tempArea.set(getArea());

			synchronized (lock) {
				// Crops a window half the area's width, shifted by progress, which is read under
				// lock: with right 2000 and progress 0.5, left becomes 500 and right 1500.
				tempArea.left = tempArea.right / 2 * progress;
				tempArea.right = tempArea.right / 2 * (1 + progress);
			}

			Matrix matrix = getMatrix();
			matrix.reset();

			// START scales the window uniformly and aligns it to the screen's top-left before the
			// start offset is added.
			matrix.setRectToRect(tempArea, screenRect, Matrix.ScaleToFit.START);
			setMatrix(matrix);

			getMatrix().postTranslate(startX, startY);
			

			canvas.drawBitmap(bitmap, getMatrix(), getPaint());
			break;
		}
	}
	
	// Copies the camera transform into cameraMatrix and moves its pivot to the given point
	protected void applyPivot(boolean horizontal, float viewWidth, float viewHeight){
		// preTranslate moves the pivot to the origin before the camera turn and postTranslate
		// moves it back, so the turn goes about (viewWidth, viewHeight) rather than the bitmap's
		// top-left corner.
		camera.getMatrix(cameraMatrix);

		cameraMatrix.preTranslate(-viewWidth, -viewHeight);
		cameraMatrix.postTranslate(viewWidth, viewHeight);
	}
	
	private void applyFlipTransform(Bitmap bitmap) {
		// save and restore bracket every call, so each frame builds its turn from the same saved
		// camera state instead of adding to the last one.
		camera.save();
		
		switch (direction) {
		case LEFT:
			
			if(biasX<90.0f){
				// Depth grows with the angle; bitmap.getWidth()/2 is integer division, then
				// divided per degree. For width 1080 that is 6 units per degree: 270 at 45 degrees
				// and 540 at 90.
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateY(biasX);
				biasX += minFactor;
			}
			else{
				// In the second half the factor biasX*2 - biasY shrinks back: with biasX near 90
				// it is about 90 at biasY 90 and about 0 at biasY 180, so the new picture comes
				// forward as it turns face-on.
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateY(biasY+angleOffset);				
				biasY += minFactor;
			}
			
			
			
			// LEFT, RIGHT, UP and DOWN turn both pictures about the bitmap's center.
			applyPivot(true, (float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);

			break;

		case RIGHT:
			
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateY(-biasX);
				biasX += minFactor;
			}
			else{
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateY(-biasY+angleOffset);				
				biasY += minFactor;
			}
			
			applyPivot(true, (float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
			
			
			break;

		case UP:

			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getHeight()/2/90.0f * biasX);
				camera.rotateX(biasX);
				biasX += minFactor;
			}
			else{
				camera.translate(0.0f, 0.0f, bitmap.getHeight()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateX(biasY+angleOffset);				
				biasY += minFactor;
			}
			
			applyPivot(false, (float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
			break;

		case DOWN:
			
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getHeight()/2/90.0f * biasX);
				camera.rotateX(-biasX);
				biasX += minFactor;
			}
			else{
				camera.translate(0.0f, 0.0f, bitmap.getHeight()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateX(-biasY+angleOffset);				
				biasY += minFactor;
			}
			
			applyPivot(false, (float)bitmap.getWidth()/2, (float)bitmap.getHeight()/2);
			
			
			break;

		// The two-edge directions move the pivot between halves; here the old picture swings about
		// the left edge and the new one about the right edge.
		case LEFT_RIGHT:
			
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateY(biasX);
				biasX += minFactor;
				
				applyPivot(false, 0, (float)bitmap.getHeight()/2);
			}
			else{				
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateY(biasY+angleOffset);
				biasY += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth(), (float)bitmap.getHeight()/2);
			}
						
			break;
		case RIGHT_LEFT:
			
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateY(-biasX);
				biasX += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth(), (float)bitmap.getHeight()/2);
			}
			else{
				
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateY(-biasY+angleOffset);
				biasY += minFactor;
				
				applyPivot(false, 0, (float)bitmap.getHeight()/2);
			}
			
			
			
			break;
			
		case TOP_BOTTOM:
					
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateX(-biasX);
				biasX += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth()/2, 0);
			}
			else{				
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateX(-biasY+angleOffset);
				biasY += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth()/2, (float)bitmap.getHeight());
			}
			
			
			
			break;
			
		case BOTTOM_TOP:
			
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateX(biasX);
				biasX += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth()/2, (float)bitmap.getHeight());
			}
			else{
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateX(biasY+angleOffset);
				biasY += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth()/2, 0);
			}			
			
			break;
			
			
		// The same-edge directions keep one pivot for both halves, here the left edge; unlike
		// LEFT_RIGHT, the second-half turn uses -biasY.
		case LEFT_LEFT:
			
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateY(biasX);
				biasX += minFactor;
				
				applyPivot(false, 0, (float)bitmap.getHeight()/2);
			}
			else{
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateY(-biasY+angleOffset);
				biasY += minFactor;
				
				applyPivot(false, 0, (float)bitmap.getHeight()/2);
			}
			
			
			break;

		case RIGHT_RIGHT:
			
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateY(-biasX);
				biasX += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth(), (float)bitmap.getHeight()/2);
			}
			else{
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateY(biasY+angleOffset);
				biasY += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth(), (float)bitmap.getHeight()/2);
			}
			
			break;

		case TOP_TOP:
			
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateX(-biasX);
				biasX += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth()/2, 0);
			}
			else{
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateX(biasY+angleOffset);
				biasY += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth()/2, 0);
			}
			
			
			break;
		case BOTTOM_BOTTOM:
			
			if(biasX<90.0f){
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * biasX);
				camera.rotateX(biasX);
				biasX += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth()/2, (float)bitmap.getHeight());
			}
			else{
				camera.translate(0.0f, 0.0f, bitmap.getWidth()/2/90.0f * (biasX*2.0f - biasY));
				camera.rotateX(-biasY+angleOffset);
				biasY += minFactor;
				
				applyPivot(false, (float)bitmap.getWidth()/2, (float)bitmap.getHeight());
			}
			
			
			
			break;
			
		// Any other direction leaves cameraMatrix and both angles unchanged.
		default:

			break;
		}
		
		camera.restore();
	}


}
