/*
 * Wraps selectAllWallItems as a Runnable; PopulateItemsThread posts it to the main handler.
 */
package com.obvoTro.wallpaperApp.pro;

class SelectAllTask implements Runnable
{
    final WallpaperImageAdapter mAdapter;

    SelectAllTask( WallpaperImageAdapter adapter )
    {
        mAdapter = adapter;
    }

    @Override
    public void run()
    {
        mAdapter.selectAllWallItems();

    }
}
