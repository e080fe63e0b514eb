/*
 * Reads and writes the image and folder tables through DbHelper, opening a fresh connection at the
 * start of each operation and closing it in a finally block. Image rows are matched by file path:
 * adding an existing path updates it, deletions go by path, by folder id or all at once, and the
 * two read methods return maps from path to ItemData. Successful inserts, folder writes and
 * deletions raise a static changed flag that other code can poll. A static lock and a volatile
 * folder id let deleteImagesByFolder stop a running selectImagesByFolder for the same folder.
 * Errors are printed and turned into default results rather than thrown.
 */
package com.obvoTro.wallpaperApp.pro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.util.Log;

import java.util.AbstractMap;
import java.util.HashMap;

/**
 * Simple wallpapers database access helper class. Defines the basic 
 * operations for the wallpaper image and folder lists.
 */
public class WallpaperDbAdapter {

    private Context context;
    /**
     * Shared by all instances and starts true, so the first poll reports a change; this class only
     * ever sets it to true, and it is cleared through setItemDataListChanged.
     */
    private static boolean itemDataListChanged = true;
    private static boolean folderListChanged = true;
    /**
     * This holds the folder id that deleteImagesByFolder is removing, or -1 when none.
     * selectImagesByFolder reads it to stop adding into that folder.
     */
    private static volatile long selectingFolderId = -1;
    /**
     * Static, so it serialises the bulk select loop and folder deletion across all adapter
     * instances, not just this one.
     */
    protected static Object selectAllLock = new Object();

    /**
     * Both are replaced by every openDatabase call and nulled by closeDatabase; no connection is
     * held between operations.
     */
    private SQLiteDatabase database;
    private DbHelper dbHelper;

    public WallpaperDbAdapter(Context context){
    	this.context = context;
    }
    
    public static void setItemDataListChanged(boolean b)  {
    	itemDataListChanged = b;
    }
   
    public static boolean isItemDataListChanged()  {
    	return itemDataListChanged;
    }
   
    
    
    /**
     * Add a new image item, or update it if its file path is already stored.
     * 
     * @param filename
     * @param filepath
     * @return the new rowId, 0 on update or error, -1 if the insert failed
     */
    public synchronized long addImageItem(String filename, String filepath, long folderId, boolean selected) {
        // Stays 0 if an exception occurs before the insert, which callers cannot tell apart from
        // an update.
        long result = 0;
    	
        try {
        	Log.d("WallpaperDbAdapter","addItemItem open");
        	openDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("item_filename", filename);
            initialValues.put("item_filepath", filepath);
            initialValues.put("_folder_id", folderId);
            initialValues.put("item_selected", selected);
            
            // Looks up rows with the same path; only their count decides between update and
            // insert.
            Cursor cursor = database.query(true, "wallpaper_images",
                    new String[] {"_image_id",
            		"item_filepath"
                    }, "item_filepath=?"
                    , new String[] {String.valueOf(filepath)}, null, null, null, null);
            if (cursor.getCount() > 0){
            	// an update reports no new row id
            	database.update("wallpaper_images", initialValues, "item_filepath=?", new String[] {String.valueOf(filepath)});
            	result = 0;
            	
            }else{
            	result = database.insert("wallpaper_images", null, initialValues);
            }           
            cursor.close();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	Log.d("WallpaperDbAdapter","addItemItem close");
            closeDatabase();
        }
        // Only a fresh row id marks the list changed; updating an existing path, even to change
        // its selected flag, leaves the flag as it was.
        if (result > 0) {
        	Log.d("WallpaperDbAdapter", "26032012 DATA  WallpaperDbAdapter.setItemDataListChanged(true) " + SystemClock.uptimeMillis() );
        	setItemDataListChanged(true);
        }
        return result;
    }
    
    
    /* add && update folder */
    
    public synchronized long addFolder(String filepath, Boolean selected) {
        
    	// Ends as the existing folder id on update, the new id on insert, -1 if the insert fails,
    	// and 0 after an exception.
    	long result = 0;
		try {
			Log.d("WallpaperDbAdapter","addFolder open");
			openDatabase();
            ContentValues initialValues = new ContentValues();
            initialValues.put("item_folder_path", filepath);
            String whereClause = "item_folder_path=?" ;
            // A null selected is left out of the values, so an update keeps the stored flag and an
            // insert leaves the column null.
            if (selected != null) {
                initialValues.put("folder_selected", selected.booleanValue());
            }
            Cursor cursor = database.query(true, "wallpaper_folders",
                    new String[] {"_folder_id",
            		"item_folder_path"
                    }, whereClause
                    , new String[] {String.valueOf(filepath)}, null, null, null, null);
            if (cursor.getCount() > 0){
            	
            	cursor.moveToFirst(); 
            	result = cursor.getLong(0);
            	database.update("wallpaper_folders", initialValues, "item_folder_path=?", new String[] {String.valueOf(filepath)});
            	Log.d("WallpaperDbAdapter", "update gallery send UPDATE FOLDER==" + result);
            }else{
        		result = database.insert("wallpaper_folders", null, initialValues);
        		Log.d("WallpaperDbAdapter", "insert gallery send UPDATE FOLDER==" + result);
        		
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	Log.d("WallpaperDbAdapter","addFolder close");
            closeDatabase();
        }
        
        Log.d("WallpaperDbAdapter", "result gallery send UPDATE FOLDER = "  + result + "==" + filepath);
        
		// Any positive id, including an existing folder's on update, raises the item list flag.
		if (result > 0) {
        	Log.d("WallpaperDbAdapter", "26032012 DATA  WallpaperDbAdapter.setItemDataListChanged(true) " + SystemClock.uptimeMillis() );
        	setItemDataListChanged(true);
        }  
        return result;
    }
    
    public long getFolderId(String folderPath){
    	// Ends as the folder's id, -1 when the path is not stored, or 0 if the lookup throws.
    	long result = 0;
		try {
			Log.d("WallpaperDbAdapter","getFolder ID open");
			openDatabase();

            String whereClause = "item_folder_path=?";
            Cursor cursor = database.query(true, "wallpaper_folders",
                    new String[] {"_folder_id"
            		                     }, whereClause
                    , new String[] {String.valueOf(folderPath)}, null, null, null, null);
            if (cursor.getCount() > 0){
            	cursor.moveToFirst(); 
            	result = cursor.getLong(0);
            	Log.d("WallpaperDbAdapter", "get FOLDER id");
            }else{
            	result = -1;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	Log.d("WallpaperDbAdapter","get Folder id close");
            closeDatabase();
        }    	
    	return result;
    }

    public long getImageId(String filepath) {
    	long result = 0;
        return( result );
    }
    
    /**
     * Delete the image item with the given file path
     *
     * @param filepath path of the image to delete
     * @return true if deleted, false otherwise
     */
    public  boolean deleteImageItemByFilePath(String filepath) {
    	// True only when at least one row was removed; nothing matching leaves the changed flag
    	// alone.
    	boolean result = false;
    	
        try {
        	Log.d("WallpaperDbAdapter", "deleteImageItemByFilePath open");
            openDatabase();

            int count = database.delete("wallpaper_images", "item_filepath=?", new String[] {String.valueOf(filepath)});
        	
            if (count > 0)
            	result = true;        	
        } catch (Exception e) {
            e.printStackTrace();
        } finally {        	
        	Log.d("WallpaperDbAdapter", "deleteImageItemByFilePath close");
            closeDatabase();
            
        }
        if (result) {
        	Log.d("WallpaperDbAdapter", "26032012 DATA  WallpaperDbAdapter.setItemDataListChanged(true) " + SystemClock.uptimeMillis() );
        	setItemDataListChanged(true);
        }
    	return result;
    }

    
    public boolean deleteImagesByFolder(long folderPathId) {
    
        boolean result = false;
        // The id is published before waiting on the lock, so a select loop for the same folder
        // that holds the lock sees it at its next path, stops and lets this delete in; e.g.
        // selecting 200 paths into folder 5 when a delete of folder 5 arrives stops after the path
        // in progress and returns false.
        selectingFolderId = folderPathId;
        synchronized (selectAllLock) {
        	
        	Log.d("WallpaperDbAdapter", "26032012 DATA.......................... deleteImagesByFolder()_SELECT_ALL_LOCK");
        	try {
        		Log.i("WallpaperDbAdapter", "deleteImagedByFolder folderPathId=" + folderPathId);
        		openDatabase();

        		int count = database.delete("wallpaper_images", "_folder_id=?" , new String[] { String.valueOf( folderPathId ) });
        		if (count > 0)
        			result = true;
        		Log.d("WallpaperDbAdapter", "===============================RESULT OF DELBYFOLDER = " + result + "=============================================");
        		
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		closeDatabase();

        	}
        	if (result) {
        		Log.d("WallpaperDbAdapter", "26032012 DATA  WallpaperDbAdapter.setItemDataListChanged(true) " + SystemClock.uptimeMillis() );
        		setItemDataListChanged(true);
        	}
        }
        // Reset only after the lock is released, so a select for this folder that takes the lock
        // before the reset adds nothing.
        selectingFolderId = -1;
        return result;
    }
    
   
    
    /* this is where things get hot !!! */

	public boolean selectImagesByFolder(String[] oldPathsFound,
			long folderPathId) {
		boolean result = false;
		// A null array returns false without taking the lock; an empty array returns true.
		if (oldPathsFound != null){
		try {
			synchronized (selectAllLock) {
				Log.d("WallpaperDbAdapter", "26032012 DATA selectImagesByFolder()_SELECT_ALL_LOCK");
			result = true;
			for (String s : oldPathsFound) {
				// stop when this folder is being deleted
				if (selectingFolderId > -1 && folderPathId == selectingFolderId) {
					result = false;
					break;
				}else{
					// Each path is stored as both filename and filepath and marked selected, and
					// existing paths are updated, not duplicated; addImageItem swallows its own
					// errors, so a failed row does not change the result.
					addImageItem(s, s, folderPathId, true);
				}
			}
			}
			Log.d("WallpaperDbAdapter", "===============================RESULT OF SELECT BYFOLDER = " + result + "=============================================");
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return result;
	}
    
    public boolean deleteAllImages() {
    	
        boolean result = false;
        try {
        	Log.d("WallpaperDbAdapter", "deleteAllImages open");
            openDatabase();

            // A null where clause removes every image row; folder rows stay.
            int count = database.delete("wallpaper_images", null, null);
        	if (count > 0)
            	result = true;        	
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	
        	Log.d("WallpaperDbAdapter", "deleteAllImages close!");
            closeDatabase();
            
        }
        if (result) {
        	Log.d("WallpaperDbAdapter", "26032012 DATA  WallpaperDbAdapter.setItemDataListChanged(true) " + SystemClock.uptimeMillis() );
        	setItemDataListChanged(true);
        }
    	return result;
    }

    /**
     * Open the wallpaper database. If it cannot be opened, try to create a new
     * instance of the database.
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     */
    public WallpaperDbAdapter openDatabase() {
        // A new helper is made on each call, and getWritableDatabase creates or upgrades the file
        // through DbHelper as needed; each call is paired with closeDatabase.
        dbHelper = new DbHelper(this.context);
        database = dbHelper.getWritableDatabase();
        return this;
    }
    
    
    public synchronized AbstractMap<String,ItemData> getSelectedItemDataList() {
        // Every image row is returned, selected or not, keyed by file path, so rows sharing a path
        // collapse to the last one read.
        AbstractMap<String,ItemData> list = new HashMap<String,ItemData>();
        Cursor cursor = null;
        try {
        	Log.d("WallpaperDbAdapter", "getSelectedItemDataList open");
            openDatabase();

            cursor = database.query("wallpaper_images", new String[] {"_image_id", "item_filename", "item_filepath", "_folder_id", "item_selected"},
                null, null, null, null, null);
            
            int numItems = cursor.getCount();
            if (numItems == 0) {
            	// Returning here still runs the finally block, which closes the cursor and the
            	// database.
            	return list;
            }
            
            long[] imageIdArray = new long[numItems];
            String[] itemNameArray = new String[numItems];
            String[] itemFilepathArray = new String[numItems];
            long[] itemFolderIdArray = new long[numItems];
 
            int index = 0;
            while (cursor.moveToNext()) {            	
            	imageIdArray[index] = cursor.getLong(0);
            	itemNameArray[index] = cursor.getString(1);
            	itemFilepathArray[index] = cursor.getString(2);
            	itemFolderIdArray[index] = cursor.getLong(3);
            	boolean result = false;
            	// item_selected holds 1 for a stored true; any other value reads as false.
            	if (1 == cursor.getInt(4)) {
            		result = true;
            	} else {
            		result = false;
            	}
            	// Only the path, folder id and selected flag reach ItemData; the id and name
            	// arrays are filled but not returned.
            	ItemData imageData = new ItemData(itemFilepathArray[index], itemFolderIdArray[index], result);
            	list.put(imageData.getFilePath(),imageData);
            	index+=1;
            }
           
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // On error the map holds whatever rows were read before the failure.
            return list;
        } finally {
        	Log.d("WallpaperDbAdapter", "getSelectedItemDataList close");
            if (cursor != null)
            	cursor.close();
            closeDatabase();
        }
    }
    
    
    public synchronized AbstractMap<String,ItemData> getItemDataListByFolder(long folderId) {
        AbstractMap<String,ItemData> list = new HashMap<String,ItemData>();
        Cursor cursor = null;
        try {
        	// folderId is a long, so concatenating it into the clause gives a plain numeric
        	// comparison.
        	String whereClause = "_folder_id = " + String.valueOf(folderId);
        	Log.d("WallpaperDbAdapter", "getSelectedItemDataList open whereClause = " + whereClause);
            openDatabase();

            cursor = database.query("wallpaper_images", new String[] {"_image_id", "item_filename", "item_filepath", "_folder_id", "item_selected"},
                whereClause, null, null, null, null);
            
            int numItems = cursor.getCount();
            if (numItems == 0) {
            	return list;
            }
            
            long[] imageIdArray = new long[numItems];
            String[] itemNameArray = new String[numItems];
            String[] itemFilepathArray = new String[numItems];
            long[] itemFolderIdArray = new long[numItems];
 
            int index = 0;
            while (cursor.moveToNext()) {            	
            	imageIdArray[index] = cursor.getLong(0);
            	itemNameArray[index] = cursor.getString(1);
            	itemFilepathArray[index] = cursor.getString(2);
            	itemFolderIdArray[index] = cursor.getLong(3);
            	boolean result = false;
            	if (1 == cursor.getInt(4)) {
            		result = true;
            	} else {
            		result = false;
            	}
            	// Same row-to-ItemData mapping as getSelectedItemDataList, limited to one folder
            	// and keyed by path.
            	ItemData imageData = new ItemData(itemFilepathArray[index], itemFolderIdArray[index], result);
            	list.put(imageData.getFilePath(),imageData);
            	index+=1;
            }
           
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        } finally {
        	Log.d("WallpaperDbAdapter", "getSelectedItemDataList close");
            if (cursor != null)
            	cursor.close();
            closeDatabase();
        }
    }
        
    public void closeDatabase() {
    	try {
    		// Closes the database only when it is open, then the helper, and nulls both so a
    		// repeated call does nothing; with no helper the database field is left alone.
    		if (dbHelper != null) {
    			if (database != null) {
    				if (database.isOpen()) {
    					database.close();
    					database = null;
    				}
    			}
    			dbHelper.close();
    			dbHelper = null;
    		}
    	} catch (NullPointerException e){
    		e.printStackTrace();
    	}
    }

  
}
