/*
 * Runs once per start on its own thread, reading selectedTag and itemData from the adapter and
 * writing through its dbAdapter. The main handler receives the outcome in arg1 and arg2.
 */
package com.obvoTro.wallpaperApp.pro;

import android.os.Message;
import android.util.Log;

// Toggles the selection of the selected item, stores it in the db and
// sends the resulting alpha and color to the main handler
class SelectionThread extends Thread {
    private static final String TAG = "WallpaperFolderAdapter";

    final WallpaperFolderAdapter adapter;

    public void run()
    {
        int color = 0;
        try
        {
            Thread.sleep(0L);
        }
        catch(Exception exception) { }
        Log.d(TAG, "WORKING THREAD update image selection");
        // alpha starts at 0x32 and color at 0, which are the values sent for a deselected item.
        int alpha = 0x32 ;
        Log.d(TAG, " mWallItemText (i.e. s)=" + adapter.selectedTag + " selectedView=" + String.valueOf(adapter.selectedView) + " mItemData.size" + adapter.itemData.size());
        // the tag name, i.e. the file path, is the key of the wallpaper items
        String fullFilePath = adapter.selectedTag;
        ItemData imageItemData = adapter.itemData.get(fullFilePath);
        if(imageItemData != null){
        	// Deselecting removes the entry from itemData and deletes its database row, so a later
        	// toggle of the same path goes through the not-found branch below.
        	if(imageItemData.isSelected()){
        		alpha = 0x32 ;
                imageItemData.setSelected(false);
                adapter.itemData.remove(fullFilePath);
                adapter.dbAdapter.deleteImageItemByFilePath(imageItemData.getFilePath());
        	}
        	else
        	{
                imageItemData.setSelected(true);
                // The current directory's folder row is added before its id is read, so
                // addImageItem gets that folder's id.
                adapter.dbAdapter.addFolder(adapter.activity.getCurrentDirPath(), null);
                long folderId  = adapter.dbAdapter.getFolderId(adapter.activity.getCurrentDirPath()) ;
                adapter.dbAdapter.addImageItem(imageItemData.getFileName(), imageItemData.getFilePath(), folderId, imageItemData.isSelected());
        		alpha = 0xff ;
        		color =  0xff00ff00 ;
        	}
        }
        else{
        	 // An unknown path is created already selected and stored under its full path,
        	 // matching the key used by the lookup above.
        	 imageItemData = new  ItemData(fullFilePath,true);
             adapter.itemData.put(fullFilePath,imageItemData);
            adapter.dbAdapter.addFolder(adapter.activity.getCurrentDirPath(), null);
            long folderId  = adapter.dbAdapter.getFolderId(adapter.activity.getCurrentDirPath()) ;
            adapter.dbAdapter.addImageItem(imageItemData.getFileName(), imageItemData.getFilePath(), folderId, imageItemData.isSelected());
        	alpha = 0xff ;
    		color =  0xff00ff00 ;
        }
        // Message.obtain takes a pooled message; arg1 carries alpha and arg2 carries color, and no
        // what code is set.
        Message msg = Message.obtain() ;
        msg.arg1 = alpha;
        msg.arg2 = color;
        adapter.mainHandler.sendMessage(msg);
       
        // The thread was built without a Runnable, so Thread.run here does nothing.
        super.run();
    }

    SelectionThread(WallpaperFolderAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }
}
