/*
 * Wraps deselectAllWallItems as a Runnable so worker threads can post it to the main handler.
 */
package com.obvoTro.wallpaperApp.pro;

class DeselectAllTask implements Runnable
{
    final WallpaperImageAdapter mAdapter;

    DeselectAllTask( WallpaperImageAdapter adapter )
    {
        mAdapter = adapter;
    }

    @Override
    public void run()
    {


        mAdapter.deselectAllWallItems();

    }
}
