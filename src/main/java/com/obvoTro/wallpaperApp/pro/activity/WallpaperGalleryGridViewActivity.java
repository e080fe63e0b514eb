/*
 * Shows the images of one folder as a grid by hosting a WallpaperGridViewFragment in
 * R.id.image_details, with action bar items for select all, reload and opening the system gallery.
 * onCreate takes the folder path and folder list from the saved bundle or the launching intent,
 * then does one of two things. When the layout has a folder list (adFree), it fills that list's
 * WallpaperFolderAdapter from the static LRU caches. Otherwise it fills a list-navigation spinner
 * whose selections go through setSelectedFolder. The isTablet flag, set by onLicenseResult,
 * decides whether menu items respond and whether onDestroy reloads the grid. onSaveInstanceState
 * writes the folder cache to both the bundle and the static caches, and restoreDirCount reads them
 * back on the next onCreate.
 */
package com.obvoTro.wallpaperApp.pro.activity;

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
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.WallpaperAdapter;
import com.obvoTro.wallpaperApp.pro.ImageFileFilter;
import com.obvoTro.wallpaperApp.pro.SpinnerTextAdapter;
import com.obvoTro.wallpaperApp.pro.WallpaperFolderAdapter;

import java.io.File;
import java.util.HashMap;

public class WallpaperGalleryGridViewActivity extends MyWallpaperApp {

    /**
     * Inflates main_actionbar and, when the gallery item has an action view, attaches a
     * LaunchGalleryButtonListener to it. Clicks on that view go to the listener, while a plain
     * gallery menu item reaches the launch_gallery_actionbar case of onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.main_actionbar, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.launch_gallery_actionbar) {
                View view = item.getActionView();
                if (view != null)
                    view.setOnClickListener(new LaunchGalleryButtonListener(this));

            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Until onLicenseResult(true) sets isTablet, every item, including home, is reported as
        // unhandled and nothing is tracked.
        if (!isTablet) {
            return false;
        }
        switch (item.getItemId()) {

            // Home leads to WallpaperHomePage in the folder-list layout and to
            // WallpaperListViewActivityB otherwise. FLAG_ACTIVITY_CLEAR_TOP brings an existing
            // instance in the task to the front and finishes the activities above it.
            case android.R.id.home:
                if (adFree) {
                    homeIntent = new Intent(this,
                            WallpaperHomePage.class);
                } else {
                    homeIntent = new Intent(this,
                            WallpaperListViewActivityB.class);

                }
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                trackEvent(navCategory + "_ACTION_BAR", "toSelectFolders",
                        "backIcon", 1);
                startActivity(homeIntent);

                return true;


            case R.id.select_all_actionbar:
                trackEvent("ACTION_BAR_BUTTON", "selectAll", "tickIcon", 1);
                selectAllImages();

                return true;

            case R.id.delete_all_actionbar:
                trackEvent("ACTION_BAR_BUTTON", "deleteAll", "crossIcon", 1);
                deleteImages();
                return true;

            case R.id.launch_gallery_actionbar:
                trackEvent(navCategory + "_ACTION_BAR", "GalleryApp",
                        "Gallery", 1);
                // Any exception from openGallery falls back to openCameraBucket. The toast below
                // is shown in both cases.
                try {
                    openGallery(this);
                } catch (Exception e) {
                    openCameraBucket(this);
                }
                // The app name is the lite one when the package name equals lite_package_name
                // (ignoring case), and the pro one otherwise.
                String toastText = resources.getString(R.string.launch_gallery_toast) + " " + (getPackageName().equalsIgnoreCase(resources.getString(R.string.lite_package_name)) ? resources.getString(R.string.app_name_lite) : resources.getString(R.string.app_name_pro));
                Toast.makeText(context, toastText, Toast.LENGTH_LONG)
                        .show();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before any lifecycle callback, so context, navAdapter and the image file filter are
     * already set when onCreate uses them.
     */
    public WallpaperGalleryGridViewActivity() {
        super();
        context = this;
        navAdapter  = new SpinnerTextAdapter(context);
        setFileFilter(new ImageFileFilter());



    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    @Override
    public Object getLastNonConfigurationInstance() {
        return super.getLastNonConfigurationInstance();
    }

    public static int batchSize = 20;
    public static int imageSize = 320;

    Context context ;
    protected String folderPath;
    protected String[] dirList;
    protected Intent homeIntent;
    protected SpinnerTextAdapter navAdapter;
    protected WallpaperGridViewFragment gridFragment = null;

    protected View.OnTouchListener touchListener;
    protected View.OnClickListener deleteAllListener;
    protected View.OnClickListener selectAllListener;
    protected View.OnClickListener galleryMenuListener;

    private DisplayMetrics displayMetrics;
    /**
     * Overwritten in onCreate from the display rotation: 4 for 0 and 180 degrees, 8 for 90 and
     * 270. Any other value keeps 4.
     */
    private int columnCount = 4;
    protected Rect rect = new Rect();
    protected int requestCode = 99;

    /**
     * The first call to setSelectedFolder only clears this flag, so that first selection does not
     * switch folders or reload the grid.
     */
    protected boolean firstLoad = true;
    /**
     * Lets onCreate pick the initial spinner entry once. The flag is cleared right after the
     * selection is made.
     */
    protected boolean pendingNavSelect = true;
    protected  Intent currentIntent;
    /**
     * Static, so both caches are shared by all instances of this activity and survive a recreation
     * that arrives without a saved bundle. initCache creates them once.
     */
    protected static LruCache<String, HashMap<String, String>> mediaStoreCache;
    protected static LruCache<String, String[]> dirListCache;

    protected final String dirCacheKey = "dirListCache";


    protected  int memoryClass ;

    protected  int cacheSize;


    /**
     * cacheSize is one eighth of the app's memory class in bytes. For example, a memoryClass of 32
     * gives 1024*1024*32/8 = 4194304. The product is int arithmetic, so it stays in range only
     * while memoryClass is below 2048. Each cache is built only when still null, so later calls
     * keep its contents and the size from the first call.
     */
    protected void initCache(){
        android.app.ActivityManager activityManager =
                (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = activityManager.getMemoryClass();
        cacheSize =
                (1024 * 1024 * memoryClass) / 8;
        if (mediaStoreCache == null){
            mediaStoreCache =
                    new HashMapLruCache(this,cacheSize);
        }
        if (dirListCache == null){
            dirListCache =
                    new StringArrayLruCache(this,cacheSize);
        }

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("WallpaperGalleryGridViewActivity","ONCREATE");
        // Window features must be requested before setContentView. The progress spinner then
        // starts hidden, and deleteImages and selectAllImages turn it on.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminateVisibility(false);
        Log.d("WallpaperGalleryGridViewActivity", "system uptime1 GRID VIEW ON CREATE="
                + SystemClock.uptimeMillis());
        super.onCreate(savedInstanceState);
        analyticsTracker.trackPageView("/simplePhotoSelectedFromGallery");
        setContentView(R.layout.gallery_images);
        // A layout that contains fragment1 forces the folder-list mode. Without it, adFree keeps
        // whatever value it already had.
        if (findViewById(R.id.fragment1) != null) {
            adFree = true;
        }
        if (adFree) {
            // initCache has to run first, because restoreDirCount reads the static caches when
            // there is no saved bundle.
            initCache();
           // The folder list is the adapter of the ListFragment placed in fragment1.
           galleryAdapter = (WallpaperFolderAdapter)((ListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1)).getListAdapter();
            int dirCount = restoreDirCount(savedInstanceState, 0 );
            galleryAdapter.setDirCount(dirCount);
            galleryAdapter.startDisplay();
            galleryAdapter.getCacheMediaStore();

            // After restoreDirCount has passed the cached folders to setDirNames, the cached
            // folder array is set to null and the adapter is told its files changed.
            galleryAdapter.setCacheDirs((String[]) null);
            galleryAdapter.onFilesUpdated();
        }



        currentIntent = getIntent();



        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayHomeAsUpEnabled(true);
        String currentPath = null;
        // Saved state wins over the intent, so a recreated activity keeps the folder last chosen
        // through setSelectedFolder. Without saved state, the launching intent must carry extras,
        // since getExtras() is dereferenced directly.
        if (savedInstanceState != null) {
            folderPath = savedInstanceState.getString("mFilePath");
            dirList = savedInstanceState.getStringArray("mDirList");
            currentPath = folderPath;
        } else {
            dirList = getIntent().getExtras().getStringArray("mDirList");
            folderPath = getIntent().getExtras().getString("ImageFolderPath");
            currentPath = folderPath;
        }
        Log.d("WallpaperGalleryGridViewActivity", "02022013 WallpaperAdapter.folderPaths ="
                + WallpaperAdapter.folderPaths);
        // A non-null static WallpaperAdapter.folderPaths replaces both sources. Otherwise a null
        // or empty list becomes a one-entry list holding the default gallery path.
        if (WallpaperAdapter.folderPaths != null) {
            dirList = WallpaperAdapter.folderPaths;
        } else if (dirList == null || dirList.length < 1) {
            dirList = new String[1];
            dirList[0] = "/Selected/gallery/images";
        }
        gridFragment = WallpaperGridViewFragment.newInstance(folderPath,
                dirList, 2, adFree, false);
        // replace swaps out any fragment already in image_details, including one the framework
        // restored after a configuration change.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.image_details, gridFragment).commit();
        if (!adFree) {
            navAdapter.setItems(dirList);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            actionBar.setListNavigationCallbacks(
                    navAdapter, new GalleryNavigationListener(this));
            // On a match the loop stops at that index, so the spinner opens on the folder being
            // shown. Without a match it opens on the last entry, the gallery folder this grid shows.
            if (pendingNavSelect) {

                // Example: with dirList {"/a", "/b"}, a folderPath of "/b" stops the loop at 1. A
                // folderPath of "/c" runs it to 2, and the check below clamps that to 1.
                int position = 0;
                try {
                    try {
                        // find the index of the current folder in the navigation list
                        for (; position < dirList.length; position++) {
                            // A null entry throws inside this try and is only logged, so the
                            // search goes on with the next index instead of aborting.
                            try {
                                if (dirList[position].equals(folderPath)) {
                                    break;
                                }
                            } catch (NullPointerException ne) {
                                Log.d("WallpaperGalleryGridViewActivity", "02112012 e = " + ne.getMessage());
                                ne.printStackTrace();
                            } catch (ArrayIndexOutOfBoundsException ie) {
                                Log.d("WallpaperGalleryGridViewActivity", "02112012 e = " + ie.getMessage());
                                ie.printStackTrace();
                            }
                        }
                    } catch (NullPointerException e) {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (position == dirList.length) {
                    position = dirList.length - 1;
                }
                actionBar.setSelectedNavigationItem(position);
                pendingNavSelect = false;
            }
        }


        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // column count depends on the display rotation
        int orientation = display.getOrientation();

        switch (orientation) {
            case Surface.ROTATION_0: {
                columnCount = 4;
                break;
            }
            case Surface.ROTATION_90: {
                columnCount = 8;
                break;
            }
            case Surface.ROTATION_180: {
                columnCount = 4;
                break;
            }
            case Surface.ROTATION_270: {
                columnCount = 8;
                break;
            }
            default:
                break;
        }
        // setCurrentDir is skipped when neither the bundle nor the intent supplied a folder path.
        if (folderPath != null) {
            setCurrentDir(new File(folderPath));
        }

        setupAnimations();

        touchListener = new GalleryNoopTouchListener(this);


        deleteAllListener = new DeleteAllClickListener(this);
        selectAllListener = new SelectAllClickListener(this);
        galleryMenuListener = new GalleryMenuClickListener(this);



        Log.d("WallpaperGalleryGridViewActivity", "sytem uptime2 GRID VIEW ON CREAT="
                + SystemClock.uptimeMillis());

        Log.d("WallpaperGalleryGridViewActivity", "add advert grid view activity");
        // Passing false here sets isTablet to false and, if the grid view already exists, disables
        // it. Menu items stay inactive and onDestroy reloads the grid until a later
        // onLicenseResult(true).
        setupAd(R.id.admob_ad);
        onLicenseResult(false);
        refresh();
    }

    /**
     * Shows the progress spinner and asks the grid adapter to reloadDirectory. That call is the
     * only work done here.
     */
    public void deleteImages() {
        Log.i("WallpaperGalleryGridViewActivity", "deleteImages() ");
        setSupportProgressBarIndeterminateVisibility(true);
        gridFragment.getAdapter()
                .reloadDirectory();
    }

    /**
     * Same pattern as deleteImages, but the adapter is asked to populateItems.
     */
    public void selectAllImages() {
        Log.i("WallpaperGalleryGridViewActivity", "selectImagesByFolder() ");
        setSupportProgressBarIndeterminateVisibility(true);
        gridFragment.getAdapter()
                .populateItems();
    }


    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);
        // The whole save runs inside a NullPointerException catch. A missing grid adapter or cache
        // drops the remaining writes, while the entries already put in the bundle stay.
        try {
            savedInstanceState.putString("mFilePath", folderPath);
            savedInstanceState.putStringArray("mDirList",
                    dirList);
            savedInstanceState.putInt("VIEW_TYPE", gridFragment.getAdapter().getViewType());

            if (adFree && galleryAdapter != null ) {
                // The folder array and media store map go into the bundle for restoreDirCount's
                // saved-state path.
                savedInstanceState.putStringArray("dirListCache",
                        galleryAdapter.getCacheDirs());
                savedInstanceState.putSerializable("mediaStoreListCache", galleryAdapter.getCacheMediaStore()
                );
                // Both branches leave dirCacheKey mapped to the adapter's current folder array, so
                // a later onCreate without a bundle can rebuild the list.
                if (dirListCache.get(dirCacheKey) == null) {

                    dirListCache.put(dirCacheKey, galleryAdapter.getCacheDirs());
                }else{
                    dirListCache.remove(dirCacheKey);
                    dirListCache.put(dirCacheKey,galleryAdapter.getCacheDirs()) ;
                }
                // As above, the static cache ends up holding the adapter's current media store map
                // under "mediaStoreListCache".
                if (mediaStoreCache.get("mediaStoreListCache") == null){
                mediaStoreCache.put("mediaStoreListCache", galleryAdapter.getCacheMediaStore());
                }else{
                    mediaStoreCache.remove("mediaStoreListCache");
                    mediaStoreCache.put("mediaStoreListCache", galleryAdapter.getCacheMediaStore());
                }
            }} catch (NullPointerException npe) {
            npe.printStackTrace();
        }

    }



        /**
         * isTablet is set before the grid check, so it takes effect even before the fragment has a
         * grid view. When the view exists, it is enabled only for a licensed result, and a true
         * result also reloads the grid's files.
         */
        @Override
    protected void onLicenseResult(boolean licensed) {
            Log.d("WallpaperGalleryGridViewActivity","08042012   Licenced enableUI(true)="+licensed);
            isTablet = licensed;
        if (gridFragment.getGridView() != null) {
            gridFragment.getGridView().setEnabled(licensed);
            isTablet = licensed;
            if (licensed) {
                gridFragment.getAdapter().onFilesUpdated();
            }
            Log.d("WallpaperGalleryGridViewActivity","07042012 WPGGV enableUI licensed ="+isTablet);
        }

    }

    /**
     * The ad is destroyed first. While isTablet is false, the grid is reloaded before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {

        Log.d("WallpaperGalleryGridViewActivity", "27022012 onDestroy()");
        destroyAd(R.id.admob_ad);
        if (!isTablet) {
            Log.d("WallpaperGalleryGridViewActivity","07042012 licensed ="+isTablet +" DEL IMAGES");
            deleteImages();
        }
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




    /**
     * The static flag is turned back on before super.onResume, pairing with onStop, onBackPressed
     * and onLowMemory, which turn it off.
     */
    @Override
    protected void onResume() {
        Log.i("WallpaperGalleryGridViewActivity", "onResume");
        switchOnWorkerThreads();
        super.onResume();

    }

    @Override
    protected void onStop() {

        super.onStop();
        switchOffWorkerThreads();
        Log.d("WallpaperGalleryGridViewActivity", "07012012 onStop()");
    }

    /**
     * Switching off here as well covers the time between leaving and onStop. onStop then clears
     * the flag again, which does no harm.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        switchOffWorkerThreads();
        Log.d("WallpaperGalleryGridViewActivity", "07012012 onBackPressed()");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("WallpaperGalleryGridViewActivity", "07012012 onLowMemory()");
        switchOffWorkerThreads();
    }

    /**
     * WallpaperFolderAdapter.enabled is static, so this affects every user of that flag, not only
     * this activity's adapters.
     */
    public void switchOffWorkerThreads() {
        Log.d("WallpaperGalleryGridViewActivity", "07012012 switchOffWorkerThreads()");
        WallpaperFolderAdapter.enabled = false;
    }

    public void switchOnWorkerThreads() {
        Log.d("WallpaperGalleryGridViewActivity", "switchOnWorkerThreads");
        WallpaperFolderAdapter.enabled = true;
    }




    /**
     * One callback per activity instance. createActionModeCallback hands out this same object each
     * time an action mode starts.
     */
    private ActionMode.Callback actionModeCallback = new GalleryGridActionModeCallback(
            this);

    @Override
    public ActionMode.Callback createActionModeCallback() {
        return actionModeCallback;
    }


    // Restores the folder list and media store map from the saved state or the static caches; returns the folder count.
    protected int restoreDirCount(Bundle savedInstanceState, int dirCount){
        // With a bundle, both the folder names and the cached folders come from the saved
        // "dirListCache" array, and its length becomes the count. Example: 5 saved folders return
        // 5. A missing array throws at .length, is caught, and skips the media map, so the
        // passed-in count is returned.
        if (savedInstanceState != null){
            try {
                String[] stingArray = savedInstanceState.getStringArray("dirListCache");
                HashMap<String,String> testMap = (HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache");
                Log.d("WallpaperGalleryGridViewActivity","24082012 savedInstanceState.getStringArray(DIRECTORY_LIST_CACHE) "+savedInstanceState.getStringArray("dirListCache"));
                if (stingArray != null){
                    Log.d("WallpaperGalleryGridViewActivity","24082012b "+stingArray.length+" string = "+stingArray);
                }
                galleryAdapter.setCacheDirs(savedInstanceState.getStringArray("dirListCache"));
                galleryAdapter.setDirNames(savedInstanceState.getStringArray("dirListCache"));
                dirCount =savedInstanceState.getStringArray("dirListCache").length;
                Log.d("WallpaperGalleryGridViewActivity","24082012 (HashMap<String,String>)savedInstanceState.getSerializable(MEDIA_STORE_LIST_CACHE) "+(HashMap<String,Object>)savedInstanceState.getSerializable("mediaStoreListCache"));
                if (testMap != null){
                    Log.d("WallpaperGalleryGridViewActivity","24082012b test testMap="+testMap+" "+testMap.size());
                }
                galleryAdapter.setCacheMediaStore((HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));
                galleryAdapter.setMediaIdMap((HashMap<String,String>)savedInstanceState.getSerializable("mediaStoreListCache"));
            }catch(NullPointerException ne){
                ne.printStackTrace();
            }
        }else{
            // Without a bundle, the static caches are used instead. Each one is applied only when
            // it holds an entry, so a first launch returns the passed-in count unchanged.
            if (dirListCache.get(dirCacheKey) != null){
                galleryAdapter.setDirNames(dirListCache.get(dirCacheKey));
                galleryAdapter.setCacheDirs(dirListCache.get(dirCacheKey));
                dirCount = dirListCache.get(dirCacheKey).length;
                galleryAdapter.setDirCount(dirCount);
                Log.d("WallpaperGalleryGridViewActivity"," 24082012c "+String.valueOf(dirListCache.get(dirCacheKey))+" = "+dirListCache.get(dirCacheKey).length);
            }
            if (mediaStoreCache.get("mediaStoreListCache") != null){
                galleryAdapter.setMediaIdMap(mediaStoreCache.get("mediaStoreListCache"));
                galleryAdapter.setCacheMediaStore(mediaStoreCache.get("mediaStoreListCache"));
                Log.d("WallpaperGalleryGridViewActivity"," 24082012c "+String.valueOf(mediaStoreCache.get("mediaStoreListCache"))+" = "+mediaStoreCache.get("mediaStoreListCache").size());
            }
        }


        return  dirCount;
    }
    /**
     * position must be a valid index into dirList. Example: the first call only clears firstLoad.
     * A later call with position 1 sets the current dir and folderPath to dirList[1] and reloads
     * the grid.
     */
    protected void setSelectedFolder(int position) {
        if (!firstLoad && dirList != null && dirList.length > 0) {
            setCurrentDir(new File(
                    dirList[position]));
            folderPath = dirList[position];
            gridFragment.getAdapter().onFilesUpdated();
        }
        firstLoad = false;
    }
}
