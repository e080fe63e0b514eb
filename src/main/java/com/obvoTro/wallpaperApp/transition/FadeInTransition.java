/*
 * Fades between pictures on a SurfaceHolder, one frame per drawTransition call, by moving an alpha
 * value 20 per frame and redrawing on a locked canvas. With a BLACK or WHITE fill color there are
 * three phases. First the old background fades into the fill color as alpha falls. Next the fill
 * color and the background are drawn at zero alpha while alpha climbs. Last, the new bitmap fades
 * up from 0 through drawFrame. isComplete both checks the alpha limit and moves the fadeIn and
 * fadeOut flags between phases, so drawTransition always changes alpha before drawFadeFrame tests
 * it; without a color only the last phase runs.
 */
package com.obvoTro.wallpaperApp.transition;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.SurfaceHolder;

public class FadeInTransition extends Transition {

	
	private static String logTag = "FadeInTransition";
	
	/**
	 * Number of times alpha must pass its limit while fadeOut is set before that phase ends; at 2
	 * the phase takes one extra step past 255, to 275, before isComplete clears it.
	 */
	protected int loopCount = 2;
	
	public static String colorBlack = "BLACK";
	public static String colorWhite = "WHITE";
	
	/**
	 * Falls by 20 each frame while fadeIn is set and rises by 20 otherwise; from 255 it reaches -5
	 * after 13 frames, the first value below 1.
	 */
	private int alpha = 0;


	protected boolean fadeIn = false;
	protected boolean fadeOut = false;
	
	protected Paint fillPaint;
	
	protected String fillColor = null;
	private boolean hasFillColor = false;
	
		
	public FadeInTransition(Canvas canvas){
		super(canvas);		
		initialize();
	}
	
	public FadeInTransition(SurfaceHolder holder) {
		super(holder);
		
		Log.i(logTag, "FadeInTransition(SurfaceHolder)");
		initialize();
	}

	public FadeInTransition(SurfaceHolder holder, String color) {
		super(holder);
		
		Log.i(logTag, "FadeInTransition(SurfaceHolder, color)");
		
		if(color != null){
			fillColor = color;
			fadeIn = true;
			hasFillColor = true;
			// Matching is exact and case-sensitive. A non-null color other than "BLACK" or "WHITE"
			// still turns on fade-in, but leaves fillPaint unset.
			if(fillColor.compareTo(colorBlack) == 0){
				fillPaint = new Paint(Color.BLACK);
				 fillPaint.setColor(Color.BLACK);
			}
			else if(fillColor.compareTo(colorWhite) == 0){
				fillPaint = new Paint(Color.WHITE);
				 fillPaint.setColor(Color.WHITE);
				 clearColor = Color.WHITE;
			}
			
			if(bitmapPaint != null){
				// Fade-in starts from the background paint's current opacity; alpha stays 0 when
				// bitmapPaint is null.
				alpha = bitmapPaint.getAlpha();
			}
		}
		
		
		initialize();
	}
	

	@Override
	public void initialize() {
		super.initialize();
		
		Log.i(logTag, "init()");
		
		// Set after super.initialize() returns, so this count replaces any value the base
		// assigned.
		segments = 25;
	}
	
	
	
	
	
	
	@Override
	public void drawTransition() {
		paused = true;
		
		
		if(isFadeIn()){
			alpha-=20;
		}
		else if(isFadeOut()){
			alpha+=20;
		}
		else{
			alpha+=20;
		}
	
		drawFadeFrame();
		
	}
	
	protected void drawFadeFrame() {
		finished = false;
		
		clipRect.set(0, 0, (int)screenRect.right, (int)screenRect.bottom);
		canvas = surfaceHolder.lockCanvas(clipRect);
	
		
		if (canvas != null) {
			try {
				// isComplete may switch the phase flags as a side effect, so the fill and bitmap
				// choices below already see the new phase.
				if (!isComplete()){
					
					getPaint().setAlpha(alpha);
					
					//Fade in/out
					if(isFadeIn() || isFadeOut()){
						if(fillColor.compareTo(colorBlack) == 0){
							canvas.drawColor(Color.BLACK);
						}
						else if(fillColor.compareTo(colorWhite) == 0){
							canvas.drawColor(Color.WHITE);
						}
					}
					
					
					// The background goes over the fill color at the current alpha; without the
					// background inputs the frame is painted dark gray, covering the fill.
					if(backgroundBitmap != null && tempMatrix != null && bitmapPaint != null){
						drawBackground();
					}
					else{
						canvas.drawColor(Color.DKGRAY);
					}
					
					if(bitmap != null){
						
					
						// The new bitmap is drawn only in the final phase, once both flags are
						// clear.
						if(!isFadeIn() && !isFadeOut()){						
							drawFrame();
						}
					}
				
					adjustAnimationRate();					
													
					// The reset callback is queued again after delayMillis, and any pending
					// panRunnable post is removed.
					handler.postDelayed(resetRunnable, (long) delayMillis);
					
					handler.removeCallbacks(panRunnable);

				}

				else {
					// Done: the bitmap is drawn once at full opacity, the reset callback is
					// removed and restartAnimation takes over.
					getPaint().setAlpha(255);
					
					
					if(bitmap != null){					
						canvas.drawBitmap(bitmap, getMatrix(), getPaint());
					}
					 
					 handler.removeCallbacks(resetRunnable);
					 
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
	
	
	
	@Override
	public void drawBackground() {
		// Only the two color phases set the background paint's alpha; in the final phase it keeps
		// whatever value it last had.
		if(isFadeIn()){
			bitmapPaint.setAlpha(alpha);
			
		}
		else if(isFadeOut()){
			
			bitmapPaint.setAlpha(0);
			
		}
		
		if(backgroundBitmap != null){
			super.drawBackground();
		}
	}
	
	protected boolean isComplete() {
		boolean value = false;
		boolean limitReached;
		
		// Fade-in ends when alpha drops below 1; every other phase ends when it climbs above 254.
		if(isFadeIn()){
			limitReached = alpha<1;
		}
		else{
			limitReached = alpha>254;
		}
		
		// For the current transition, reaching the limit during the first two phases only switches
		// the phase and returns false, so only the final phase reports completion. Trace from 255:
		// 13 frames down to -5, 13 up to 255 plus one to 275, then 13 from 0 to 260.
		if (current != null && equals(current)) {
			if(limitReached && isFadeIn()){
				//Fade in complete						
				
				setFadeOut(true);
				setFadeIn(false);
			}
			else if(limitReached && isFadeOut()){
				loopCount--;
				if(loopCount<1){
					setFadeOut(false);
					alpha = 0;
				}
			}
			else{
				value = limitReached;
			}
		}
		else{
			value = true;
		}
		
		
		finished = value;
		
		return value;
	}
	
	public void setFadeIn(boolean value){
		fadeIn = value;
	}
	
	public boolean isFadeIn(){
		return fadeIn;
	}
	
	public void setFadeOut(boolean value){
		fadeOut = value;
	}
	
	public boolean isFadeOut(){
		return fadeOut;
	}
	

}
