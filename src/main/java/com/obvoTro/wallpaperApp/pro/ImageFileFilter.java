/*
 * File filter that accepts only files whose lowercase name ends with png, jpg, gif or jpeg;
 * directories are accepted only if their names match too.
 */
package com.obvoTro.wallpaperApp.pro;

import java.io.File;
import java.io.FileFilter;

public class ImageFileFilter implements FileFilter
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
        boolean isFile = false;

        assert file != null;

        String tName = file.getName().toLowerCase();
        // The loop stops at the first matching suffix, and a name with no match leaves the result
        // false.
        for ( String extension : imageExtensions )

            if ( tName.endsWith( extension.toLowerCase() ) )
            {
                isFile = true;
                break;
            }

        return isFile;
    }
}
