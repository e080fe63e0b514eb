/*
 * Runnable that triggers the adapter's startDisplay when a handler runs it.
 */
package com.obvoTro.wallpaperApp.pro;

class DisplayWallItemsTask implements Runnable
{
    final WallpaperAdapter mAdapter;

    DisplayWallItemsTask( WallpaperAdapter adapter )
    {
        mAdapter = adapter;
    }

    @Override
    public void run()
    {

        mAdapter.startDisplay();
    }
}
