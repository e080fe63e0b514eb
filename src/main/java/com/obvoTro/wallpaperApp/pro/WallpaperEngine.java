/*
 * Live wallpaper engine that cycles pictures through animated transitions, timed by the service's
 * shared Handler. drawRandomBitmap picks a new Transition from the enabled types, sets the next
 * change deadline and starts a BitmapLoadTask thread. updateUI, run through transitionRunnable,
 * reposts itself every 500 ms until the transition finishes, then posts drawRunnable to fire again
 * after animationDuration. Visibility, surface and offset callbacks adjust the static Transition
 * state and the MyWallpaperService fields that this loop reads, such as lastChangeTime, enabled
 * and imageWidth. Settings are read in full at construction, then updated one key at a time by the
 * preference listener.
 */
package com.obvoTro.wallpaperApp.pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.Toast;

import com.obvoTro.utils.AnalyticsHelper;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;
import com.obvoTro.wallpaperApp.transition.FadeInTransition;
import com.obvoTro.wallpaperApp.transition.Transition;
import com.obvoTro.wallpaperApp.transition.TransitionType;

import java.util.HashSet;
import java.util.Set;

public class WallpaperEngine extends WallpaperService.Engine implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	
	/**
	 * Owning service; supplies the shared handler, context, analytics tracker and item cache used
	 * throughout.
	 */
	final MyWallpaperService service;

	/**
	 * service.super() is needed because Engine is an inner class of WallpaperService. The null-key
	 * listener call resets lastChangeTime and the background bitmap. loadPreferences then creates
	 * transitionTypes, which the listener's per-type branch dereferences on later key changes.
	 */
	WallpaperEngine (MyWallpaperService service){
		service.super();
		this.service =service;
		Log.i(MyWallpaperService.TAG, "wallpaperEngine");
		preferences=PreferenceManager.getDefaultSharedPreferences(service.context);
        preferences.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(preferences, null);
        loadPreferences();
	}
	
	/**
	 * Numeric settings are stored as strings and parsed here, so a non-numeric value throws
	 * NumberFormatException out of the constructor. Defaults: transition type 1, duration 5000 ms,
	 * quality 1, crop 2, pan off.
	 */
	private void loadPreferences(){
		// load user preferences
		Log.i(MyWallpaperService.TAG,"-----------------------------------------------processWallpaperPreferences() -------------------------------------------------------------");
        transitionType=Integer.parseInt(preferences.getString("transition_type_key", "1")) ;
        // Rebuilt from scratch on each load, so types unchecked since the last load drop out.
        transitionTypes=new HashSet<TransitionType>();
        // Each TransitionType name is its own boolean preference key.
        // WallpaperSettings.transitionQueue is kept in step: checked types are added once,
        // unchecked ones removed.
        for(TransitionType type:TransitionType.values()) {
        	if (preferences.getBoolean(type.toString(), false)){
        		transitionTypes.add(type);
        		if (!WallpaperSettings.transitionQueue.contains(type))
        			WallpaperSettings.transitionQueue.add(type);
        	}
        	else
        		if (WallpaperSettings.transitionQueue.contains(type))
        			WallpaperSettings.transitionQueue.remove(type);
        }         
        // Milliseconds: drawRandomBitmap and updateUI add it to SystemClock readings to get the
        // next change deadline.
        animationDuration = Integer.parseInt(preferences.getString("wallpaper_duration_key", "5000"));
        imageQuality =Integer.valueOf(preferences.getString("image_quality_key", "1"));
        panEnabled = preferences.getBoolean("pan_option_key", false); 
        cropSetting=Integer.valueOf(preferences.getString("crop_settings_key", "2"));
        Log.i(MyWallpaperService.TAG, "27062012 mCropSetting ="+cropSetting);
    	Log.i(MyWallpaperService.TAG, "08042012 mImageQuality ="+imageQuality);
    	Log.i(MyWallpaperService.TAG, "08042012 mPanOnOffOption ="+panEnabled);
    	Log.i(MyWallpaperService.TAG, " post mTransitionType= "+transitionType);
    	Log.i(MyWallpaperService.TAG, " post mAnimationDuration= "+animationDuration);    	
    	Log.i(MyWallpaperService.TAG, "08042012 mTransitionTypleMultiSelectHS ="+transitionTypes);
        Log.i(MyWallpaperService.TAG,"-----------------------------------------------processWallpaperPreferences() -------------------------------------------------------------");
        
	}
	
	/**
	 * Edition is "lite" when the package name matches the lite_package_name resource, ignoring
	 * case, and "pro" otherwise; it tags every analytics event.
	 */
	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		Log.i(MyWallpaperService.TAG, "onCreate()");
		if (service.getPackageName().equalsIgnoreCase(service.getResources().getString(R.string.lite_package_name))){
			MyWallpaperService.edition="lite";
			
		} else{
			MyWallpaperService.edition="pro";
			
		}
		
		// Assigned here; drawRandomBitmap and onDestroy check tracker for null before using it.
		service.tracker = AnalyticsHelper.getInstance("UA-XXXXXXXX-X", 60,service. context).getTracker();
		service.tracker.trackPageView("/WPService_" + MyWallpaperService.edition);
		service.trackEvent(MyWallpaperService.analyticsCategory+"_"+MyWallpaperService.edition, "WP_RUNNING",
				"WP_RUNNING", 1);
		// The engine receives no touch events; only offsets, visibility and surface callbacks
		// drive it.
		setTouchEventsEnabled(false);
		service.startWallpaperLoader();
		this.getSurfaceHolder().addCallback(new SurfaceCallback(WallpaperEngine.this));
		
	}
	
	/**
	 * Only logs the command and returns the default result from the base class.
	 */
	@Override
	public Bundle onCommand(String action, int x, int y, int z, Bundle extras,
			boolean resultRequested) {
		Log.i(MyWallpaperService.TAG,
				"onCommand() ~~~~~~~~~~~~###########################################~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ action="
						+ action);
		return super.onCommand(action, x, y, z, extras, resultRequested);		
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onVisibilityChanged(boolean isVisible) {
		super.onVisibilityChanged(isVisible);
		Log.i(MyWallpaperService.TAG,
				"onVisibilityChanged(),  ~~~~~~~~~~~~###########################################~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"
						+ "'visible =" + isVisible + "'");
		Transition.ready = isVisible;
		visible = isVisible;
		if (isVisible) {
			MyWallpaperService.imageWidth = Math.max(MyWallpaperService.imageWidth,getDesiredMinimumWidth());
			if (service.context!=null)
				display = ((WindowManager) service.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			// MyWallpaperService.currentIndex holds the last seen display rotation; any change
			// invalidates the pending deadline.
			if (display.getRotation() != MyWallpaperService.currentIndex) {
				MyWallpaperService.currentIndex = display.getRotation();
				MyWallpaperService.lastChangeTime = 0;
			}			
			MyWallpaperService.enabled = true;
			service.startWallpaperLoader();
			if (MyWallpaperService.lastChangeTime >= SystemClock.elapsedRealtime()
					&& MyWallpaperService.lastChangeTime!=0) {
				if (currentTransition != null) {
					currentTransition.setRunning(false);
					Transition.current = currentTransition;
					currentTransition.runAnimation();
				}
			} else {
				// startTime limits new pictures to one per 500 ms when visibility flips rapidly.
				if ((SystemClock.elapsedRealtime()-MyWallpaperService.startTime)>500){
					MyWallpaperService.startTime=SystemClock.elapsedRealtime();
					drawRandomBitmap();
				}			
			}		
		} else{
			MyWallpaperService.enabled = false;frameCount = 0;
			// Transition.forceRedraw is written under the same lock that guards the scroll
			// offsets.
			synchronized (lock) {
				Transition.forceRedraw = true;
			}
			if (currentTransition != null) {
				currentTransition.setRunning(true);
				Transition.current = currentTransition;
			} else {
				// Keeps Transition.current non-null while hidden, even before any transition has
				// been created.
				Transition.current = new FadeInTransition(new Canvas());
			}
			if (isPreview()){
				// In preview, the deadline is cleared so the next showing draws a fresh picture.
				MyWallpaperService.lastChangeTime=0;
				Toast.makeText(service.getApplicationContext(), "Don't forget to select your pictures to avoid seeing a blank screen",Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
		super.onSurfaceRedrawNeeded(holder);
		Log.i(MyWallpaperService.TAG, "onSurfaceRedrawNeeded()");
		// Clearing the deadline makes the next visibility change draw a new picture rather than
		// resume.
		MyWallpaperService.lastChangeTime = 0;
	}


	@Override
	public void onOffsetsChanged(float xOffsetIn, float yOffsetIn, float xStep, float yStep, int xPixels, int yPixels) {
		super.onOffsetsChanged(xOffsetIn, yOffsetIn, xStep, yStep, xPixels, yPixels);
		Log.i(MyWallpaperService.TAG, "onOffsetsChanged()");
		// offsetX is forwarded as the transition's progress. updateUI reads offsetX again on each
		// poll outside preview.
		synchronized (lock) {
			offsetX = xOffsetIn;
			offsetY = yOffsetIn;			
			if (currentTransition != null) {
				currentTransition.setProgress(xOffsetIn);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		Log.i(MyWallpaperService.TAG, "Engine onDestroy");
		// Pending draws and polls are removed before the runnables are nulled, so neither can run
		// after teardown. The engine cannot be restarted afterwards, because its preferences,
		// runnables and cache references are nulled.
		super.onDestroy();
		if (service.tracker != null) {
			service.trackEvent(MyWallpaperService.analyticsCategory, "WP_DESTROY", "WP_DESTROY", 1);
			service.tracker.dispatch();
		}
		if (AnalyticsHelper.getInstance() != null)
			AnalyticsHelper.getInstance().stop();
		service.handler.removeCallbacks(drawRunnable);
		service.handler.removeCallbacks(transitionRunnable);
		if (currentTransition != null) currentTransition.setRunning(true);
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		preferences=null;
		service.wallpaperManager=null;
		service.itemCache.clear();
		service.itemCache=null;
		transitionRunnable=null;
		drawRunnable=null;
		boundsF=null;
		bounds=null;
		transitions=null;
		// Both references can point to the same Bitmap, since drawRandomBitmap and
		// loadRandomBitmap assign one to the other. Recycling an already recycled Bitmap does
		// nothing.
		if (Transition.backgroundBitmap != null)
			Transition.backgroundBitmap.recycle();
		if (bitmap!=null)
			bitmap.recycle();
		bitmap= null;
		Transition.backgroundBitmap =null;
		Transition.current=null;
		drawThread=null;
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		Log.i(MyWallpaperService.TAG, "onSurfaceCreated()");
		// Marking the transition finished makes the next updateUI poll schedule a fresh draw
		// instead of continuing the old one.
		if (currentTransition != null) {
			currentTransition.setRunning(true);
			currentTransition.setFinished(true);
		}
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {		
		super.onSurfaceDestroyed(holder);
		Log.i(MyWallpaperService.TAG, "onSurfaceDestroyed()");
		// With visible false, drawRandomBitmap does nothing until the engine is shown again.
		visible = false;
		service.handler.removeCallbacks(drawRunnable);
		service.handler.removeCallbacks(transitionRunnable);
		if (currentTransition != null) {
			currentTransition.setFinished(true);
			currentTransition.setRunning(true);
		}
	}

	@Override
	public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
		super.onDesiredSizeChanged(desiredWidth, desiredHeight);
		Log.i(MyWallpaperService.TAG,
				"onDesiredSizeChanged(), 'desired height =" + desiredHeight
						+ "desired width= " + desiredWidth + "'" );
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int windowWidth,int windowHeight) {
		Log.i(MyWallpaperService.TAG, "onSurfaceChanged");
		super.onSurfaceChanged(holder, format, windowWidth, windowHeight);
		// The virtual image is at least twice the window width, leaving room to pan across home
		// screens. Example: a 1080x1920 window with a desired minimum of 2000 gives imageWidth
		// 2160. That yields scaleX 1080 and scaleY 960, the image's centre.
		MyWallpaperService.imageWidth = Math.max(windowWidth*2, getDesiredMinimumWidth());
		MyWallpaperService.imageHeight = windowHeight;
		MyWallpaperService.scaleX = MyWallpaperService.imageWidth
				/ 2.0f;
		MyWallpaperService.scaleY = MyWallpaperService.imageHeight
				/ 2.0f;
		// screenRect spans the full virtual image, not just the visible window.
		Transition.screenRect = new RectF(0, 0, MyWallpaperService.imageWidth,
				MyWallpaperService.imageHeight);
		if (currentTransition != null) {			
			currentTransition.setFinished(true);
			currentTransition.setRunning(true);
		}
	}

	/**
	 * Replaces the current transition and starts loading the next picture. It is called from
	 * drawRunnable and from onVisibilityChanged.
	 */
	public void drawRandomBitmap(){
		
		Log.i(MyWallpaperService.TAG,
				"====================================================drawRandomBitmap====================================================");
		final SurfaceHolder h = getSurfaceHolder();
		//This call reports if wallpaper is working + device model.  This will log the first time the wallpaper is set
		// and each hour afterwards.
		if (SystemClock.elapsedRealtime() - MyWallpaperService.lastEventTime >3600000L ) {
			service.trackEvent((MyWallpaperService.analyticsCategory+"_"+MyWallpaperService.edition), "BEATING", 
					"HEARTBEAT_" + android.os.Build.MODEL, 1);
			MyWallpaperService.lastEventTime = SystemClock.elapsedRealtime();
			if (service.tracker != null)
				service.tracker.trackPageView("/WPService_Heartbeat_" + MyWallpaperService.edition+"_"
						+ android.os.Build.MODEL);
		}
		if (visible) {
			 // With an old background, it is recycled. Without one, a draw is retried in 4 s, and
			 // the current bitmap still becomes the background below.
			 if (Transition.backgroundBitmap!=null) {
				Transition.backgroundBitmap.recycle();
				Transition.backgroundBitmap = null;
			} else {// no bitmap yet, try drawing again later
				service. handler.removeCallbacks(drawRunnable);
				service.handler.postDelayed(drawRunnable, 4000L);
			}
			// The last loaded bitmap becomes the outgoing background for the next transition.
			Transition.backgroundBitmap = bitmap;
			if (currentTransition != null) {
				// Copies the outgoing transition's matrix, paint, offsets, scale and area into
				// Transition's static fields before it is replaced.
				Transition.tempMatrix.set(currentTransition.getMatrix());
				Transition.bitmapPaint.set(currentTransition.getPaint());
				Transition.setOffsetX(currentTransition.getTranslateX());
				Transition.setOffsetY(currentTransition.getTranslateY());
				Transition.setScale(currentTransition.getScaleFactor());				
				RectF area = currentTransition.getArea();
				if (area != null)Transition.tempRect.set(area);
			}
			if (transitionTypes !=null && transitionTypes.size()>0) {
				Log.i(MyWallpaperService.TAG, "drawRandomBitmap()  using random transition type");
				currentTransition = Transition.createTransition(transitionTypes, h);
			}else{
				Log.i(MyWallpaperService.TAG, "drawRandomBitmap()  using specific transition types ");
				// create one by default
				Set<TransitionType>  transitions = new HashSet<TransitionType>();
				transitions.add(TransitionType.FADE_TO_BLACK);
				transitions.add(TransitionType.FLIP_UP);
				transitions.add(TransitionType.FLIP_RIGHT);
				transitions.add(TransitionType.RADIAL_REVEAL);
				currentTransition = Transition.createTransition(transitions, h);
			}
			if (currentTransition != null) {
				// Panning during the transition follows the pan_option_key setting.
				currentTransition.setAnimating(panEnabled);
			}
			// Deadline example: a 5000 ms duration at elapsed 100000 gives 105000. Until then,
			// onVisibilityChanged resumes rather than redraws.
			MyWallpaperService.lastChangeTime = SystemClock.elapsedRealtime() + animationDuration;
			Transition.lastTime=MyWallpaperService.lastChangeTime;

			// Failures while starting the load are printed and swallowed, so the handler callback
			// does not throw.
			try {
				loadRandomBitmap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Each poll does one of three things: on finish, it schedules the next draw; on pause, it
	 * counts retries; otherwise it draws one frame. currentTransition must already exist, because
	 * it is dereferenced without a null check.
	 */
	public void updateUI() {
		Log.i(MyWallpaperService.TAG, " updateUI()");
		if (currentTransition.isFinished()) {
			MyWallpaperService.retryCount = 0;          
			service.handler.removeCallbacks(drawRunnable);
			service. handler.removeCallbacks(transitionRunnable);
			MyWallpaperService.lastChangeTime = SystemClock.elapsedRealtime() + animationDuration;
			// postAtTime uses the handler's uptimeMillis clock, while lastChangeTime uses
			// elapsedRealtime; the two differ once the device has slept.
			service. handler.postAtTime(drawRunnable, SystemClock.uptimeMillis()+ animationDuration);
			Log.i(MyWallpaperService.TAG, "updateUI()  complete ");
		} else {
			service. handler.removeCallbacks(transitionRunnable);
			// Reposts itself first, so polling continues every 500 ms whichever branch runs.
			service.handler.postDelayed(transitionRunnable, 500L);
			if (currentTransition.isPaused()) {
				// The retry count is checked before it is incremented. If refreshInterval were 10,
				// polls at counts 0 to 10 pass. The twelfth paused poll (about 6 s) forces the
				// transition finished and clears the deadline, so the next poll takes the finished
				// branch.
				if (MyWallpaperService.retryCount > MyWallpaperService.refreshInterval) {
					MyWallpaperService.retryCount = 0;
					currentTransition.setFinished(true);
					MyWallpaperService.lastChangeTime = 0;
				}
				MyWallpaperService.retryCount++;
				currentTransition.setRunning(true);
			} else {
				Log.i(MyWallpaperService.TAG, "updateUI() change ");
				currentTransition.setBitmap(bitmap);
				currentTransition.setArea(MyWallpaperService.dstRect);
				// Preview has no home-screen scroll, so progress is fixed at the midpoint.
				if (isPreview())
					currentTransition.setProgress(0.5f);
				else
					currentTransition.setProgress(offsetX);
				currentTransition.drawTransition();
			}
		}
	}
	/**
	 * Always returns true. Each call while enabled starts a new loader thread and overwrites
	 * drawThread without joining the previous one.
	 */
	public boolean loadRandomBitmap() {
		Log.i(MyWallpaperService.TAG, " 01062012 loadRandomBitmap()");
		if (bitmap!= null && currentTransition!=null) Transition.backgroundBitmap=bitmap;
		else 
			Log.i(MyWallpaperService.TAG, "mBitmap == false");
		// MyWallpaperService.enabled is false while the wallpaper is hidden, so no loading happens
		// then.
		if (!MyWallpaperService.enabled) {
			Log.i(MyWallpaperService.TAG, "loadRandomBitmap() PROCESSING_MODE="
					+ MyWallpaperService.enabled);
		} else {
			drawThread=new Thread(new BitmapLoadTask(this));
			drawThread.start();
		}
		return true;
	}

	/**
	 * Refreshed in onVisibilityChanged when the service context exists; used for rotation and
	 * metrics.
	 */
	protected Display display;
	private DisplayMetrics displayMetrics;
	protected SharedPreferences preferences;
	private boolean visible;
	private boolean enabled = false;
	private int frameCount = 0;
	protected Thread  drawThread;
	/**
	 * Last home-screen scroll position (0 to 1), written under lock in onOffsetsChanged.
	 */
	protected float offsetX = 0f, offsetY = 0;
	
	protected int defaultSize = MyWallpaperService.MODE_DEFAULT;
	private Transition[] transitions;

	/**
	 * list of different transition effect between pictures
	 */
	private Set<TransitionType> transitionTypes;
	/**
	 * Guards offsetX, offsetY and the forceRedraw flag against concurrent writes.
	 */
	protected Object lock = new Object();
	Transition currentTransition;
	
	/**
	 * Posted and removed on service.handler; nulled in onDestroy.
	 */
	Runnable drawRunnable = new DrawWallpaperRunnable(this);
	Runnable transitionRunnable = new TransitionRunnable(this);	
    
    
    private boolean panEnabled;
    Integer imageQuality;
    RectF boundsF = new RectF();
    Rect bounds = new Rect();
    /**
     * 10000 ms applies only until loadPreferences overwrites it.
     */
    private int animationDuration = 10000;
    private int transitionType = 4;
    private int mode = 1;
    int cropSetting=2;
    /**
     * Given to each transition in updateUI and reused as the outgoing background in
     * drawRandomBitmap.
     */
    Bitmap bitmap;

	
	/**
	 * Returns true for the first 50 calls after each hide, then false until
	 * onVisibilityChanged(false) resets frameCount to 0.
	 */
	public boolean allowFrame(){

		if (frameCount < 50) {
			frameCount++;
			return true;
		}
		return false;
	}

	/**
	 * Does nothing without a service context. Any change clears the deadline, so the next showing
	 * draws a new picture. It also drops the background bitmap reference without recycling it.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Log.i(MyWallpaperService.TAG, "before ==========================================================================================================");
		if (service.context !=null){
		if (preferences == null)
			preferences = PreferenceManager.getDefaultSharedPreferences(service.context);
		MyWallpaperService.lastChangeTime = 0;
		// key is null when called from the constructor; otherwise a single
		// changed preference is reread

		Transition.backgroundBitmap=null;
		if (key != null) {
			if (key.equals("wallpaper_duration_key")) {
				// A duration change takes effect at the next deadline computed in drawRandomBitmap
				// or updateUI.
				animationDuration = Integer.valueOf(sharedPreferences.getString(key,"10000"));
			}

			else if (key.equals("transition_type_key")) {

				transitionType = Integer.valueOf(sharedPreferences.getString(key,"99"));
			}			
			else if (key.equals("transition_type_multi_select_key")) {

				// Multi-select keys are only logged here; the per-type preferences below update
				// the set.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Log.i(MyWallpaperService.TAG,"06042012 mTransitionTypleMultiSelectHS ="+ transitionTypes);
				}

			} else if (key.equals("crop_settings_key")) {
				cropSetting=Integer.valueOf(preferences.getString("crop_settings_key", "2"));
				Log.i(MyWallpaperService.TAG, "27062012 mCropSetting ="+cropSetting);
			} else if (key.equals("image_quality_key")) {
				imageQuality=Integer.valueOf(preferences.
						getString("image_quality_key", "1"));
				Log.i(MyWallpaperService.TAG, "08042012 mImageQuality ="+ imageQuality);				
			} else if (key.equals("pan_option_key")) {
				panEnabled = preferences.getBoolean("pan_option_key", false);
				Log.i(MyWallpaperService.TAG, "08042012 mPanOnOffOption ="+ panEnabled);
			} else if (key.equals("multi_select_transition_screen_key")) {

				Log.i(MyWallpaperService.TAG,
						"16072012 mTransitionTypleMultiSelectHS ="
								+ transitionTypes);
			}

			// Every key is tried as a transition name. valueOf throws IllegalArgumentException for
			// the others, which is caught.
			try {
				// Updates transitionTypes only; WallpaperSettings.transitionQueue is kept in step
				// only by loadPreferences.
				TransitionType keyType = TransitionType.valueOf(key);
				Log.i(MyWallpaperService.TAG, "19042012 keyType ="+ preferences.getBoolean(keyType.toString(), false));
				if (preferences.getBoolean(key, false))	transitionTypes.add(keyType);
				else transitionTypes.remove(keyType);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		Log.i(MyWallpaperService.TAG, "after ==========================================================================================================");
		}
	}

}
