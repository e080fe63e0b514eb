/*
 * Runnable that calls the adapter's startDisplay, so the call can be posted to a handler.
 */
package com.obvoTro.wallpaperApp.pro;

class RefreshWallItemsTask implements Runnable
{
    final WallpaperAdapter mAdapter;

    RefreshWallItemsTask( WallpaperAdapter adapter )
    {
        mAdapter = adapter;
    }

    @Override
    public void run()
    {
        mAdapter.startDisplay();

    }
}
