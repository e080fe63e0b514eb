/*
 * A variant of the folder list activity that can also host an image grid in a second pane.
 * onCreate creates the static caches and restores the folder adapter from the Bundle or the
 * caches. When the layout contains an image_details container, it sets adFree and places a
 * WallpaperGridViewFragment in that container. deleteImages and selectImagesByFolder reach that
 * grid's adapter through getFragmentGridView, so they need that layout. Data is written to the
 * caches only in onSaveInstanceState; onStop adds nothing.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.FolderFileFilter;
import com.obvoTro.wallpaperApp.pro.WallpaperImageAdapter;
import com.obvoTro.wallpaperApp.pro.WallpaperFolderAdapter;

import java.util.HashMap;

/**
 * This activity shows the folder list in which wallpapers are found.
 */

public class WallpaperListViewActivityB extends MyWallpaperApp implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Public and static, so there is one pair per process, separate from
	 * WallpaperListViewActivity's caches and reused by every instance of this class.
	 */
	public static LruCache<String, HashMap<String,String>> mediaStoreListCache;
	public static LruCache<String, String[]> dirListCache;
	protected int memoryClass;
	protected int cacheSize;

	private static boolean preferencesChanged = false;

	/**
	 * Assigned only when adFree is true; otherwise it stays null.
	 */
	protected WallpaperGridViewFragment gridFragment;

	public WallpaperListViewActivityB() {
		super();
		setFileFilter(new FolderFileFilter());
	}

	public static int thumbnailSize = 320; 
	protected Intent intent;
	protected Rect screenRect = new Rect();
	protected DisplayMetrics metrics;

	/**
	 * Last grid found by getFragmentGridView; kept so a later call can return it even when the
	 * container is not found.
	 */
	protected GridView fragmentGridView = null;

	private ActionMode.Callback actionModeCallback = new ListActionModeCallbackB(this);

	@Override
	public ActionMode.Callback createActionModeCallback() {
		
		// Unlike the single-pane activity, this one returns a ListActionModeCallbackB bound to
		// this activity.
		return actionModeCallback;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.wallpaper_list_actionbar, menu);

		// Clicks on a custom action view skip onOptionsItemSelected, so the gallery item's view
		// gets its own ListGalleryClickListenerB.
		for(int count = 0; count < menu.size(); count++) {


			com.actionbarsherlock.view.MenuItem item = menu.getItem(count);
			if(item.getItemId() == R.id.launch_gallery_actionbar) {

				View v = item.getActionView();

				if(v != null) {
					v.setOnClickListener(new ListGalleryClickListenerB(this));
				}
			}
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		// All items, Home included, are handled only while isTablet is true; otherwise false is
		// returned.
		if(isTablet) {


			switch (item.getItemId()) {

			// Handle item selection
			case android.R.id.home:
			{intent = new Intent(this, WallpaperHomePage.class);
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
			// The feedback and upgrade dialogs use no-argument constructors, while help and about
			// use newInstance with a title resource.
			case R.id.feedback_actionbar:
				new FeedbackDialogFragment().show(getSupportFragmentManager(), "FeedbackDialogFragment");
				return true;
			case R.id.upgrade_actionbar:
				new UpgradeAppDialog().show(getSupportFragmentManager(), "UpgradeAppDialog");
				return true;
			case R.id.launch_gallery_actionbar:

				trackEvent(navCategory+"_ACTION_BAR", "GalleryApp", "GalleryIcon", 1);

				// Any exception from openGallery falls back to openCameraBucket. The toast appears
				// in both cases and names the lite app when the package equals the lite package
				// name, ignoring case.
				try {

					openGallery(this);

				}
				catch(Exception e) {

					openCameraBucket(this);

				}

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

		// Requested before super.onCreate and setContentView, because window features cannot be
		// requested once content exists.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminateVisibility(true);

		super.onCreate(savedInstanceState);
		Log.d("WallpaperListActivity","24082012 OnCreate() savedInstanceState="+savedInstanceState);
		int dirCount = 0;

		// The caches must exist before restoreDirCount reads them.
		initCache();

		analyticsTracker.trackPageView("/simplePhotoListFolders");

		// Created before restoreDirCount, which fills it from the Bundle or the caches.
		galleryAdapter = new WallpaperFolderAdapter(this, 0, null);

		// Set content view
		setContentView(R.layout.list_view_folders);

		// Only a layout that contains image_details turns on adFree, which then decides whether
		// the grid fragment is added.
		if(findViewById(R.id.image_details) != null) {
			adFree = true;
		}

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

		// Returns the restored folder count, or the 0 passed in when nothing usable was found.
		dirCount = restoreDirCount(savedInstanceState, dirCount);

		// Same start sequence as the single-pane activity: apply the count, start display, clear
		// the cached-dir array, then report updated files.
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

		int leftPadding = (metrics.widthPixels - WallpaperListViewActivityB.thumbnailSize) / 2;

		// two-pane layout: show the image grid next to the folder list
		if(adFree) {

			// replace puts the grid fragment into image_details. commit only schedules the
			// transaction, so the grid is not yet attached when onCreate returns.
			gridFragment = WallpaperGridViewFragment.newInstance(null, null, 1, this.adFree, true);
			getSupportFragmentManager().beginTransaction().replace(R.id.image_details, gridFragment).commit();
		}

		setSupportProgressBarIndeterminateVisibility(true);

			// With false, isTablet becomes false, so action-bar items are ignored until a later
			// call passes true.
			onLicenseResult(false);
		refresh();

		setupAd(R.id.admob_ad);

	}

	protected void initCache() {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		memoryClass = am.getMemoryClass();
		// One eighth of the memory class in bytes: a memory class of 32 gives 1024*1024*32/8 =
		// 4194304 units, as counted by the caches' sizeOf.
		cacheSize = 1024 * 1024 * memoryClass / 8;

		// Only the first instance in a process creates the caches; later instances reuse them
		// along with their entries.
		if(mediaStoreListCache == null) {

			mediaStoreListCache = new ListThumbCacheB(this, cacheSize);
		}

		if(dirListCache == null) {

			dirListCache = new ListStringCacheB(this, cacheSize);
		}
	}

	/**
	 * Returns the incoming count unchanged when nothing is restored. A NullPointerException is
	 * caught and printed. For example, with a Bundle that lacks "dirListCache", the adapter
	 * receives null names and .length throws; dirCount then keeps its incoming value and the
	 * media-id map is not restored.
	 */
	protected int restoreDirCount(Bundle savedInstanceState, int dirCount) {
		try {

			// A Bundle takes priority; without one, the static caches filled by an earlier
			// onSaveInstanceState are used.
			if(savedInstanceState != null) {

				galleryAdapter.setCacheDirs(savedInstanceState.getStringArray("dirListCache"));
				galleryAdapter.setDirNames(savedInstanceState.getStringArray("dirListCache"));

				dirCount = savedInstanceState.getStringArray("dirListCache").length;

				galleryAdapter.setCacheMediaStore((HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));
				galleryAdapter.setMediaIdMap((HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));

			}else {

				// Each cache entry is checked separately, so a folder list can be restored without
				// a media map, or the reverse; an evicted entry is skipped.
				if(dirListCache.get("dirListCache") != null) {
					galleryAdapter.setDirNames(dirListCache.get("dirListCache"));
					galleryAdapter.setCacheDirs(dirListCache.get("dirListCache")); // populate the dir array


					dirCount = dirListCache.get("dirListCache").length;


					galleryAdapter.setDirCount(dirCount);
				}

				if(mediaStoreListCache.get("mediaStoreListCache") != null) {

					galleryAdapter.setMediaIdMap(mediaStoreListCache.get("mediaStoreListCache"));
					galleryAdapter.setCacheMediaStore(mediaStoreListCache.get("mediaStoreListCache"));
				}
			}
		}catch(NullPointerException e) {

			e.printStackTrace();
		}
		
		return dirCount;
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		Log.d("WallpaperListActivity","24082012 onRestoreInstanceState() savedInstanceState="+savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);

		// LruCache.put throws NullPointerException on a null value, and the catch only prints it.
		// For example, if getDirNames() returns null, the dirListCache entry ends up removed or
		// absent and the media map is not cached.
		try {
			Log.d("WallpaperListActivity","26022013 mWallpaperFolderAdapter.getDirList() "+galleryAdapter.getDirNames());
			Log.d("WallpaperListActivity","26022013  onSaveInstanceState()  mWallpaperFolderAdapter = "+galleryAdapter);
		
			if(galleryAdapter != null) {

				// These Bundle keys match the ones read by restoreDirCount.
				savedInstanceState.putStringArray("dirListCache", galleryAdapter.getDirNames());

				savedInstanceState.putSerializable("mediaStoreListCache", galleryAdapter.getMediaIdMap());

				if(dirListCache.get("dirListCache") == null)
				{
					dirListCache.put("dirListCache", galleryAdapter.getDirNames());
				}else{
					dirListCache.remove("dirListCache");
					dirListCache.put("dirListCache",galleryAdapter.getDirNames());
				}

				if(mediaStoreListCache.get("mediaStoreListCache") == null)
				{
					mediaStoreListCache.put("mediaStoreListCache", galleryAdapter.getMediaIdMap());
				}else{
					mediaStoreListCache.remove("mediaStoreListCache");
					mediaStoreListCache.put("mediaStoreListCache",galleryAdapter.getMediaIdMap());
				}

			}
			
		}catch(NullPointerException e) {
			
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {

		// Nothing is cached here; the caches change only in onSaveInstanceState.
		super.onStop();
	}

	@Override
	protected void onLicenseResult(boolean enabled) {

		Log.d("WallpaperListActivity","24082012   Licenced enableUI(true) = "+enabled+"!?");

		if(adFree) {
			
			if(gridFragment != null) {
			}
		}


		// isTablet follows the license result and gates every action-bar item in
		// onOptionsItemSelected.
		isTablet = enabled;


	}


	/**
	 * Works only when getFragmentGridView finds a grid whose adapter is a WallpaperImageAdapter.
	 * The progress spinner is switched on before the reload and is not turned off here.
	 */
	public void deleteImages() {

		Log.i("WallpaperListActivity", "deleteImages() ");

		setSupportProgressBarIndeterminateVisibility(true);

		WallpaperImageAdapter ia = (WallpaperImageAdapter)getFragmentGridView().getAdapter();

		ia.reloadDirectory();

	}

	/**
	 * Takes the same route as deleteImages but asks the grid adapter to populate its items.
	 */
	public void selectImagesByFolder() {

		Log.i("WallpaperListActivity", "selectImagesByFolder() ");

		setSupportProgressBarIndeterminateVisibility(true);

		WallpaperImageAdapter ia = (WallpaperImageAdapter)getFragmentGridView().getAdapter();

		ia.populateItems();



	}
	@Override
	protected void onDestroy() {

		Log.d("WallpaperListActivity","23082012 onDestroy()");
		destroyAd(R.id.admob_ad);
		// Drops this activity's adapter reference; the static caches keep whatever was last put
		// into them.
		galleryAdapter = null; // destroy 
		super.onDestroy();
	}



	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		Log.d("WallpaperListActivity","25082012 pref change ");

		// Only records that a preference changed, in a static flag shared by every instance.
		preferencesChanged = true; // has changed
	}

	/**
	 * Looks up image_details and takes the first child of its first child as the grid, so the
	 * fragment's root must hold the GridView at index 0. Any other structure throws
	 * ClassCastException or NullPointerException. Without the container, the previously found
	 * grid, or null, is returned.
	 */
	public GridView getFragmentGridView() {

		FrameLayout view = (FrameLayout)findViewById(R.id.image_details);

		if(view != null) {

			Log.d("WallpaperListActivity", "29012013 view ="+view.toString()+" view.getChildCount() ="+view.getChildCount());

			fragmentGridView = (GridView)((ViewGroup)view.getChildAt(0)).getChildAt(0);// FIXME fragile code
		}

		if(fragmentGridView != null)

			Log.d("WallpaperListActivity", "29012013 gridView? ="+fragmentGridView.toString());


		return fragmentGridView;
	}

}
