/*
 * Live wallpaper service that creates a WallpaperEngine for the system and starts an
 * ImageDataLoaderThread when it is created. Most of its state is static, so values such as
 * lastChangeTime, currentIndex, the matrices and the paused and ready flags are shared by every
 * instance in the process; for that reason, onCreate and onDestroy both reset lastChangeTime.
 * onDestroy recycles the shared Transition.backgroundBitmap and drops the instance's references,
 * while onStart and onStartCommand recreate context and dbAdapter if they are null.
 */
package com.obvoTro.wallpaperApp.pro;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obvoTro.utils.EventTracker;
import com.obvoTro.wallpaperApp.transition.Transition;

import java.util.AbstractMap;
import java.util.HashMap;

public class MyWallpaperService extends WallpaperService implements
		EventTracker {

	static String TAG = "MyWallpaperService";

	protected static int imageWidth = 580 ; 
	protected static int imageHeight= 1000 ; 
  
	protected static boolean loading = false;
	protected static boolean ready = false;

	protected static Matrix scaleMatrix = new Matrix();
	protected static Matrix imageMatrix = new Matrix();

	protected static RectF srcRect = new RectF();
	protected static RectF dstRect = new RectF();

	public static boolean enabled = true;
	protected static long lastChangeTime = 0;

	protected static int currentIndex = 0;

 
	protected GoogleAnalyticsTracker tracker;
	protected WallpaperDbAdapter dbAdapter;
	protected Context context;

	protected AbstractMap<String, ItemData> itemCache = new HashMap<String, ItemData>();
	protected static boolean paused = false;

	static int retryCount = 0;
	static int refreshInterval = 15;
	static long startTime = 0;

	static float scaleX;
	static float scaleY;
	@SuppressWarnings("unused")
	protected static String analyticsCategory = "CAT_WP_ENG";
	protected static long lastEventTime = 0;
	protected Handler handler = new Handler();
	WallpaperEngine engine;
	static String edition = "lite";
	WallpaperManager wallpaperManager;

	protected int currentMode = MODE_DEFAULT;
	public static int MODE_SCROLL = 2;
	public static int MODE_ALTERNATE = 1;
	public static int MODE_DEFAULT = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "wallpaperService onCreate()");
		lastChangeTime = 0;
		context = this;
		dbAdapter = new WallpaperDbAdapter(context);
		wallpaperManager = WallpaperManager.getInstance(context);
		// The loader thread starts only after dbAdapter and wallpaperManager are set, and it
		// receives this service.
		startWallpaperLoader();
	}

	@Override
	public void trackEvent(String cat, String action, String label, int value) {
		// Events are dropped when no tracker has been set.
		if (tracker != null)
			tracker.trackEvent(cat, action, label, value);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Restores context and dbAdapter when they are null, for example after onDestroy cleared
		// them.
		if (context == null)
			context = this;
		if (dbAdapter == null)
			dbAdapter = new WallpaperDbAdapter(context);
		Log.i(TAG, "wallpaperService onStart()");

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "wallpaperService onCommand()");
		if (context == null)
			context = this;
		if (dbAdapter == null)
			dbAdapter = new WallpaperDbAdapter(context);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "wallpaperService onDestroy()");
		lastChangeTime = 0;
		// The bitmap is static on Transition, so recycling and nulling it here affects every user
		// of that field in the process.
		if (Transition.backgroundBitmap != null) {
			Transition.backgroundBitmap.recycle();
			Transition.backgroundBitmap = null;
		}
		context = null;
		tracker = null;
		dbAdapter = null;
		wallpaperManager = null;
		itemCache = null;
		engine = null;
		super.onDestroy();

	}

	@Override
	public Engine onCreateEngine() {
		Log.i(TAG, " onCreateEngine()");
		// Each call replaces the engine field, so it refers only to the most recently created
		// engine.
		engine = new WallpaperEngine(this);

		return engine;
	}

	public void startWallpaperLoader() {
		Thread thread = new ImageDataLoaderThread(this);
		thread.start();
	}

	@Override
	public void onLowMemory() {
		Log.i(TAG, "wallpaperService onLowMemory");
		super.onLowMemory();
		// System.gc() only requests a collection; the runtime may ignore it.
		System.gc();

	}
}
