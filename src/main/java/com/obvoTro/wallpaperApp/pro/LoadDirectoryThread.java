/*
 * Resets the current folder on a worker thread: it empties the in-memory item map under the
 * adapter lock, posts the deselect task to the UI thread, then deletes the folder's image rows
 * from the database.
 */
package com.obvoTro.wallpaperApp.pro;

class LoadDirectoryThread extends Thread
{

    final WallpaperImageAdapter mAdapter;

    LoadDirectoryThread( WallpaperImageAdapter adapter)
    {
        this.mAdapter =adapter;

    }

    @Override
    public void run()
    {

        // The lock is the same one that getView and PopulateItemsThread hold when they touch
        // shared data.
        synchronized ( mAdapter.lock )
        {
            mAdapter.itemData.clear();
        }

        mAdapter.mainHandler.post( mAdapter.deselectAllTask );

        mAdapter.dbAdapter.getImageId( mAdapter.activity.getCurrentDirPath());

        mAdapter.mDirectoryId =
                mAdapter.dbAdapter.getFolderId( mAdapter.activity.getCurrentDirPath() );
        mAdapter.dbAdapter.deleteImagesByFolder( mAdapter.mDirectoryId );

    }
}
