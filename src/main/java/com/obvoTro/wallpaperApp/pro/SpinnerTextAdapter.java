/*
 * Spinner adapter that shows a string array as text rows and falls back to one blank row when the
 * array is null or empty.
 */
package com.obvoTro.wallpaperApp.pro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.MyWallpaperApp;

public class SpinnerTextAdapter extends BaseAdapter implements SpinnerAdapter
{

    protected String[] items;

    protected MyWallpaperApp activity;

    protected LayoutInflater inflater;

    public SpinnerTextAdapter()
    {

    }


    public SpinnerTextAdapter( Context context  )
    {
        // The context must be a MyWallpaperApp, because it is cast here and later used to get the
        // layout inflater.
        activity = (MyWallpaperApp)context;
    }

    @Override
    public int getCount()
    {
        // Returns at least 1 so the spinner always has a row; with no items that row shows the
        // blank default text.
        int tSize;
        if ( items == null || items.length <= 0 )
            tSize = 1;
        else
            tSize = items.length;
        return tSize;
    }

    /**
     * Returns the position rather than the string, so callers read items themselves.
     */
    @Override
    public Object getItem( int position )
    {

        return position;
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    /**
     * A new TextView is inflated on every call and convertView is not reused; the inflater is
     * fetched lazily on first use.
     */
    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        if ( inflater == null )

            inflater = (LayoutInflater)activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        String[] defaultItems =
                {
                    ""
                };
        TextView view = (TextView)inflater.inflate( R.layout.navigation_text, null );
        view.setTextSize( 18 );
        // The bounds check covers the single placeholder row that getCount reports when items is
        // empty.
        if ( items != null && items.length > 0 && position < items.length )
        {
            view.setText( items[position] );
        }
        else
        {
            view.setText( defaultItems[0] );
        }
        return view;
    }

    public void setItems( String[] items )
    {
        this.items = items;
    }
}
