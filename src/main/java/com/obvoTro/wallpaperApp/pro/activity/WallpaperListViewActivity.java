/*
 * Shows the list of wallpaper folders through a WallpaperFolderAdapter and keeps that adapter's
 * folder names and media-id map across activity recreation. onCreate sizes the two static
 * LruCaches and creates them once per process. It then fills the adapter from the saved Bundle, or
 * from those caches when there is no Bundle, before starting the display. onSaveInstanceState
 * writes the adapter's data to both the Bundle and the caches, and onStop writes it to the caches
 * again, so a fresh start can show the last known list. Action-bar items are handled only while
 * isTablet, set by onLicenseResult, is true.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.FolderFileFilter;
import com.obvoTro.wallpaperApp.pro.WallpaperFolderAdapter;

import java.util.HashMap;

/**
 * This activity shows the folder list in which wallpapers are found.
 */

public class WallpaperListViewActivity extends MyWallpaperApp implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Static, so both caches outlive a single activity instance and are shared by every instance
	 * in the process; this class reads and writes one fixed key in each.
	 */
	protected static LruCache<String, HashMap<String,String>> mediaStoreListCache;
	protected static LruCache<String, String[]> dirListCache;
	protected int memoryClass;
	protected int cacheSize;
	/**
	 * Key for the folder-name array in dirListCache and in the saved Bundle; the media-id map uses
	 * the literal "mediaStoreListCache" in both places.
	 */
	protected final String cacheKey = "dirListCache";

	/**
	 * Set by onSharedPreferenceChanged; static, so a change seen by one instance stays recorded
	 * for the whole process.
	 */
	private static boolean preferencesChanged = false;


	public WallpaperListViewActivity() {
		super();
		// The filter is set in the constructor, so it is in place before any lifecycle method
		// runs.
		setFileFilter(new FolderFileFilter());
	}

	/**
	 * Thumbnail width in pixels, used in onCreate's centering calculation.
	 */
	protected static int thumbnailSize = 320;
	protected Intent intent;
	protected Rect screenRect = new Rect();
	protected DisplayMetrics metrics;

	private ActionMode.Callback actionModeCallback = new ListActionModeCallback(this);

	@Override
	public ActionMode.Callback createActionModeCallback() {
		// Returns null, so this activity supplies no action-mode callback.
		return null;
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.wallpaper_list_actionbar, menu);

		// Clicks on a custom action view do not reach onOptionsItemSelected, so the gallery item's
		// view, when it has one, gets its own ListGalleryClickListener.
		for(int count = 0; count < menu.size(); count++) {


			com.actionbarsherlock.view.MenuItem item = menu.getItem(count);
			if(item.getItemId() == R.id.launch_gallery_actionbar) {

				View v = item.getActionView();

				if(v != null) {
					v.setOnClickListener(new ListGalleryClickListener(this));
				}
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		// Every item, Home included, is handled only while isTablet is true; otherwise false is
		// returned and the selection is left unhandled.
		if(isTablet) {


			switch (item.getItemId()) {

			// Handle item selection
			case android.R.id.home:
			{intent = new Intent(this, WallpaperHomePage.class);
			// CLEAR_TOP brings an existing home page on the back stack to the front and finishes
			// the activities above it, instead of stacking a new copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			trackEvent(navCategory+"_ACTION_BAR", "toHomePage", "backIcon", 1);
			startActivity(intent);
			return true;}
			case R.id.help_actionbar:

				HelpDialogFragment.newInstance(R.string.help_title, 1).show(getSupportFragmentManager(), "HelpDialogFragment");
				return true;
			case R.id.about_actionbar:

				AboutUsDialogFragment.newInstance(R.string.about_title, 1).show(getSupportFragmentManager(), "AboutUsDialogFragment");
				return true;
			case R.id.launch_gallery_actionbar:

				trackEvent(navCategory+"_ACTION_BAR", "GalleryApp", "GalleryIcon", 1);

				// If openGallery throws any exception, the camera bucket is opened instead; the
				// toast is shown in both cases.
				try {

					openGallery(this);

				}
				catch(Exception e) {

					openCameraBucket(this);

				}

				// The toast uses the lite app name when the package name equals the lite package
				// name ignoring case, and the pro app name otherwise.
				Toast.makeText(context, resources.getString(R.string.launch_gallery_toast)+" "+ (this.getPackageName().equalsIgnoreCase(resources.getString(R.string.lite_package_name)) ? resources.getString(R.string.app_name_lite) : resources.getString(R.string.app_name_pro)) , Toast.LENGTH_LONG).show();

				return true;
			default:
				return super.onOptionsItemSelected(item);
			}

		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminateVisibility(true);

		super.onCreate(savedInstanceState);
		Log.d("WallpaperListActivity","24082012 OnCreate() savedInstanceState="+savedInstanceState);

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		memoryClass = am.getMemoryClass();
		// Capacity is one eighth of the memory class in bytes: a memory class of 64 gives
		// 1024*1024*64/8 = 8388608 units, as counted by each cache's sizeOf.
		cacheSize = 1024 * 1024 * memoryClass / 8;

		// Created only when null, so a recreated activity reuses the caches, and their entries,
		// from the earlier instance.
		if(mediaStoreListCache == null) {

			mediaStoreListCache = new ListThumbCache(this, cacheSize);
		}

		if(dirListCache == null) {

			dirListCache = new ListStringCache(this, cacheSize);
		}

		analyticsTracker.trackPageView("/simplePhotoListFolders");

		// Setup content view
		setContentView(R.layout.list_view_folders);

		// actionbar stuff
		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
		ab.setDisplayHomeAsUpEnabled(true); 

		// Folder View Screen Resolution
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		metrics = new DisplayMetrics();
		display.getMetrics(metrics);   

		setupAnimations();

		galleryAdapter = new WallpaperFolderAdapter(this, 0, null);

		// Stays 0 when neither the Bundle nor the cache holds a folder list, so the adapter then
		// starts with no folders.
		int dirCount = 0;


		// A non-null Bundle means the activity is being recreated, and its data takes priority
		// over the static caches.
		if(savedInstanceState != null) {

			Log.d("WallpaperListActivity","24082012 savedInstanceState.getStringArray(DIRECTORY_LIST_CACHE) "+savedInstanceState.getStringArray(cacheKey));

			String[] testArrayCache = savedInstanceState.getStringArray(cacheKey);

			if(testArrayCache != null) {
				Log.d("WallpaperListActivity","24082012b "+testArrayCache.length+" string = "+testArrayCache);
			}

			// getStringArray returns null for a missing key, so the adapter can receive null here;
			// dirCount is taken only from a non-null array.
			galleryAdapter.setCacheDirs(savedInstanceState.getStringArray(cacheKey));
			galleryAdapter.setDirNames(savedInstanceState.getStringArray(cacheKey));

			if(testArrayCache != null) {
				dirCount = testArrayCache.length;
			}

			Log.d("WallpaperListActivity","24082012 (HashMap<String,String>)savedInstanceState.getSerializable(MEDIA_STORE_LIST_CACHE) "+(HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));
			
			// The serializable value is cast unchecked to a HashMap; the same map is given to the
			// adapter as both its cached media store and its media-id map.
			HashMap<String,String> testMap = (HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache");
			
			if(testMap != null) {
				Log.d("WallpaperListActivity","24082012b test testMap="+testMap+" "+testMap.size());
			}
			
			galleryAdapter.setCacheMediaStore((HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));
			galleryAdapter.setMediaIdMap((HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));

		}else {

			// Without a Bundle, the folder list stored by an earlier instance's onStop or
			// onSaveInstanceState is used, as long as the entry has not been evicted.
			if(dirListCache.get(cacheKey) != null) {
				galleryAdapter.setDirNames(dirListCache.get(cacheKey));
				galleryAdapter.setCacheDirs(dirListCache.get(cacheKey)); // populate the dir array


				dirCount = dirListCache.get(cacheKey).length;


				galleryAdapter.setDirCount(dirCount);

				Log.d("WallpaperListActivity"," 24082012c "+dirListCache.get(cacheKey)+" = "+dirListCache.get(cacheKey).length);
			}

			if(mediaStoreListCache.get("mediaStoreListCache") != null) {

				galleryAdapter.setMediaIdMap(mediaStoreListCache.get("mediaStoreListCache"));
				galleryAdapter.setCacheMediaStore(mediaStoreListCache.get("mediaStoreListCache"));

				Log.d("WallpaperListActivity"," 24082012c "+mediaStoreListCache.get("mediaStoreListCache")+" = "+mediaStoreListCache.get("mediaStoreListCache").size());
			}
		}

		// Whether or not anything was restored, the count is applied, display starts, the
		// cached-dir array is cleared with setCacheDirs(null), and onFilesUpdated is called, in
		// that order.
		galleryAdapter
		.setDirCount(dirCount);
		galleryAdapter
		.startDisplay();

		galleryAdapter
		.getCacheMediaStore();
		
		galleryAdapter
		.setCacheDirs((String[])null);
		
		galleryAdapter
		.onFilesUpdated();
		
		int leftPadding = (metrics.widthPixels - WallpaperListViewActivity.thumbnailSize)
				/ 2;

		// The list gets no padding on any side.
		listView.setPadding(0, 0, 0, 0);


		setSupportProgressBarIndeterminateVisibility(true);


			// Called with false, so the list is disabled and isTablet becomes false; action-bar
			// items stay ignored until onLicenseResult is called again with true.
			onLicenseResult(false);
		refresh();

		setupAd(R.id.admob_ad);

	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		Log.d("WallpaperListActivity","24082012 onRestoreInstanceState() savedInstanceState="+savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		Log.d("WallpaperListActivity","24082012 mWallpaperFolderAdapter.getDirList() "+galleryAdapter.getDirNames());
		Log.d("WallpaperListActivity","24082012  onSaveInstanceState()  mWallpaperFolderAdapter = "+galleryAdapter);

		if(galleryAdapter != null) {

			// The Bundle receives the adapter's current names and map even when either one is
			// null.
			savedInstanceState.putStringArray(cacheKey, galleryAdapter.getDirNames());

			savedInstanceState.putSerializable("mediaStoreListCache", galleryAdapter.getMediaIdMap());

			// Either branch leaves the adapter's current folder names under cacheKey. LruCache.put
			// throws on a null value, so only loaded lists are cached.
			if(galleryAdapter.getDirNames() != null) {
				if(dirListCache.get(cacheKey) == null)
				{
					dirListCache.put(cacheKey, galleryAdapter.getDirNames());
				}else{
					dirListCache.remove(cacheKey);
					dirListCache.put(cacheKey,galleryAdapter.getDirNames());
				}
			}

			if(galleryAdapter.getMediaIdMap() != null) {
				if(mediaStoreListCache.get("mediaStoreListCache") == null)
				{
					mediaStoreListCache.put("mediaStoreListCache", galleryAdapter.getMediaIdMap());
				}else{
					mediaStoreListCache.remove("mediaStoreListCache");
					mediaStoreListCache.put("mediaStoreListCache",galleryAdapter.getMediaIdMap());
				}
			}

		}
	}

	@Override
	protected void onStop() { // we put all the data in the cache in order to display it later

		// Caching here lets a later onCreate without a Bundle show the last list. The null checks
		// are needed because LruCache.put rejects null values.
		if(galleryAdapter.getDirNames() != null) {
			if(dirListCache.get(cacheKey) == null)
			{
				dirListCache.put(cacheKey, galleryAdapter.getDirNames());
			}else{
				dirListCache.remove(cacheKey);
				dirListCache.put(cacheKey,galleryAdapter.getDirNames());
			}
		}

		if(galleryAdapter.getMediaIdMap() != null) {

			if(mediaStoreListCache.get("mediaStoreListCache") == null)
			{
				mediaStoreListCache.put("mediaStoreListCache", galleryAdapter.getMediaIdMap());
			}else{
				mediaStoreListCache.remove("mediaStoreListCache");
				mediaStoreListCache.put("mediaStoreListCache",galleryAdapter.getMediaIdMap());
			}
		}

		super.onStop();
	}




	@Override
	protected void onLicenseResult(boolean enabled) {

		Log.d("WallpaperListActivity","24082012   Licenced enableUI(true) = "+enabled+"!?");

		// The same flag decides whether the list accepts input and, through isTablet, whether
		// onOptionsItemSelected handles items.
		listView.setEnabled(enabled);


		isTablet = enabled;
	}


	@Override
	protected void onDestroy() {

		Log.d("WallpaperListActivity","23082012 onDestroy()");
		destroyAd(R.id.admob_ad);
		// Drops this activity's reference to the adapter; the static caches still hold what was
		// last put into them.
		galleryAdapter = null; // destroy 
		super.onDestroy();
	}



	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		Log.d("WallpaperListActivity","25082012 pref change ");

		// Only records that some preference changed; the key and the new value are not examined.
		preferencesChanged = true; // has changed
	}

}
