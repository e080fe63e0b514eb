/*
 * Background loader that fills a WallpaperImageAdapter's file list, item data and path-to-media-id
 * map from the database and the MediaStore, then posts the adapter's refreshRunnable to the main
 * handler. viewType 1 lists the activity's current directory on disk and looks up every image
 * under that path. viewType 2 builds a virtual gallery folder from images stored for it earlier
 * and from images handed over by an ACTION_SEND or ACTION_SEND_MULTIPLE launch intent, then starts
 * SelectGalleryThread to record them. The thread writes the adapter's fields directly, and it
 * replaces itemData without taking the adapter's lock.
 */
package com.obvoTro.wallpaperApp.pro;

import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;

class ProcessAdapterThread extends Thread
{

    /**
     * Adapter whose activity, database adapter, cursor, file arrays and maps this thread reads and
     * overwrites.
     */
    final WallpaperImageAdapter mAdapter;

    /**
     * The name is passed to Thread so the worker can be told apart from other threads, for example
     * "processAdapter" from onFilesUpdated.
     */
    ProcessAdapterThread( WallpaperImageAdapter adapter, String name )
    {
        super( name );
        this.mAdapter = adapter;

    }

    @Override
    public void run()
    {

        try
        {

            // Installs an image-only filter on the activity before the directory listing below is
            // built.
            mAdapter.activity.setFileFilter( new ImageFileFilter() );
            // viewType 1 shows a real directory: disk listing, stored item data for that folder,
            // and MediaStore ids for its images.
            if ( mAdapter.viewType == 1 )
            {

                mAdapter.setFileArray( mAdapter.activity.filterFiles( new File( mAdapter.activity
                        .getCurrentDirPath() ) ) );

                {

                    mAdapter.splitFileList( mAdapter.getFileArray() );

                    // itemData is replaced with the database rows for the current folder; the
                    // folder id is looked up by the directory path on each call.
                    mAdapter.itemData = mAdapter.dbAdapter
                            .getItemDataListByFolder( mAdapter.dbAdapter.getFolderId( mAdapter.activity
                                    .getCurrentDirPath() ) );

                    String tCurrentDirString = mAdapter.activity.getCurrentDirPath();

                    Log.i( "WallpaperImageAdapter",  " processAdapter(),  tCurrentDirString =" + tCurrentDirString );
                    // Only the row id and file path are needed, since they are all that goes into
                    // mediaIdMap.
                    String[] projection =
                            { Media._ID, Media.DATA };
                    // LIKE with a trailing % matches by path prefix, so the current directory
                    // "/sdcard/Pictures" gives the argument "/sdcard/Pictures%", which matches
                    // every image stored under it, subfolders included.
                    String selection =
                            Media.DATA + " like ?";

                    String[] selectionArgs =
                            {
                                tCurrentDirString + "%"

                            };
                    // Rows come back newest-modified first; managedQuery ties the cursor to the
                    // activity's lifecycle, and the cursor is kept on the adapter.
                    mAdapter.cursor =
                            mAdapter.activity.managedQuery( Media.EXTERNAL_CONTENT_URI, projection,
                                    selection, selectionArgs,
                                    Images.Media.DATE_MODIFIED + " desc" );

                    Log.i( "WallpaperImageAdapter", "processAdapter mediaStoreCursor count=" + mAdapter.cursor.getCount() );
                    // Each row maps a file path to its MediaStore id as a string; getView later
                    // parses that id to fetch the thumbnail.
                    while ( mAdapter.cursor.moveToNext() )
                    {

                        mAdapter.mediaIdMap.put( mAdapter.cursor
                                .getString( mAdapter.cursor
                                        .getColumnIndex( MediaStore.Images.Media.DATA ) ), mAdapter.cursor
                                .getString( mAdapter.cursor
                                        .getColumnIndex( MediaStore.Images.Media._ID ) ) );

                    }

                    // Static flag that lets the next finishDisplay call hide the progress
                    // indicator; finishDisplay clears it again.
                    WallpaperImageAdapter.dataLoaded = true;
                }
            }
            else if ( mAdapter.viewType == 2 )
            {

                // The fixed virtual path becomes the current directory, and it serves as the
                // database folder key here and in SelectGalleryThread.
                mAdapter.activity.setCurrentDir( new File( "/Selected/gallery/images" ) );
                Log.d( "WallpaperImageAdapter", "28022013 DATA  mContext.getCurrentDirPath= "
                        + mAdapter.activity.getCurrentDirPath() + " " + SystemClock.uptimeMillis() );
                // fileNames stays null unless one of the queries below fills it.
                mAdapter.fileNames = null;

                // A negative folder id means the folder has no row yet, so one is created before
                // its items are read.
                if ( mAdapter.dbAdapter.getFolderId( mAdapter.activity
                        .getCurrentDirPath() ) < 0 )
                    mAdapter.dbAdapter.addFolder(  mAdapter.activity
                            .getCurrentDirPath(), null );

                // The folder id is looked up again because the row may have just been created
                // above.
                mAdapter.itemData = mAdapter.dbAdapter.getItemDataListByFolder( mAdapter.dbAdapter
                        .getFolderId( mAdapter.activity.getCurrentDirPath() ) );

                Log.d( "WallpaperImageAdapter", "28022013 gallery send  mItemData = " + mAdapter.itemData.size() );

                // These two flags decide below whether rows from a send intent replace fileNames
                // or are appended after the stored gallery images.
                boolean isExistingGalleryImages = false;
                boolean isSentImages = false;
                String[] args;
                String[] projection =
                        { Media._ID, Media.DATA, Media.DISPLAY_NAME, Media.TITLE };
                // Builds a "( ? , ? )" placeholder list for an IN clause, one "?" per argument.
                StringBuilder selection = new StringBuilder( "(" );
                String selectionStatement = "";

                if ( mAdapter.itemData != null && mAdapter.itemData.size() > 0 )
                {
                    isExistingGalleryImages = true;
                    Log.d( "WallpaperImageAdapter", "28022013 isExistingGalleryImages = " + isExistingGalleryImages );

                    // Placeholders and args are built in the same pass over the map's values, so
                    // args[i] always lines up with the i-th "?".
                    Iterator<ItemData> iterator = mAdapter.itemData.values().iterator();

                    int i = 0;
                    ItemData tItemData;
                    args = new String[mAdapter.itemData.size()];

                    while ( iterator.hasNext() )
                    {

                        tItemData = iterator.next();

                        // Trace for two items: "(" then " ? ", then " , " because another item
                        // follows, then " ? ", and " )" is appended after the loop, giving "( ?  ,
                        // ?  )".
                        selection.append( " ? " );
                        if ( iterator.hasNext() ) selection.append( " , " );

                        args[i] = tItemData.getFilePath();
                        i = i + 1;

                    }

                    selection.append( " )" );

                    // With two stored items this yields "_data in ( ?  ,  ?  )", with the two file
                    // paths as arguments.
                    selectionStatement = Media.DATA + " in " + selection;

                    // Stored paths that the MediaStore no longer knows return no row, so fileCount
                    // can be smaller than itemData's size.
                    mAdapter.cursor =
                            mAdapter.activity.managedQuery( Media.EXTERNAL_CONTENT_URI, projection,
                                    selectionStatement, args, Images.Media.DATE_MODIFIED + " DESC" );

                    mAdapter.fileCount =
                            mAdapter.cursor.getCount();
                    // fileNames is sized to the row count and filled in cursor order, newest
                    // first.
                    mAdapter.fileNames = new String[mAdapter.cursor.getCount()];

                    int fileIndex = 0;
                    while ( mAdapter.cursor.moveToNext() )
                    {

                        mAdapter.mediaIdMap.put( mAdapter.cursor
                                .getString( mAdapter.cursor
                                        .getColumnIndex( MediaStore.Images.Media.DATA ) ), mAdapter.cursor
                                .getString( mAdapter.cursor
                                        .getColumnIndex( MediaStore.Images.Media._ID ) ) );

                        mAdapter.fileNames[fileIndex] =
                                mAdapter.cursor
                                        .getString( mAdapter.cursor
                                                .getColumnIndex( MediaStore.Images.Media.DATA ) );

                        fileIndex++;

                    }

                }

                // The launch intent decides whether images were shared into the gallery folder.
                String action = mAdapter.launchIntent.getAction();
                Bundle e = mAdapter.launchIntent.getExtras();
                Log.d( "WallpaperImageAdapter", "04022013 action extras =" + action + " e=" + e );
                // The extras are stored statically even when they are null, replacing whatever an
                // earlier run stored.
                WallpaperImageAdapter.sharedExtras = e;
                if ( action != null )
                {

                    // compareTo returning 0 is a plain string equality test on the action.
                    if ( action.compareTo( Intent.ACTION_SEND_MULTIPLE ) == 0 )
                    {

                        Uri uri = Media.EXTERNAL_CONTENT_URI;
                        if ( e != null )
                        {

                            // Each shared stream is a content URI whose last path segment is used
                            // as its MediaStore id below.
                            mAdapter.streamUris = mAdapter.launchIntent
                                    .getParcelableArrayListExtra( Intent.EXTRA_STREAM );

                            Iterator<Parcelable> itr = mAdapter.streamUris.iterator();

                            // One argument per shared URI, paired with the placeholders built in
                            // the same loop.
                            args = new String[mAdapter.streamUris.size()];
                            selection = new StringBuilder( "(" );
                            String tUriString;
                            int i = 0;
                            Log.d( "WallpaperImageAdapter",
                                    "07082012 gallery send get scheme = "
                                            + mAdapter.launchIntent.getScheme() );
                            while ( itr.hasNext() )
                            {
                                tUriString = itr.next().toString();

                                selection.append( " ? " );
                                if ( itr.hasNext() ) selection.append( " , " );

                                args[i] =
                                        tUriString
                                                .substring( tUriString.lastIndexOf( "/" ) + 1 );

                                i = i + 1;
                            }

                            selection.append( " )" );
                            selectionStatement = Media._ID + " in " + selection;

                            // No sort order is given, so rows arrive in the provider's default
                            // order.
                            mAdapter.cursor =
                                    mAdapter.activity.managedQuery(
                                            uri,
                                            projection,
                                            selectionStatement,
                                            args,
                                            null );

                            // Marks that the current cursor holds shared images that still have to
                            // be merged into fileNames.
                            isSentImages = true;
                        }

                    }
                    else if ( action.compareTo( Intent.ACTION_SEND ) == 0 )
                    {

                        Uri uri = e == null ? null : (Uri)e.get( Intent.EXTRA_STREAM );

                        if ( e != null )
                        {
                            // A single shared URI is reduced to its last path segment in the same
                            // way as in the multiple-send branch.
                            String tUriString = e.get( Intent.EXTRA_STREAM ).toString();

                            args = new String[1];
                            args[0] =
                                    tUriString
                                            .substring( tUriString.lastIndexOf( "/" ) + 1 );

                            // The argument holds no wildcard, so this LIKE matches only rows whose
                            // id text is the given segment.
                            selectionStatement = Media._ID + " like ?";

                            mAdapter.cursor =
                                    mAdapter.activity.managedQuery(
                                            Media.EXTERNAL_CONTENT_URI,
                                            projection,
                                            selectionStatement,
                                            args,
                                            null );

                            isSentImages = true;
                        }

                    }
                }

                // The cursor here is the send query's cursor when one ran, or else the cursor used
                // above for the stored gallery images.
                if ( mAdapter.cursor != null )
                {

                    Log.d( "WallpaperImageAdapter",
                            "28022013 gallery send get count picasa = count "
                                    + mAdapter.cursor.getCount() );
                    mAdapter.cursor.getColumnCount();

                    // Position in fileNames where rows from this cursor are written.
                    int index = 0;
                    // Merge example: with 3 stored images and 2 shared ones, index starts at 3,
                    // fileCount becomes 5, fileNames is copied into a length-5 array, and the
                    // shared paths land in slots 3 and 4.
                    if ( isExistingGalleryImages && isSentImages )
                    {

                        index += mAdapter.fileNames.length;
                        mAdapter.fileCount =
                                mAdapter.cursor.getCount() + mAdapter.fileNames.length;
                        mAdapter.fileNames = Arrays.copyOf( mAdapter.fileNames,
                                mAdapter.fileNames.length + mAdapter.cursor.getCount(),
                                String[].class );

                    }
                    else if ( isSentImages )
                    {
                        mAdapter.fileCount =
                                mAdapter.cursor.getCount();
                        mAdapter.fileNames = new String[mAdapter.cursor.getCount()];

                    }
                    // When no images were shared, the cursor is the stored-images cursor, which is
                    // already past its last row, so this loop adds nothing.
                    while ( mAdapter.cursor.moveToNext() )
                    {
                        mAdapter.cursor.getString( mAdapter.cursor
                                .getColumnIndex( MediaStore.Images.Media.DATA ) );
                        Log.d( "WallpaperImageAdapter",
                                "09082012 ACTION_SEND Images.Media._DATA = "
                                        + mAdapter.cursor.getString( mAdapter.cursor
                                                .getColumnIndex( MediaStore.Images.Media.DATA ) ) );

                        // Shared images also get their path-to-id entry so that getView can find
                        // their thumbnails.
                        mAdapter.mediaIdMap.put( mAdapter.cursor
                                .getString( mAdapter.cursor
                                        .getColumnIndex( MediaStore.Images.Media.DATA ) ), mAdapter.cursor
                                .getString( mAdapter.cursor
                                        .getColumnIndex( MediaStore.Images.Media._ID ) ) );

                        mAdapter.fileNames[index] =
                                mAdapter.cursor.getString( mAdapter.cursor
                                        .getColumnIndex( MediaStore.Images.Media.DATA ) );

                        index = index + 1;

                    }

                }
                else
                {
                    Log.d( "WallpaperImageAdapter", "09082012b gallery cursor = null " + mAdapter.cursor );
                }

                // SelectGalleryThread runs at the same time as the rest of this method and stores
                // the final fileNames under the gallery folder.
                mAdapter.selectGalleryImages();

            }
            if ( mAdapter.cursor != null )
                mAdapter.cursor.isClosed();

            // A blank intent replaces the launch intent, so a later run finds no action and does
            // not import the same shared images again.
            mAdapter.launchIntent = new Intent();
            // The refresh is posted to the main thread because the adapter's views may only be
            // touched there.
            mAdapter.mainHandler.post( mAdapter.refreshRunnable );
        }
        catch ( android.database.CursorIndexOutOfBoundsException e )
        {
            e.printStackTrace();
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            e.printStackTrace();
        }
        catch ( NullPointerException e )
        {
            e.printStackTrace();
        }

    }
}
