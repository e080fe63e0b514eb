/*
 * File filter that accepts image files by their lowercase name suffix, and also accepts any
 * directory, so a folder browser can walk into subfolders.
 */
package com.obvoTro.wallpaperApp.pro;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public class ImageAndFolderFilter implements FileFilter
{
    private static final String[] imageExtensions =
            { "png", "jpg", "gif", "jpeg" };

    /*
     * (non-Javadoc)
     *
     * @see java.io.FileFilter#accept(java.io.File)
     */
    @Override
    public boolean accept( File file )
    {
        boolean isFile = true;
        Log.d( "ImageAndFolderFilter", "  28012013 ImageAndFolderFilter accept()   " + file.getAbsolutePath() );
        assert file != null;
        String tName = file.getName().toLowerCase();
        // Images are accepted by suffix before the directory check, so a directory whose name ends
        // with an image suffix passes as well.
        for ( String extension : imageExtensions )
            if ( tName.endsWith( extension.toLowerCase() ) ) return isFile;

        // A file that is neither an image nor a directory is rejected.
        if ( !file.isDirectory() )
            isFile = false;

        return isFile;
    }
}
