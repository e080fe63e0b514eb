/*
 * Shows the images of one folder as a grid by hosting a WallpaperGridViewFragment in
 * R.id.image_details, and lets the user switch folders and act on the images. On a tablet layout,
 * detected by the presence of R.id.fragment1, it also fills that folder list's adapter from saved
 * state or from two static LRU caches. On a phone layout, an action bar list built from the same
 * dirList switches folders through selectFolder. Action bar buttons call the fragment's adapter;
 * all are ignored until onLicenseResult has set uiEnabled to true. Stop, back and low-memory
 * events clear the class-wide WallpaperFolderAdapter.enabled flag.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.ImageFileFilter;
import com.obvoTro.wallpaperApp.pro.SpinnerTextAdapter;
import com.obvoTro.wallpaperApp.pro.WallpaperFolderAdapter;

import java.io.File;
import java.util.HashMap;

public class WallpaperGridViewActivity extends MyWallpaperApp {

  protected String filePath;
  protected String[] dirList;
  /**
   * Static, so one directory-list cache is shared by every instance in the process; initCaches
   * creates it only once.
   */
  protected static LruCache<String, String[]> dirCache;
  /**
   * Key under which the directory array is stored in dirCache and also read back from a saved
   * Bundle in restoreCachedState.
   */
  protected final String dirCacheKey = "dirListCache";
  /**
   * Static media-store map cache, shared and created once like dirCache, read under the key
   * "mediaStoreListCache".
   */
  protected static LruCache<String,HashMap<String,String>> mediaStoreCache;
  protected Intent folderIntent;
  protected Menu optionsMenu;
  protected int memoryClass;
  protected int cacheSize;
  public static int pageSize=20;
  public static int thumbnailSize=320;

  private DisplayMetrics displayMetrics;
  private int numColumns = 4;
  /**
   * selectFolder ignores the first call it receives and clears this flag, so only later calls
   * switch the folder.
   */
  protected boolean firstSelection;
  protected SpinnerTextAdapter navAdapter;

  /**
   * True until onCreate has selected the action bar entry that matches filePath; after that
   * onCreate skips the search.
   */
  protected boolean navigationPending = true;
  protected Rect bounds = new Rect();
  protected int maxItems = 99;
  protected WallpaperGridViewFragment gridFragment = null;
  private ActionMode.Callback actionModeCallback = new WallpaperGridActionModeCallback(this);
  protected View.OnClickListener galleryClickListener;
  protected View.OnClickListener selectClickListener;
  protected View.OnTouchListener touchListener;

  /**
   * Runs before onCreate, so navAdapter and the file filter exist before the layout does; context
   * is this activity.
   */
  public WallpaperGridViewActivity(){
    this.firstSelection = true;
    context = this;
    navAdapter = new SpinnerTextAdapter(context);
    setFileFilter(new ImageFileFilter());
  }

  @Override
  public ActionMode.Callback createActionModeCallback() {
    return actionModeCallback;
  }

  @Override
  public Object getLastNonConfigurationInstance() {
     return super.getLastNonConfigurationInstance();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    return super.onTouchEvent(event);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater =  getSupportMenuInflater();

    inflater.inflate(R.menu.main_actionbar, menu);
    this.optionsMenu = menu;
    // Scans the inflated items for the gallery button; when it has a custom action view, the click
    // listener goes on that view so taps on it are handled.
    for (int i= 0; i< menu.size(); i++) {

      MenuItem item = menu.getItem(i);
      if (item.getItemId() == R.id.launch_gallery_actionbar) {

        View v = item.getActionView();

        if (v != null) {
           v.setOnClickListener(new GalleryLaunchClickListener(this));
        }
      }

    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
// While uiEnabled is false, every item is ignored and false is returned, including home.
if ( uiEnabled ) {
    switch (item.getItemId()) {

      case android.R.id.home:
        // app icon in action bar clicked; go home
        this.folderIntent = new Intent(this, WallpaperListViewActivityB.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing folder-list activity in the task come forward
        // with the activities above it closed, instead of stacking a new copy.
        this.folderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        trackEvent(navCategory+"_ACTION_BAR", "toSelectFolders", "backIcon", 1);

        startActivity(folderIntent);

        return true;

      case R.id.select_all_actionbar:
        trackEvent("ACTION_BAR_BUTTON", "selectAll", "tickIcon", 1);
        this.selectImagesByFolder();
        return true;

      case R.id.delete_all_actionbar:
        trackEvent("ACTION_BAR_BUTTON", "deleteAll", "crossIcon", 1);
        this.deleteImages();
        return true;
      case R.id.launch_gallery_actionbar:

        trackEvent(navCategory+"_ACTION_BAR", "GalleryApp", "Gallery", 1);
        // Any exception from openGallery falls back to openCameraBucket, and the toast below is
        // shown in both cases.
        try{
          openGallery(this);

        }catch(Exception e){
          openCameraBucket(this);

        }
        // The app name in the toast is the lite name when the package name equals
        // lite_package_name (ignoring case), otherwise the pro name.
        Toast.makeText(context, resources.getString(R.string.launch_gallery_toast) + " " + (this.getPackageName().equalsIgnoreCase(resources.getString(R.string.lite_package_name)) ? resources.getString(R.string.app_name_lite) : resources.getString(R.string.app_name_pro)), Toast.LENGTH_LONG).show();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }

}else {
return false;
}
    }


/**
 * position is used directly as an index into dirList, the same array given to navAdapter on
 * phones, so entries line up with the action bar list; an empty or null dirList leaves the folder
 * unchanged.
 */
protected void selectFolder(int position) {
        if ( !firstSelection ) {
          if ( dirList != null && dirList.length > 0 ) {
              setCurrentDir(new File(dirList[position]));
              filePath = dirList[position];
              // Tells the grid's adapter that currentDir has changed so it reloads the new
              // folder's files.
              this.gridFragment.getAdapter().onFilesUpdated();
          }
        }

        firstSelection = false;
}


  @SuppressLint("NewApi")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d("WallpaperGridViewActivity", "ONCREATE");
    // Window features must be requested before setContentView, so this comes before the layout is
    // set.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    this.setSupportProgressBarIndeterminateVisibility(false);
    super.onCreate(savedInstanceState);
    this.analyticsTracker.trackPageView("/simplePhotoGridPhotos");
    setContentView(R.layout.gallery_images);

    if (findViewById(R.id.fragment1) != null) {
        this.isTablet = true;
     }
    if ( this.isTablet ) {
        // Caches must exist before restoreCachedState, which reads them when there is no saved
        // state.
        initCaches();
        ListFragment folderListFragment = (ListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment1);
        this.galleryAdapter = (WallpaperFolderAdapter) folderListFragment.getListAdapter();
        // Starts from 0, so the folder count stays 0 when neither the Bundle nor the caches hold a
        // directory list.
        int size = this.restoreCachedState(savedInstanceState, 0);

        this.galleryAdapter.setDirCount(size);

        this.galleryAdapter.startDisplay();
        this.galleryAdapter.getCacheMediaStore();

        this.galleryAdapter.setCacheDirs((String[])null);
        this.galleryAdapter.onFilesUpdated();
    }

    final ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);

    actionBar.setHomeButtonEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);

    // Saved state wins over the launching intent, so after a rotation the folder the user switched
    // to is kept.
    if (savedInstanceState != null) {
      filePath = savedInstanceState.getString("mFilePath");
      dirList = savedInstanceState.getStringArray("mDirList");
      if (filePath != null) {
          String restoredPath = filePath;
      }
    } else {
      // A fresh start expects the intent to carry extras with "mDirList" and "ImageFolderPath".
      dirList = getIntent().getExtras().getStringArray("mDirList");
  		filePath = getIntent().getExtras().getString("ImageFolderPath");
    }

    // View type 1, showImage false (stored as TWO_PANE_KEY) and clear true, which makes the
    // fragment use an empty Intent instead of this activity's intent.
    WallpaperGridViewFragment newFragment = WallpaperGridViewFragment.newInstance(filePath,dirList, 1,false,true);

    this.gridFragment = newFragment;
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.image_details, newFragment).commit();
    if (! this.isTablet) {
      navAdapter.setItems(dirList);
      actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
      actionBar.setListNavigationCallbacks(this.navAdapter, new GridNavigationListener(this));

      // select the navigation entry of the folder that is shown
      if ( this.navigationPending ) {
          // Searches dirList for filePath. A match breaks the loop; running past the end raises
          // the index exception, which also breaks, and without a match the first entry is
          // selected. A null dirList is caught by the middle catch with i still 0.
          int i=0;
          try {

            try {
              while(i < dirList.length || filePath != null){
                try{
                  if(dirList[i].equals(filePath)){

                    break;
                  }
                } catch(NullPointerException e){
                  Log.d("WallpaperGridViewActivity", "02112012 e = "+e.getMessage());
                  e.printStackTrace();
                } catch(ArrayIndexOutOfBoundsException e){
                  Log.d("WallpaperGridViewActivity", "02112012 e = "+e.getMessage());
                  e.printStackTrace();
                  break;
                }
                i++;
              }
            } catch(NullPointerException e){
              }
          }catch(Exception e){
            e.printStackTrace();
          }
          if (dirList != null && i == dirList.length) {
            i = 0;
          }
          // For example, with dirList {"/a", "/b"} and filePath "/b", the loop stops at i = 1 and
          // the second entry is selected.
          actionBar.setSelectedNavigationItem(i);
          this.navigationPending = false;
      }
    }

    LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
          .getDefaultDisplay();

      this.displayMetrics = new DisplayMetrics();
      display.getMetrics(this.displayMetrics);
      int rotation = display.getRotation();
      // Gives this activity's own column count: 4 in either portrait rotation, 8 in either
      // landscape one; the fragment picks its grid's columns separately in its onCreateView.
      switch (rotation) {
        case Surface.ROTATION_0:
          this.numColumns = 4;
          break;
        case Surface.ROTATION_90:
          this.numColumns = 8;
          break;
        case Surface.ROTATION_180:
          this.numColumns = 4;
          break;
        case Surface.ROTATION_270:
          this.numColumns = 8;
          break;
      }


      final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.select_imagesRL);

      // currentDir is only set when a path arrived; with no path it keeps its previous value.
      if(filePath!=null)
      setCurrentDir(new File(filePath));
      this.setupAnimations();
      this.touchListener = new GridNoopTouchListener(this);

      this.galleryClickListener = new DeleteImagesClickListener(this);
      this.selectClickListener = new SelectFolderImagesClickListener(this);

      Log.d("WallpaperGridViewActivity", "sytem uptime2 GRID VIEW ON CREAT="+SystemClock.uptimeMillis());

      Log.d("WallpaperGridViewActivity", "add advert grid view activity");
      this.setupAd(R.id.admob_ad);
      // Shows the progress spinner and starts with the grid disabled through
      // onLicenseResult(false) before refresh runs.
      this.setSupportProgressBarIndeterminateVisibility(true);
      onLicenseResult(false);
      this.refresh();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // A NullPointerException from a missing fragment or adapter is caught; the path and list
    // written before the failing call stay in outState.
    try {
    	// "mFilePath" and "mDirList" are the keys onCreate reads back when savedInstanceState is
    	// not null.
    	outState.putString("mFilePath",filePath);
         	outState.putStringArray("mDirList",dirList);
          outState.putInt("mViewType",gridFragment.getAdapter().getViewType());
          Log.d("WallpaperGridViewActivity",  "24082012 onSaveInstanceState()  mWallpaperFolderAdapter = "+ galleryAdapter );
  }catch(NullPointerException e) {
          e.printStackTrace();
      }
    }

  /**
   * Enables or disables the grid according to the licence check result.
   */
  @Override
  protected void onLicenseResult(boolean login) {
    Log.d("WallpaperGridViewActivity",       "08042012   Licenced enableUI(true)="+login);
    // Until the fragment has created its grid view, nothing changes, not even uiEnabled.
    if(this.gridFragment.getGridView() != null) {
      this.gridFragment.getGridView().setEnabled(login);
      uiEnabled = login;
      if(login) {
        // Reloads the files only when access was granted; a false result just disables the grid.
        this.gridFragment.getAdapter().onFilesUpdated();
      }
    }
  }


  protected void initCaches() {

    ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
    memoryClass = am.getMemoryClass();
    // One eighth of the app's memory class given in bytes, e.g. a memory class of 64 gives 64 *
    // 1024 * 1024 / 8 = 8,388,608.
    cacheSize =  1024 * 1024 * memoryClass / 8;
    // The first instance that runs this creates the caches and passes itself to them; later
    // instances reuse the same static caches.
    if(mediaStoreCache == null)
     mediaStoreCache = new MediaStoreListCache(WallpaperGridViewActivity.this,cacheSize);
    if(dirCache == null)
     dirCache = new DirListCache(WallpaperGridViewActivity.this,cacheSize);
  }
  @SuppressWarnings("unchecked")
  protected int restoreCachedState(Bundle savedInstanceState, int size) {
         if (savedInstanceState != null) {
         try{
  		String[] test = savedInstanceState.getStringArray(this.dirCacheKey);
  		HashMap<String,String> testMap = (HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache");
  		Log.d("WallpaperGridViewActivity",  "24082012 savedInstanceState.getStringArray(DIRECTORY_LIST_CACHE) "+savedInstanceState.getStringArray(this.dirCacheKey));
  		if(test!=null)
  		Log.d("WallpaperGridViewActivity",  "24082012b "+test.length+" string = "+test);
      	this.galleryAdapter.setCacheDirs(savedInstanceState.getStringArray(this.dirCacheKey));
      	this.galleryAdapter.setDirNames(savedInstanceState.getStringArray(this.dirCacheKey));
      	// If the Bundle has no directory array, .length throws; the catch below keeps size
      	// unchanged and the media-store map is then not restored either.
      	size = savedInstanceState.getStringArray(this.dirCacheKey).length;
  		Log.d("WallpaperGridViewActivity",  "24082012 (HashMap<String,String>)savedInstanceState.getSerializable(MEDIA_STORE_LIST_CACHE) "+(HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));
  		if(testMap!=null)
  		Log.d("WallpaperGridViewActivity",  "24082012b test testMap="+testMap+" "+testMap.size());
      	this.galleryAdapter.setCacheMediaStore((HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));
      	this.galleryAdapter.setMediaIdMap((HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));
  	}catch(NullPointerException e){
  		e.printStackTrace();
  	}
          } else {
      // Each cache is applied only when it holds an entry, so an empty cache leaves the adapter as
      // it was.
      if (dirCache.get(this.dirCacheKey) != null ) {
            this.galleryAdapter.setDirNames(dirCache.get(this.dirCacheKey));
        	  this.galleryAdapter.setCacheDirs(dirCache.get(this.dirCacheKey));
            size = dirCache.get(this.dirCacheKey).length;
            this.galleryAdapter.setDirCount(size);
            Log.d("WallpaperGridViewActivity",  " 24082012c "+dirCache.get(this.dirCacheKey)+" = " + dirCache.get(this.dirCacheKey).length);
      }
    if(mediaStoreCache.get("mediaStoreListCache")!=null){
        this.galleryAdapter.setMediaIdMap((HashMap<String,String>)mediaStoreCache.get("mediaStoreListCache"));
      	this.galleryAdapter.setCacheMediaStore((HashMap<String,String>)mediaStoreCache.get("mediaStoreListCache"));

            Log.d("WallpaperGridViewActivity",  " 24082012c "+mediaStoreCache.get("mediaStoreListCache")+" = " + mediaStoreCache.get("mediaStoreListCache").size());
       }
          }
return size;
}

/**
 * Shows the progress spinner and asks the grid's adapter to reload the current directory;
 * gridFragment must already be set by onCreate.
 */
public void deleteImages(){
  Log.i("WallpaperGridViewActivity", "deleteImages() ");
  this.setSupportProgressBarIndeterminateVisibility(true);

  this.gridFragment.getAdapter().reloadDirectory();
}


/**
 * Shows the progress spinner and has the grid's adapter populate its items.
 */
public void selectImagesByFolder(){

  Log.i("WallpaperGridViewActivity", "selectImagesByFolder() ");
  this.setSupportProgressBarIndeterminateVisibility(true);
 this.gridFragment.getAdapter().populateItems();

}

@Override
protected void onDestroy() {
          this.destroyAd(R.id.admob_ad);


          super.onDestroy();
}



@Override
protected void onPause() {
      super.onPause();
}

@Override
protected void onRestart() {
super.onRestart();
}

@Override
protected void onResume() {

     Log.i("WallpaperGridViewActivity", "onResume");

 super.onResume();
}

@Override
protected void onStop() {
  super.onStop();
  // Stopping the activity also switches off the folder adapter's worker flag; onBackPressed and
  // onLowMemory do the same.
  stopWorkerThreads();
  Log.d("WallpaperGridViewActivity", "07012012 onStop()");

}

@Override
public void onBackPressed() {

 super.onBackPressed();
  stopWorkerThreads();
  Log.d("WallpaperGridViewActivity", "07012012 onBackPressed()");

}

@Override
public void onLowMemory() {
  super.onLowMemory();
  Log.d("WallpaperGridViewActivity", "07012012 onLowMemory()");
  stopWorkerThreads();

}
/**
 * Clears a static flag, so it applies class-wide to WallpaperFolderAdapter, not to one adapter;
 * the fragment clears the same flag in its own onStop and onLowMemory.
 */
public void stopWorkerThreads() {
   Log.d("WallpaperGridViewActivity", "07012012 switchOffWorkerThreads()");
   WallpaperFolderAdapter.enabled=false;
  }
}
