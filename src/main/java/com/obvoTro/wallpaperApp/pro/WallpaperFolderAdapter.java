/*
 * Backs a list of image folders: each row shows one path from displayDirs with its MediaStore mini
 * thumbnail, or a placeholder icon when the path has no media id. Clicking a row makes that folder
 * current and opens it as a grid fragment or a grid activity, and clicking a folder preview starts
 * the action mode and a SelectionThread. The constructor starts a LooperThread and binds
 * mainHandler to AlphaHandlerCallback and workerHandler to BitmapHandler, both on the constructing
 * thread's looper. The runnables share the adapter's fields, such as currentFileName and
 * bitmapCache, and a static lock guards the cache creation and the thumbnail lookup.
 */
package com.obvoTro.wallpaperApp.pro;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.view.ActionMode;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.MyWallpaperApp;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperGalleryGridViewActivity;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperGridViewActivity;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperGridViewFragment;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.TreeMap;

public class WallpaperFolderAdapter extends WallpaperAdapter {

    public static boolean enabled = true;

    public static int selectedPosition = 0;

    public static final String TAG = "WallpaperFolderAdapter";

    /**
     * Set by onItemClick to the activity's current directory path. It is static, so the last click
     * in any adapter wins.
     */
    static String initialDirectory;

	private View highlightedView;

    /**
     * Edge length in pixels of the square thumbnails that ProcessBitmapRunnable produces; 100
     * unless set.
     */
    public int getThumbnailSize() {
    	return thumbnailSize;
    }

    public void setThumbnailSize(int aValue) {
    	thumbnailSize = aValue;
    }

	protected int thumbnailSize = 100;

    protected static int pageSize=Integer.valueOf(20);

    protected File currentFolder;

    /**
     * Filled once by ProcessBitmapRunnable with the cache's first key and shared by all instances.
     */
    protected static String firstKey;

	/**
	 * One monitor for all instances. It is held while bitmapCache is created and while getView
	 * looks up a thumbnail.
	 */
	protected static Object lock = new Object();

	protected Thread processThread;

    public void reset() {

    }

	/**
	 * File that ProcessBitmapRunnable decodes; it is also the cache key and the tagName it sends.
	 */
	protected String currentFileName;

	/**
	 * Started by onClick when null, finished by onItemClick and invalidated by
	 * AlphaHandlerCallback.
	 */
	protected ActionMode actionMode;

	protected Cursor cursor;

	protected WallpaperGridViewFragment fragment;

	protected int viewType = 99;

	protected Intent launchIntent;

	String selectedTag;

	View selectedView;

	private int imageFolderCount;

	ArrayList<File> imageDirs;

    private File appDirectory;

    public void setActionMode(final ActionMode am) {
		this.actionMode = am;

	}

	public ActionMode getActionMode(){
		return this.actionMode;
	}

	/**
	 * The context must be a MyWallpaperApp, or the cast below throws ClassCastException, and the
	 * calling thread must have a Looper for the two handlers.
	 */
	public WallpaperFolderAdapter(Context context,int viewType,Intent intent) {
		super(context);
		this.imageDirs= new ArrayList<File>();
		this.imageCache = new FolderFileFilter();
		this.imageFilter = new ImageFileFilter();
		this.viewType = viewType;
		launchIntent = intent;
		Log.d(TAG,"28012013 post set mViewType= "+viewType);

		synchronized (WallpaperFolderAdapter.lock) {
			bitmapCache = new TreeMap<String, SoftReference<Bitmap>>();
		}
		activity = (MyWallpaperApp) context;

		this.appDirectory=activity.getCurrentDir();
		new LooperThread(this).start();
	    mainHandler = new Handler(new AlphaHandlerCallback(this));

	    workerHandler = new Handler(new BitmapHandler(this));
	}

    /**
     * Shows the indeterminate progress indicator and starts a new MediaScanThread on every call;
     * loaderThread keeps only the latest one.
     */
    @Override
    public void onFilesUpdated() {
        activity.setSupportProgressBarIndeterminateVisibility(true);
        Log.d(TAG,"28012013FOLDER.processadapter");
        loaderThread = new MediaScanThread(this, "processAdapterThread");
        loaderThread.start();
    }

    @Override
    public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {

        Log.d(TAG,"14082012 onItemClick");

        // Failures are printed, not thrown. A failure after the setCurrentDir call leaves the new
        // folder recorded without opening it.
        try {
            if (this.actionMode != null) {
                    this.actionMode.finish();
            }
            final ViewHolder holder = (ViewHolder) aView.getTag();

            // The title's tag holds the row's path, set in getView, so this file is the clicked
            // folder.
            final File file = new File(holder.title.getTag().toString());
            this.currentFolder = file;
            this.activity.setCurrentDir(file);
            WallpaperFolderAdapter.initialDirectory=this.activity.getCurrentDirPath();

            Log.d(TAG, " 06012012 INITIAL_DIRECTORY "+WallpaperFolderAdapter.initialDirectory);


            Log.d(TAG, "01022013 onItemeClick aFile ="+file.getAbsolutePath()+"  mFile= "+this.currentFolder.getAbsolutePath());


            file.isDirectory();

            int folderType;
            Log.i(TAG, "onItemClick()  mContext.startActivity(new Intent(mContext, WallpaperGridViewActivity.class ))");
            Intent intent = null;
            // Only the path /Selected/gallery/images, compared ignoring case, selects folder type
            // 2 (gallery); every other path is type 1.
            if (file.getAbsolutePath().equalsIgnoreCase("/Selected/gallery/images")) {
                Log.i(TAG, "03022013 onItemClick()  viewType=WallpaperFolderAdapter.GALLERY_FOLDER;");
                folderType = 2;

            } else {
                Log.i(TAG, "03022013 onItemClick() viewType=WallpaperFolderAdapter.IMAGES_VIEW; ");
                folderType = 1;
            }

            // With mini thumbnails, the folder is shown as a fragment in R.id.image_details.
            // Otherwise a separate activity is started with the path, dirNames and view type as
            // extras.
            if (this.activity.useMiniThumbnails()) {
                final FragmentTransaction ft = this.activity.getSupportFragmentManager()
                        .beginTransaction();
                ft.replace(R.id.image_details, WallpaperGridViewFragment
                        .newInstance(this.currentFolder.getAbsolutePath(), dirNames, folderType,
                                true, true));
                // Apply changes
                ft.commit();
            } else {

                if (file.getAbsolutePath().equalsIgnoreCase("/Selected/gallery/images")) {
                    intent = new Intent(this.activity, WallpaperGalleryGridViewActivity.class);
                    intent.putExtra("VIEW_TYPE", 2);
                    intent.putExtra("mDirList", dirNames);
                    intent.putExtra("ImageFolderPath", currentFolder.getAbsolutePath());
                } else {

                    intent = new Intent(this.activity, WallpaperGridViewActivity.class);
                    intent.putExtra("ImageFolderPath", currentFolder.getAbsolutePath());
                    intent.putExtra("mDirList", dirNames);
                    intent.putExtra("VIEW_TYPE", 1);

                }
                this.activity.startActivity(intent);
            }
        } catch (SecurityException e) {

            e.printStackTrace();

        }

        catch (RuntimeException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {

        String folderName = aView.getTag().toString();
        StringBuilder s = new StringBuilder(folderName);
        s.append("\n onItemLongClick");

        // Returning true consumes the long click, so no item click follows it.
        return true;

    }

	/**
	 * Click on the preview of a folder: starts the action mode if needed
	 * and processes the selected view.
	 *
	 * @param aView
	 */

	public void onClick(View aView) {

        // The view's tag must be a ViewHolder, as getView sets it.
        ViewHolder holder = (ViewHolder) aView.getTag();

		String mCurrentFileName = holder.title.getTag().toString();

		// The action mode is started only when none exists. setFragment must have been called
		// before this, since the callback comes from the fragment.
		if (actionMode == null) {
			fragment.toString();

			actionMode = this.activity
					.startActionMode(fragment.getActionModeCallback());
		}

		// selectedTag and selectedView are set before startProcessing, so they already hold this
		// preview when the thread starts.
		selectedTag = this.getPreviewLabel((ViewGroup) aView).getTag().toString();

		selectedView = this.getPreviewImage((ViewGroup) aView);

		startProcessing();

	}

	/**
	 * Starts the selection thread for the selected view
	 */
	public void startProcessing() {
		// A new thread is created on each call, and nothing waits for it.
		Thread selectionThread = new SelectionThread(this);
		selectionThread.start();

	}

	/**
	 * Field initialisers run before the constructor body, so these runnables receive this adapter
	 * before its other fields are set.
	 */
	private Runnable processFilesRunnable = new ProcessFilesRunnable(this);

	private Runnable processImageSelectedRunnable = new ProcessImageSelectedRunnable(this);

	private Runnable processBitmap = new ProcessBitmapRunnable(this);

	protected FolderFileFilter imageCache = null;

	protected ImageFileFilter imageFilter;

	/**
	 * Adds every folder that holds at least one image to the list of image folders
	 *
	 * @param inSourceFiles
	 * @param imageFilter
	 */

	public void addImageFolders(File[] inSourceFiles, ImageFileFilter imageFilter) {
		// A folder is kept only when listing it through the image filter returns at least one
		// file. listFiles gives null for a non-directory or an I/O error, which also rejects the
		// folder. Null entries are skipped, repeated folders are added again, and a null array
		// throws NullPointerException.
		for (File f : inSourceFiles) {
			File possibleImageDir=f;
			Log.d(TAG,"27022013a length = "+inSourceFiles.length);

            if(possibleImageDir!=null){
                Log.d(TAG,"27022013z possibleImageFile = "+f.getAbsolutePath());
            }

			if ( possibleImageDir!= null) {
				File[] pImageDir = possibleImageDir.listFiles(imageFilter);
				if(pImageDir!=null &&pImageDir.length>0)
				{
					this.imageDirs.add(possibleImageDir);
					this.imageFolderCount += 1;
					Log.i(TAG,"27022013z added as is true imageDir ="+possibleImageDir.getAbsolutePath());
					Log.i(TAG,"27022013a sample image ="+pImageDir[0].getAbsolutePath());
				}
				else{
					Log.d(TAG,"27022013z rejected folder = "+possibleImageDir.getAbsolutePath());
					Log.d(TAG,"27022013a pImageDir="+pImageDir);
				}
			}
		}
	}

    @Override
    public int getCount() {

        return this.displayDirs == null ? 0 : displayDirs.length;

    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {

        Log.i(TAG, "getItemId  =  " + position);

        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "getView   ");
        Log.d(TAG, "14092012 getView ()");
        String aPath = null;

        try {
             // An out-of-range position or a null array leaves aPath null and asks the list to
             // refresh; the row is still built with a null path.
             aPath = displayDirs[position];
        } catch (ArrayIndexOutOfBoundsException e) {
            notifyDataSetChanged();

            e.printStackTrace();
        } catch (NullPointerException e) {
            notifyDataSetChanged();

            e.printStackTrace();
        }

        ViewHolder holder;
        itemViews = null;

        // A recycled row already carries its ViewHolder in the tag, so only new rows are inflated
        // and wired.
        if (convertView != null) {
            headerView = (ViewGroup) convertView;
            holder = (ViewHolder) headerView.getTag();
        } else {
            headerView = (ViewGroup) inflater.inflate(R.layout.list_wall_item, null);
            holder = new ViewHolder();
            holder.title = this.getPreviewLabel(headerView);
            holder.thumbnail = this.getPreviewImage(headerView);

            headerView.setTag(holder);

        }


        synchronized (WallpaperFolderAdapter.lock) {
            Bitmap bitmap = null;
            String idString = mediaIdMap.get(aPath);
            if (idString != null) {
                ContentResolver cr = this.activity.getContentResolver();

                // The MediaStore id is stored as a string, so a non-numeric value throws
                // NumberFormatException here.
                long id = Long.valueOf(idString);

                bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND,
                        null);
            } else {
                Log.d(TAG, "16072012 mMediaStoreList.get(" + aPath + ")!=NULL mediaId="
                        + idString);
            }

            if (bitmap != null) {
                holder.thumbnail.setImageBitmap(bitmap);
            }
            // no thumbnail in the MediaStore, use a placeholder icon
            else {
                Log.d(TAG, "29012012 error no thumbnail   for file " + aPath);
                holder.thumbnail.setImageResource(R.drawable.ic_menu_slwp_inkscape_512);
            }

        }
        headerView.setContentDescription(aPath);
        headerView.setId(position);

        // onItemClick reads the path back from this tag.
        holder.title.setTag(aPath);

        holder.title.setText(aPath);

        // truncate the directory path
        holder.title.setEllipsize(TextUtils.TruncateAt.START);
        holder.title.setHorizontallyScrolling(true);

        return headerView;
    }

	@Override
	public void clearRunnables() {
		// References to the threads and runnables are dropped before the superclass does its own
		// clearing.
		this.processThread = null;
		this.processBitmap = null;
		this.processFilesRunnable = null;
		this.processImageSelectedRunnable = null;
		this.loaderThread = null;
		super.clearRunnables();
	}

	@Override
	public void releaseViews() {
		this.highlightedView = null;
		this.selectedView = null;

		super.releaseViews();
	}

	@Override
	public void onDisplayed() {
		// release the cursor and the media id map
		if (cursor != null) {
			// The cursor is closed only if still open. Then both it and mediaIdMap are dropped
			// before the superclass handles the display.
			if (!cursor.isClosed())
				cursor.close();
		}
		cursor = null;
		if (mediaIdMap != null)
			mediaIdMap.clear();
		mediaIdMap = null;
		super.onDisplayed();
	}

    protected void resetWallpaperSettings() {
        // The activity is given to WallpaperSettings only for the duration of scanFolders and is
        // set back to null right after.
        WallpaperSettings.setAppContext(activity);
        WallpaperSettings.scanFolders();
        WallpaperSettings.setAppContext((Context) null);
    }

    public void setViewType(int i) {
        this.viewType = i;

    }

	public int getViewType() {
		return this.viewType;
	}

	/**
	 * Must be called before onClick, which takes the action mode callback from this fragment.
	 */
	public void setFragment(WallpaperGridViewFragment wallpaperGridViewFragment) {
		this.fragment = wallpaperGridViewFragment;
	}

}
