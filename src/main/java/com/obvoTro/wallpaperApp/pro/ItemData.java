/*
 * One image entry: its full path, its parent directory, a selected flag, and a modified time. Both
 * initialisers derive dirPath from the text before the last "/".
 */
package com.obvoTro.wallpaperApp.pro;

import android.util.Log;

import java.io.File;

public class ItemData
{
    public ItemData()
    {
    }

    public ItemData( String filePath, long modifiedDate, boolean selected )
    {
        init( filePath, modifiedDate, selected );
    }

    /**
     * This form leaves modifiedDate at 0.
     */
    public ItemData( String filePath, boolean selected )
    {
        init( filePath, selected );
    }

    private void init( String filePath, long modifiedDate, boolean selected )
    {

        // For "/sdcard/pics/a.jpg" this gives "/sdcard/pics"; the path must contain "/", or
        // substring(0, -1) throws.
        dirPath = filePath.substring( 0, filePath.lastIndexOf( "/" ) );
        Log.d( logTag, "mDirPath = " + dirPath );
        this.filePath = filePath;

        this.selected = selected;
        this.modifiedDate = modifiedDate;

    }

    private void init(String filePath, boolean selected)
    {

        dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
        Log.d( logTag, "mDirPath = " + dirPath );
        this.filePath = filePath;
        this.selected = selected;

    }

    public String getFilePath()
    {
        return filePath;
    }

    /**
     * Returns the name without its directory or extension and caches it after the first success.
     */
    public String getFileName()
    {

        Log.d( logTag, " mFilePath = " + filePath + " " );
        String tReturn = "";
        try
        {
            if ( fileName == null )
            {
                Log.d( logTag, "getmFileName(),  mFilePath=" + filePath );
                int tIndexStart = filePath.lastIndexOf( "/" );
                int tIndexEnd = filePath.lastIndexOf( "." );
                // For "/sdcard/pics/a.jpg" this gives "a". A path with no "." or with its last dot
                // before the last slash throws IndexOutOfBoundsException, so the method returns ""
                // and leaves the cache empty.
                fileName = filePath.substring( tIndexStart + 1, tIndexEnd );
            }
            tReturn = fileName;
        }
        catch ( IndexOutOfBoundsException iobe )
        {

        }

        return tReturn;

    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected( boolean selected )
    {
        this.selected = selected;
    }

    public File getFile()
    {
        // When no File is held, a new File is built from filePath on every call.
        return file == null ? new File(filePath) : file;
    }

    private String fileName;

    private String filePath;

    private String dirPath;

    private boolean selected = false;

    private long modifiedDate;

    private static String logTag = "ItemData";

    private File file;

}
