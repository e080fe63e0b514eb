package com.obvoTro.wallpaperApp.pro;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts folders only: the folder list walks them looking for images.
 */
public class FolderFileFilter implements FileFilter
{
    @Override
    public boolean accept( File file )
    {
        return file.isDirectory();
    }
}
