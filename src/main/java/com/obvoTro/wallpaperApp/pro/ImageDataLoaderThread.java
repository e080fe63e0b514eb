/*
 * Thread that makes sure the wallpaper service has a list of selected items. It keeps the cached
 * list unless it is missing, empty, or flagged as changed in WallpaperDbAdapter, and in those
 * cases it reloads the list from the database and clears the flag.
 */
package com.obvoTro.wallpaperApp.pro;

import android.util.Log;

class ImageDataLoaderThread extends Thread
{

    final MyWallpaperService service;

    ImageDataLoaderThread( MyWallpaperService service)
    {
        this.service =service;

    }

    @Override
    public void run()
    {
        try
        {
            sleep( 0 );
        }
        catch ( Exception e )
        {
        }
        Log.i(  MyWallpaperService.TAG, "WORKING THREAD getting image data" );
        if ( service.itemCache != null &&
                !WallpaperDbAdapter.isItemDataListChanged()
                && !service.itemCache.isEmpty()
                && service.itemCache.size() >= 1 )
        {

            Log.d(  MyWallpaperService.TAG, "26032012 DATA  old list " );

        }
        else
        {
            Log.d(  MyWallpaperService.TAG, "26032012 DATA  new list mDbAdapter="
                    + service.dbAdapter );
            // Without a database adapter the cache stays as it is and the changed flag stays set,
            // so the next run tries the reload again.
            if ( service.dbAdapter != null )
            {

                service.itemCache = service.dbAdapter.getSelectedItemDataList();

                // The flag is cleared only after a successful reload, so later runs reuse this
                // list until the database marks it changed again.
                WallpaperDbAdapter.setItemDataListChanged(false );
            }

        }

        super.run();
    }
}
