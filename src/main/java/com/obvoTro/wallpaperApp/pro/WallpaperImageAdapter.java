/*
 * Grid adapter that shows image thumbnails for a folder or for the virtual gallery folder, dimming
 * unselected items. Loading runs on worker threads started here: ProcessAdapterThread from
 * onFilesUpdated, plus LoadDirectoryThread, PopulateItemsThread and SelectGalleryThread. These
 * fill fileNames, itemData and mediaIdMap and post Runnables back through mainHandler, and
 * finishDisplay then copies fileNames into displayDirs and notifies the grid. LoadDirectoryThread
 * and PopulateItemsThread change itemData while holding lock, and getView holds the same lock
 * while it fetches a thumbnail.
 */
package com.obvoTro.wallpaperApp.pro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.MyWallpaperApp;

import java.util.ArrayList;

/**
 * Adapts from filesystem to previews for use in a GridView.
 */
public class WallpaperImageAdapter extends WallpaperFolderAdapter
{

    /**
     * Parcelable URIs from an ACTION_SEND_MULTIPLE launch intent; ProcessAdapterThread fills the
     * list and onDisplayed clears it.
     */
    protected ArrayList<Parcelable> streamUris = null;

    /**
     * LoadDirectoryThread posts this after emptying itemData, and PopulateItemsThread posts
     * selectAllTask; clearRunnables sets both to null.
     */
    public Runnable deselectAllTask = new DeselectAllTask(this);

    public Runnable selectAllTask = new SelectAllTask(this);;

    /**
     * Static, so it is shared by all instances; each ProcessAdapterThread run overwrites it with
     * the launch intent's extras, which may be null.
     */
    protected static Bundle sharedExtras = new Bundle();

    /**
     * Database id of the folder being shown, written by the worker threads after they look up or
     * create the folder row.
     */
    protected long mDirectoryId;

    /**
     * The context must be a MyWallpaperApp, otherwise the cast throws ClassCastException.
     */
    public WallpaperImageAdapter( Context context, int viewType, Intent i )
    {


        super( (MyWallpaperApp) context, viewType, i );

        this.activity = (MyWallpaperApp)context;

        Log.d( "WallpaperImageAdapter", "28012013 pre set mViewType= " + viewType );
        Log.d( "WallpaperImageAdapter", "13032012 post set mViewType= " + viewType );
    }


    /**
     * The progress indicator is hidden only if ProcessAdapterThread has set dataLoaded since the
     * last call; the flag is then cleared, so a later call leaves the indicator as it is.
     */
    @Override
    public synchronized void  finishDisplay()
    {

        Log.i( "WallpaperImageAdapter", "displayWall ()" );
        if ( dataLoaded )
        {
            activity.setSupportProgressBarIndeterminateVisibility( false );

        }
        dataLoaded = false;
        // displayDirs takes the same array reference as fileNames, and because getCount and
        // getView read only displayDirs, a new file list appears only after this assignment.
        displayDirs = fileNames;
        notifyDataSetChanged();

    }

    /**
     * Runs LoadDirectoryThread, which empties itemData, posts deselectAllTask and deletes the
     * current folder's image rows from the database.
     */
    public void reloadDirectory()
    {
        Thread t = new LoadDirectoryThread(this);
        t.start();

    }

    /**
     * Runs PopulateItemsThread, which marks every name in fileNames as selected in memory and in
     * the database, then posts selectAllTask.
     */
    public void populateItems()
    {
        Thread t = new PopulateItemsThread(this);
        t.start();
    }

    /**
     * Called at the end of ProcessAdapterThread's gallery branch, once fileNames holds the gallery
     * paths to store.
     */
    public void selectGalleryImages()
    {
        Log.d( "WallpaperImageAdapter", "03022013 selectImagesFromGallert" );
        Thread t = new SelectGalleryThread ( this, "selectImagesFromGallery" );
        t.start();
    }


    /**
     * Shows the progress indicator and starts ProcessAdapterThread; finishDisplay turns the
     * indicator off once that thread has set dataLoaded.
     */
    @Override
    public void onFilesUpdated()
    {

        activity.setSupportProgressBarIndeterminateVisibility( true );
        {
            Log.d( "WallpaperImageAdapter", "13032012 pre thread mViewType= " + viewType );
            Thread t = new ProcessAdapterThread( this, "processAdapter" );
            t.start();

        }

    }


    /**
     * Turns the indicator on, then calls finishDisplay, which turns it off again only when
     * dataLoaded is set.
     */
    @Override
    public void startDisplay()
    {
        Log.i( "WallpaperImageAdapter", "displayWallItems" );

        activity.setSupportProgressBarIndeterminateVisibility( true );

        finishDisplay();

    }


    /**
     * Builds one grid cell for displayDirs[position]. The thumbnail is fully opaque (255) when
     * that path's ItemData is selected, and alpha 50 when it is unselected or has no ItemData. It
     * shows the MediaStore thumbnail found through mediaIdMap, or the launcher icon when there is
     * none.
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        Log.i( "WallpaperImageAdapter", "getView   " );
        String fileName = "";

        // An out-of-range position or a null displayDirs is caught and leaves fileName empty, so
        // the cell shows the dimmed launcher icon.
        try
        {

            fileName = displayDirs[position];

        }
        catch ( Exception e )
        {
            e.printStackTrace();

        }

        itemViews = null;

        ViewHolder holder;

        // A recycled view already carries its ViewHolder as a tag. A new view is inflated, wired
        // to this adapter's click and long-click handlers, and given a square thumbnail of
        // thumbnailSize on a dark gray background.
        if ( convertView != null )
        {
            itemView = (ViewGroup) convertView;

            holder = (ViewHolder)itemView.getTag();
        }
        else
        {

            itemView = (ViewGroup)inflater.inflate( R.layout.wall_item, null );
            itemView.setOnClickListener( this );
            itemView.setOnLongClickListener( this );

            holder = new ViewHolder();
            holder.title = getPreviewLabel(itemView);
            holder.thumbnail = getPreviewImage(itemView);

            android.view.ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();

            params.height = params.width = thumbnailSize;

            holder.thumbnail.setBackgroundColor( Color.DKGRAY );

            itemView.setTag( holder );
        }

        if ( holder.thumbnail != null && fileName != null
                && itemData.get( fileName ) != null )
        {

            if ( itemData.get( fileName ).isSelected() )
            {

                holder.thumbnail.setAlpha( 255 );
                itemData.get( fileName ).setSelected( true );
            }
            else
            {

                holder.thumbnail.setAlpha( 50 );
                itemData.get( fileName ).setSelected( false );
            }

        }
        else
        {
            holder.thumbnail.setAlpha( 50 );
        }
        // Held while the media id is looked up and the thumbnail is decoded, so the populate and
        // reload threads wait on the same lock until the cell's thumbnail is ready.
        synchronized ( lock )
        {

            String tMediaId = mediaIdMap.get( fileName );

            Bitmap preview = null;

            if ( tMediaId != null )
            {
                // The activity decides the size: MINI_KIND is the larger MediaStore thumbnail and
                // MICRO_KIND the small square one.
                if ( activity.useMiniThumbnails() )
                {

                    // The id string stored by ProcessAdapterThread is parsed here, so an id that
                    // is not numeric throws NumberFormatException.
                    preview = Thumbnails.getThumbnail( activity.getContentResolver(),
                            Long.valueOf(tMediaId),
                            Thumbnails.MINI_KIND, null );
                }
                else
                {
                    preview = Thumbnails.getThumbnail( activity.getContentResolver(),
                            Long.valueOf( tMediaId ),
                            Thumbnails.MICRO_KIND, null );

                }

            } else Log.d( "WallpaperImageAdapter", "16072012 mMediaStoreList.get(" + fileName +
                    ")!=NULL" + " mediaId=" + tMediaId );

            if ( preview != null )
            {

                holder.thumbnail.setImageBitmap( preview );
            }
            else
            {
                Log.d("WallpaperImageAdapter","29012012 error no thumbnail" + "   for file "
                        + fileName );
                holder.thumbnail.setImageResource( R.drawable.ic_launcher_slwp);
            }

        }

        // The view id holds the position and the title's tag holds the file path, so code that has
        // only the view can recover both.
        itemView.setId( position );
        holder.title.setTag( fileName );

        return itemView;

    }

    /**
     * Returns zero until finishDisplay has set displayDirs.
     */
    @Override
    public int getCount()
    {

        if ( displayDirs == null )
        {
            return 0;
        }
        else
        {
            return displayDirs.length;
        }
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {

        Log.i( "WallpaperImageAdapter", "getItemId  =  " + position );

        return position;
    }

    /**
     * Runs on the main thread through deselectAllTask. It dims each cached item view to alpha 50,
     * then calls finishDisplay and hides the progress indicator whatever dataLoaded holds.
     */
    public void deselectAllWallItems()
    {
        Log.i( "WallpaperImageAdapter", "deselectAllWallItems()" );
        if ( itemViews != null )
            if ( itemViews.length > 0 )
            {
                for ( ViewGroup itemView : itemViews )
                {
                    previewView = getPreviewImage(itemView);
                    previewView.setAlpha( 50 );
                }
            }

        finishDisplay();
        activity.setSupportProgressBarIndeterminateVisibility( false );
    }


    /**
     * Mirror of deselectAllWallItems that restores full opacity; it is reached through
     * selectAllTask after PopulateItemsThread has marked every item selected.
     */
    public void selectAllWallItems()
    {
        Log.i( "WallpaperImageAdapter", "selectAllWallItems()" );
        if ( itemViews != null )
            if ( itemViews.length > 0 )
            {
                for ( ViewGroup itemView : itemViews )
                {
                    previewView = getPreviewImage(itemView);
                    previewView.setAlpha( 255 );
                }
            }
        finishDisplay();
        activity.setSupportProgressBarIndeterminateVisibility( false );
    }


    /**
     * Drops the posted task objects, refreshRunnable included, before the superclass clears its
     * own.
     */
    @Override
    public void clearRunnables()
    {

        deselectAllTask = null;
        refreshRunnable = null;
        selectAllTask = null;
        super.clearRunnables();
    }

    /**
     * Drops the last cell that getView built or reused before the superclass releases its views.
     */
    @Override
    public void releaseViews()
    {
        itemView = null;
        super.releaseViews();
    }

    /**
     * Drops the shared-stream URIs and the path-to-media-id map once the grid has been shown.
     */
    @Override
    public void onDisplayed()
    {
        streamUris = null;
        mediaIdMap = null;
     super.onDisplayed();
    }

    /**
     * Opens the activity's action mode for any long-pressed cell; returning true consumes the
     * event, so no click is delivered afterwards.
     */
    @Override
    public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id )
    {

        activity.startActionMode( activity.createActionModeCallback() );

        return true;
    }



}
