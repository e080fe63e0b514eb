/*
 * Records the gallery selection in the database on a worker thread, then reloads that folder's
 * item data.
 */
package com.obvoTro.wallpaperApp.pro;

class SelectGalleryThread extends Thread
{

    final WallpaperImageAdapter mAdapter;

    SelectGalleryThread( WallpaperImageAdapter adapter, String name )
    {
        super( name );
        this.mAdapter = adapter;

    }

    @Override
    public void run()
    {

        // Creates the virtual gallery folder row when getFolderId returns a negative value,
        // meaning the row does not exist yet.
        if ( mAdapter.dbAdapter.getFolderId( "/Selected/gallery/images" ) < 0 )
            mAdapter.dbAdapter.addFolder(  "/Selected/gallery/images", false );



        // Uses the activity's current directory, which ProcessAdapterThread has already set to the
        // same gallery path.
        mAdapter.mDirectoryId =
                mAdapter.dbAdapter.getFolderId( mAdapter.activity.getCurrentDirPath() );

        mAdapter.dbAdapter.selectImagesByFolder(
                mAdapter.fileNames, mAdapter.mDirectoryId );



        mAdapter.loadItemDataForFolder( mAdapter.mDirectoryId );
    }
}
