/*
 * Marks every name in the adapter's fileNames as selected, first in memory and then in the
 * database. It creates the folder row if it is missing and stores the folder id on the adapter.
 */
package com.obvoTro.wallpaperApp.pro;

class PopulateItemsThread extends Thread
{

    final WallpaperImageAdapter mAdapter;

    PopulateItemsThread( WallpaperImageAdapter adapter )
    {
        this.mAdapter = adapter;

    }

    @Override
    public void run()
    {

        ItemData item;

        {
            // Each ItemData is keyed by its full path and created with selected set to true; the
            // lock keeps getView from reading while entries are added.
            synchronized ( mAdapter.lock )
            {
                for ( String fileName : mAdapter.fileNames )
                {
                    item = new ItemData(fileName, true);

                    mAdapter.itemData.put( fileName, item );

                }

            }

        }

        // The UI update is posted before the database work, so the grid brightens while the rows
        // are still being written.
        mAdapter.mainHandler.post( mAdapter.selectAllTask );

        // A negative id means the folder has no row yet.
        if ( mAdapter.dbAdapter.getFolderId( mAdapter.activity.getCurrentDirPath() ) < 0 )
            mAdapter.dbAdapter.addFolder( mAdapter.activity.getCurrentDirPath(), null );

        mAdapter.mDirectoryId =
                mAdapter.dbAdapter.getFolderId( mAdapter.activity.getCurrentDirPath() );

        mAdapter.dbAdapter.selectImagesByFolder(
                mAdapter.fileNames, mAdapter.mDirectoryId );


    }
}
