/*
 * Abstract list and grid adapter for folder browsing that shares its state with the worker threads
 * that fill it. The constructor requires a MyWallpaperApp context, takes the activity's filtered
 * files, opens a WallpaperDbAdapter and inflates the wall_item layout. Workers set fileArray and
 * dirNames through splitFileList, along with mediaIdMap and itemData, then post refreshRunnable or
 * dataReadyRunnable on mainHandler. finishDisplay publishes dirNames as displayDirs and notifies
 * the views. Subclasses supply onFilesUpdated and build itemViews, whose length is the item count.
 */
package com.obvoTro.wallpaperApp.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.MyWallpaperApp;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Provides data and processing for the directory hierarchy.
 * 
 */

public abstract class WallpaperAdapter extends BaseAdapter implements 
		  View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,  ListAdapter {

	static String TAG = "AbstractWallpaperAdapter";

	private static boolean initialized = false;
	
	public static String[] folderPaths;
	protected static boolean dataLoaded = false;
	/**
	 * Used by MediaScanThread to sort the scanned folders before they are split.
	 */
	public static Comparator<? super File> fileComparator = new FileDateComparator();
	protected static List<String> selectedPaths = new ArrayList<String>();
	 
	protected LayoutInflater inflater;

	protected MyWallpaperApp activity;

	protected ViewGroup[] itemViews;
	protected ViewGroup itemView;
	protected WallpaperDbAdapter dbAdapter;

	/**
	 * Selection view used to display a preview of the selected image
	 */
	protected ImageView previewView;
	/**
	 * Number of directories in the current file list
	 */
	protected int dirCount;

	/**
	 * Total number of items in the current file list: directories and files
	 */
	protected int totalCount;

	/**
	 * When both caches are set and the media map is non-empty, MediaScanThread skips its scans and
	 * reuses them.
	 */
	protected String[] cacheDirs = null;

	protected HashMap<String, String> cacheMediaStore = null;
	protected String[] displayDirs = null;

	public Runnable refreshRunnable = new DisplayWallItemsTask(this);
	public Runnable dataReadyRunnable = new RefreshWallItemsTask(this);
	/**
	 * List of directories in the current folder in terms of directory path
	 * String
	 */
	protected String[] dirNames;

	/**
	 * List of files in the current folder in terms of path/filename String
	 */
	protected String[] fileNames;

	protected File[] fileArray;

	protected String[] selectedNames = null;

	/**
	 * Values are SoftReferences, so get() can return null after the garbage collector clears a
	 * bitmap, and readers must handle that.
	 */
	protected SortedMap<String, SoftReference<Bitmap>> bitmapCache = new TreeMap<String, SoftReference<Bitmap>>();

	/**
	 * Keyed by full file path; SelectionThread adds and removes entries as items are toggled.
	 */
	protected AbstractMap<String, ItemData> itemData = new HashMap<String, ItemData>();

	/**
	 * No-argument Handlers bind to the looper of the thread that constructs the adapter, and
	 * construction throws if that thread has no looper.
	 */
	protected Handler mainHandler = new Handler();
	protected Handler workerHandler = new Handler();

	protected int fileCount = 0;
	protected LinkedList<String> pendingPaths = new LinkedList<String>();

	/**
	 * Maps a folder path to the id of one MediaStore image found in it.
	 */
	protected HashMap<String, String> mediaIdMap = new HashMap<String, String>();

	protected Thread loaderThread ; 

	protected ViewGroup headerView = null;

	public WallpaperAdapter(Context context) {

			// The cast throws ClassCastException unless the context is a MyWallpaperApp.
			activity = (MyWallpaperApp) context;
	
		fileArray = activity.filterCurrentFiles();
		dbAdapter = new WallpaperDbAdapter(context);

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		itemView = (ViewGroup) this.inflater.inflate(R.layout.wall_item,null);
		new AbsListView.LayoutParams(150, 150);

		new LinearLayout.LayoutParams(150, 150);

	}

	
	public int getCount() {
		// There are no items until itemViews is set.
		return itemViews == null ? 0 : itemViews.length;

	}

	public Object getItem(int position) {
		Log.i(TAG, "getItem   ");
		// Returns the position itself, boxed as an Integer, not a data object.
		return position;
	}

	public long getItemId(int position) {
		Log.i(TAG, "getItemId  =  " + position);
		return position; 
	}

	public abstract void onFilesUpdated();

	public void onDisplayed() {
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick ()");

	}

	@Override
	public boolean onLongClick(View v) {
		Log.i(TAG, "onLongClick()");
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "onItemClick ()");
		Log.d(TAG, "14092012 onItemClick ()");

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.d(TAG, "onItemClick ()");
		return false;
	}

	public void setActivity(MyWallpaperApp activity) {
		this.activity = activity;
	}

	public AbstractMap<String, ItemData> getItemData() {
		return itemData;
	}

	public void setDbAdapter(WallpaperDbAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
	}

	public String[] getCacheDirs() {
		return cacheDirs;
	}

	public void setCacheDirs(String[] cacheDirs) {
		this.cacheDirs = cacheDirs;
	}

	public void setDirCount(int dirCount) {
		this.dirCount = dirCount;
	}

	public void setDirNames(String[] dirNames) {
		this.dirNames = dirNames;
	}

	public String[] getDirNames() {
		return dirNames;
	}

	public void setFileArray(File[] fileArray) {
		this.fileArray = fileArray;
	}

	public File[] getFileArray() {
		return fileArray;
	}

	public HashMap<String, String> getMediaIdMap() {
		return mediaIdMap;
	}

	public void setMediaIdMap(HashMap<String, String> mediaIdMap) {
		this.mediaIdMap = mediaIdMap;
	}


	public void setCacheMediaStore(HashMap<String, String> cacheMediaStore) {
		this.cacheMediaStore = cacheMediaStore;
	}

	public HashMap<String, String> getCacheMediaStore() {
		return cacheMediaStore;
	}

	public void splitFileList(File[] tfileList) {
		{
			// A null list leaves all previous fields unchanged.
			if (tfileList != null) {
				int i = 0;
				
				this.fileArray = tfileList;
				this.fileNames = null;
				this.dirNames = null;
				totalCount = 0;
				this.dirCount = 0;
				this.fileCount = 0;

				// Get the amount of directories and files

				for (File file : tfileList) {
					if (file.isDirectory()) {
						this.dirCount++;
					}
				}
				// fileCount counts every entry that is not a directory, including any that are
				// neither a directory nor a file.
				fileCount =  tfileList.length - dirCount ; 
				Log.d(TAG, "27022013 EXPECT NULL mFileList = " + fileNames + "mDirList = " + dirNames);
	
				if (dirCount > 0) {
					// dirNames is sized to all directories but is filled only for those whose
					// listFiles() is not null; with 3 directories of which the last cannot be
					// listed, the array ends as [a, b, null].
					dirNames = new String[dirCount];
					Log.d(TAG, "27022013 EXPECT NON-ZERO DIR mDirList = " + dirNames.length );
				} 
				if (fileCount > 0) {
					fileNames = new String[fileCount];
					Log.d(TAG, "27022013EXPECT NON-ZERO FILES mFileList = " + fileNames.length );
				
				}
				totalCount = this.dirCount + fileCount;
				int fileArraycount = 0;
				// The second pass keeps the input order, so a sorted array gives sorted names.
				for (File file : tfileList) {
					if (file.isDirectory()) {

						
						// Each directory is listed again here, one disk access per directory.
						if(file.listFiles() !=null){
						Log.d(TAG, "27022013 Dir path = " + dirNames[i]);
						dirNames[i] = file.getAbsolutePath();
						Log.d(TAG, "27022013 Dir path = " + dirNames[i] + " Dir Containing files count = " + i );
						i++;
						}
					} else if (file.isFile()) {
						fileNames[fileArraycount] = file.getAbsolutePath();
						Log.d(TAG, "27022013 File path = " + fileNames[fileArraycount] + "Files count = " + fileArraycount );
						fileArraycount++;
					}
				}

			}
		}
	}

	public void clearRunnables() {
		refreshRunnable = null;
		dataReadyRunnable = null;
	}

	public void releaseViews() {
		itemView = null;
		previewView = null;
		inflater = null;
		itemViews = null;
	}
		public void updateFiles(File[] tfileList) {
		// Replaces fileArray without re-splitting it; subclasses react in onFilesUpdated.
		fileArray = tfileList;
		onFilesUpdated();
	}

 
	public void loadItemData() {
		 
		try{
			// Blocks the calling thread for about a second before the query, so the caller should
			// not be the UI thread.
			Thread.sleep(1000);
		}
		catch(Exception e){
			
		}

			// all the selected item data (regardless of folder) from the db
			itemData = dbAdapter.getSelectedItemDataList();

		Log.d(TAG, "26032012 processImageFromItemData() MITEMDATA = "
				+ itemData.size());

 // dataReadyRunnable is posted only after itemData has been replaced.
 mainHandler.post(dataReadyRunnable);
	} 

	public void loadItemDataForFolder(long folderId) {
		

		try{
			// Blocks the caller for about two seconds.
			Thread.sleep(2000);
		}
		catch(Exception e){
			
		}
		
		/**
		 * PERFORMANCE Issue: reload itemData only when it is missing or the
		 * list has changed, to PREVENT unnecessary reloading of the COLLECTION OBJECT
		 */

		if (itemData == null
				|| WallpaperDbAdapter.isItemDataListChanged()
				|| itemData.isEmpty()  || itemData.size() < 1) {
			Log.d(TAG, "23082012 DATA  new list mDbAdapter=" + dbAdapter);
			// The list is reloaded only when it is null, empty or flagged as changed; clearing the
			// flag after the reload lets the next call reuse the map.
			if (dbAdapter != null) {
				itemData = dbAdapter.getItemDataListByFolder(folderId);
				WallpaperDbAdapter.setItemDataListChanged(false);
			}
		}
		Log.d(TAG, "26032012 processImageFromItemData(folderid) MITEMDATA = "
				+ itemData.size());
		// dataLoaded is static, so it is set for every adapter instance.
		dataLoaded = true;
		mainHandler.post(dataReadyRunnable);
	}

	public synchronized void startDisplay() {

		// The spinner is shown and then hidden again within the same call, because finishDisplay
		// runs right after.
		activity.setSupportProgressBarIndeterminateVisibility(true);

		Log.i(TAG, ".");
		Log.d(TAG, "in method postatfront DISPLAY WALL="
				+ SystemClock.uptimeMillis());
		finishDisplay();
	}


	public void finishDisplay() {

		activity.setSupportProgressBarIndeterminateVisibility(false);

		Log.d(TAG, "display () ");

		// displayDirs shares the dirNames array rather than copying it.
		displayDirs = dirNames;

		notifyDataSetChanged();

	}

	protected ImageView getPreviewImage(ViewGroup v) {
		// Expects the item view's first child to be a ViewGroup whose first child is the preview
		// ImageView; a null view gives null.
		return (v == null) ? null : (ImageView) ((ViewGroup) v.getChildAt(0))
				.getChildAt(0);

	}

	protected TextView getPreviewLabel(ViewGroup v) {
		// Takes the second child of the same inner group; unlike getPreviewImage, it needs a
		// non-null view.
		return (TextView) ((ViewGroup) v.getChildAt(0)).getChildAt(1);
	}

	public void startFolderThread() {
		// Each call starts a new PrepareDataThread on this adapter.
		Thread thread = new PrepareDataThread(this);
		thread.start();

	}

}
