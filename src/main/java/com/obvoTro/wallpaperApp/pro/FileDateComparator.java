/*
 * Sorts File objects newest first by last-modified time. Through the raw Comparator interface, any
 * argument that is not a File fails the cast with ClassCastException.
 */
package com.obvoTro.wallpaperApp.pro;

import java.io.File;
import java.util.Comparator;

class FileDateComparator implements Comparator
{
    @Override
    public int compare( Object o1, Object o2 )
    {
        return compareByDate( (File)o1, (File)o2 );
    }

    /**
     * Example: times 2000 and 1000 give -1, so the file changed at 2000 sorts first; equal times
     * give 0.
     */
    public int compareByDate( File file1, File file2 )
    {
        int result = 0;
        if ( file1.lastModified() > file2.lastModified() ) result = -1;
        else if ( file1.lastModified() == file2.lastModified() ) result = 0;
        else if ( file1.lastModified() < file2.lastModified() ) result = 1;
        return result;
    }
}
