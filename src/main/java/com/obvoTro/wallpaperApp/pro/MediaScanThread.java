/*
 * Scans the media store and the file system for image folders in the background, then hands the
 * result to the adapter. The run first shows the activity's progress spinner. Unless cached data
 * is present, it builds adapter.mediaIdMap from MediaStore rows, walks each selected folder tree
 * level by level to collect image folders through addImageFolders, and sorts and splits them into
 * dirNames with one fixed gallery entry appended. It finally posts refreshRunnable on mainHandler.
 * Along the way it writes the adapter's cursor, mediaIdMap, fileArray, dirNames and dirCount and
 * the static folderPaths, and reads WallpaperSettings.folderSelection.
 */
package com.obvoTro.wallpaperApp.pro;

import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.obvoTro.wallpaperApp.pro.activity.MyWallpaperApp;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class MediaScanThread extends Thread {
    private static final String TAG = "WallpaperFolderAdapter";

    final WallpaperFolderAdapter adapter;

    MediaScanThread(WallpaperFolderAdapter adapter, String name)
    {
        super(name);
        this.adapter = adapter;
    }

    @Override
    public void run()
    {
        try
        {
            // Spinner changes go through runOnUiThread because this code runs on the worker
            // thread.
            adapter.activity.runOnUiThread(new Runnable() {
                public void run() {
                    adapter.activity.setSupportProgressBarIndeterminateVisibility(true);
                }
            });
            // Falls back to MyWallpaperApp.cameraDirPath when no root folder preference is stored.
            String rootFolderPath = MyWallpaperApp.sharedPreferences.getString("wallpaper_root_folder_key", MyWallpaperApp.cameraDirPath);
            Log.d(TAG, "27022013a rootFolderPath = " + rootFolderPath);
            // the image list of files present here must NOT be stored in the SharedPrefs because of its size
            if(adapter.getCacheMediaStore() == null || adapter.getCacheDirs() == null || adapter.getCacheMediaStore().isEmpty())
            {
                String[] cols = {"_id", "_data"};
                String selection;
                String[] selectionArgs = new String[1];
                adapter.resetWallpaperSettings();

                String tmpPath;
                Iterator iter;
                synchronized(WallpaperFolderAdapter.lock)
                {
                    // Iterates a clone of the shared folderSelection map taken under the lock, so
                    // later changes to the map do not disturb this loop.
                    iter = ((HashMap)WallpaperSettings.folderSelection.clone()).keySet().iterator();
                }
                while(iter.hasNext())
                {
                    tmpPath = (String) iter.next();
                    selection = "_data like ?";
                    // The trailing % makes a prefix match, so images in subfolders of a selected
                    // folder match too; for /sdcard/Pictures, a row /sdcard/Pictures/Trips/a.jpg
                    // matches.
                    selectionArgs[0] = tmpPath + "%";

                    adapter.cursor = adapter.activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, selection, selectionArgs, null);
                    while(adapter.cursor != null && !adapter.cursor.isClosed() && adapter.cursor.moveToNext())
                    {
                        String datafilepath = adapter.cursor.getString(adapter.cursor.getColumnIndex("_data"));

                        Log.d(TAG, "27022013b datafilepath=" + datafilepath);
                        // parent folder of the image
                        tmpPath = datafilepath.substring(0, datafilepath.lastIndexOf("/"));
                        // Keys are the parent folders of each image, such as
                        // /sdcard/Pictures/Trips for the row above; later rows in the same folder
                        // overwrite the id, so one id per folder remains.
                        adapter.mediaIdMap.put(tmpPath, adapter.cursor.getString(adapter.cursor.getColumnIndex("_id")));
                    }
                }
                // The fixed gallery entry is added after the scan, so it is present whichever
                // folders were found.
                adapter.mediaIdMap.put("/Selected/gallery/images", "9999");
            } else
            {
                Log.d(TAG, "27022013a (getCacheMediaStoreList()!=null)" + (adapter.getCacheMediaStore() != null) + " size = " + adapter.getCacheMediaStore().size());
                adapter.mediaIdMap = adapter.getCacheMediaStore();
            }
            adapter.activity.setCurrentDir(new File(rootFolderPath));
            // The folder walk runs only when no cached directory list exists; otherwise dirCount
            // is taken from the cache below.
            if(adapter.getCacheDirs() == null)
            {
                String[] folderNames = new String[adapter.mediaIdMap.size()];
                for(String tmpDir : (Set<String>) ((HashMap)WallpaperSettings.folderSelection.clone()).keySet())
                {
                    Log.d(TAG, "27022013c loop folder = rootFolder =" + tmpDir);

                    File folderlists[] = new File[1];
                    folderlists[0] = new File(tmpDir);

                    boolean hasfiles = true;
                    // level is used only in log output.
                    int level = 0;

                    // walk the folder tree level by level
                    while (hasfiles) {
                        level++;
                        File[] tmpfileList = null;
                        if (folderlists != null && folderlists.length > 0) {
                            // Each level's list is passed to addImageFolders before its children
                            // are listed, so the root and every deeper level are recorded.
                            adapter.addImageFolders(folderlists, adapter.imageFilter);
                            for (File file : folderlists) {
                                File[] fileChildren;
                                try {
                                    // An unreadable entry adds no children; tmpfileList keeps
                                    // whatever earlier siblings on this level gave.
                                    if (!file.canRead()) {
                                        fileChildren = tmpfileList;
                                    } else {
                                        fileChildren = file.listFiles(adapter.imageCache);
                                        Log.d(TAG, "17072012 level= " + level + " file =" + file.getAbsolutePath());
                                        if (fileChildren != null
                                                && fileChildren.length > 0) {
                                            // tmpfileList holds the children already gathered from
                                            // earlier entries on this level, so each readable
                                            // entry's children are appended to it; after entries
                                            // with 2 and 3 children, tmpfileList holds 5.
                                            if (tmpfileList != null) {
                                                int oldSize = tmpfileList.length;
                                                int childrenSize = fileChildren.length;
                                                // grow the array and append the children
                                                File[] merged = Arrays.copyOf(tmpfileList,
                                                        oldSize + childrenSize, File[].class);
                                                System.arraycopy(fileChildren, 0, merged, oldSize, childrenSize);
                                                fileChildren = merged;
                                            }
                                        } else {
                                            fileChildren = tmpfileList;
                                        }
                                    }
                                } catch (SecurityException e) {
                                    Log.d(TAG, "SECURITY EXCEPTION");
                                    e.printStackTrace();
                                    fileChildren = tmpfileList;
                                } catch (NullPointerException e) {
                                    Log.d(TAG, "NullPointerEXCEPTION");
                                    e.printStackTrace();
                                    fileChildren = tmpfileList;
                                } catch (Exception e) {
                                    Log.d(TAG, "EXCEPTION");
                                    e.printStackTrace();
                                    fileChildren = tmpfileList;
                                }
                                // Every path through the try leaves fileChildren as the
                                // accumulated list, so a failure on one entry does not drop the
                                // children of earlier siblings.
                                tmpfileList = fileChildren;
                            }
                        }
                        // The walk ends at the first level where no entry yielded children, and
                        // that level's list becomes null.
                        if (tmpfileList == null) {
                            hasfiles = false;
                        }
                        folderlists = tmpfileList;
                    }
                    Log.d(TAG, "27022013z in for loop folderlists = mFileArrayList =" + adapter.imageDirs.size());
                }
                Log.d(TAG, "27022013z folderlists = mFileArrayList =" + adapter.imageDirs.size());

                // The array is sized to imageDirs, so toArray fills and returns this same array,
                // and the sort orders fileArray in place before splitFileList reads it.
                adapter.setFileArray(new File[adapter.imageDirs.size()]);
                Arrays.sort(adapter.imageDirs.toArray(adapter.getFileArray()), WallpaperFolderAdapter.fileComparator);

                // splitFileList rebuilds dirNames from the sorted array, keeping only directories
                // whose listing is not null.
                adapter.splitFileList(adapter.getFileArray());

                Log.d(TAG, "13042012  FOLDER PROCESS" + adapter.imageDirs.size());

                // copy items from the directory list again, i.e. retain the first added folders
                try
                {
                    // When dirNames is null the clone throws, and folderNames keeps the earlier array
                    // sized to mediaIdMap.
                    folderNames = adapter.dirNames.clone();
                }
                catch(NullPointerException e)
                {
                    Log.d(TAG, "26022012 mDirList=null " + adapter.dirNames);
                    e.printStackTrace();
                }

                String dirList[];
                if(folderNames != null)
                {
                    Log.d(TAG, "26022012 dirList!=null " + folderNames.length);
                    // Copies the folder names into an array one slot longer; with 3 names, dirList
                    // has 4 entries and the last slot receives the gallery entry.
                    dirList = Arrays.copyOf(folderNames, folderNames.length + 1, String[].class);
                } else
                {
                    dirList = new String[1];
                }

                dirList[dirList.length - 1] = "/Selected/gallery/images";

                // dirCount counts the gallery entry too, so 3 scanned folders give 4.
                adapter.dirCount = dirList.length;
                Log.d(TAG, "diplaywallitem() called immed after processfiles2() but before processimagesdata ie before querying the DB ");
                Log.d(TAG, ".");
                Log.d(TAG, "before postatfront DISPLAY WALL=" + SystemClock.uptimeMillis());

                adapter.dirNames = dirList;
                // The static folderPaths gets its own copy, so later changes to entries of
                // dirNames do not reach it.
                WallpaperFolderAdapter.folderPaths = dirList.clone();

                // The collected folder list is cleared and released once its contents are in
                // fileArray and dirNames.
                adapter.imageDirs.clear();
                adapter.imageDirs = null;
            } else
            {
                Log.d(TAG, "27022013c (getCacheDirList()!=null)" + (adapter.getCacheDirs() != null));
                adapter.dirCount = adapter.getCacheDirs().length;
            }
            // Posted only after all adapter fields above are set, so the display task runs on the
            // thread owning mainHandler's looper and sees the finished lists.
            adapter.mainHandler.post(adapter.refreshRunnable);
        }
        catch(NullPointerException e)
        {
            // Only NullPointerException is caught; it is printed, and the refresh post above is
            // skipped.
            e.printStackTrace();
        }
    }
}
