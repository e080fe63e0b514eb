/*
 * Worker thread that deletes every stored image row and then asks the adapter to reload its item
 * data.
 */
package com.obvoTro.wallpaperApp.pro;

import android.util.Log;

class PrepareDataThread extends Thread
{

    final WallpaperAdapter mAdapter;

    PrepareDataThread( WallpaperAdapter adapter )
    {
        this.mAdapter = adapter;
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
        Log.d( WallpaperAdapter.TAG, "WORKING THREAD" );
        // All image rows are deleted before loadItemData runs, so the reload starts from an empty
        // image table.
        mAdapter.dbAdapter.deleteAllImages();

        mAdapter.loadItemData();

        super.run();
    }
}
