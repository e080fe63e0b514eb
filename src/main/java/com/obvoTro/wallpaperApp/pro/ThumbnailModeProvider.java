/*
 * Reports whether callers should use mini rather than micro thumbnails.
 */
package com.obvoTro.wallpaperApp.pro;

/**
 * Lets WallpaperImageAdapter ask its activity which MediaStore thumbnail size to load.
 */
public interface ThumbnailModeProvider
{

   boolean useMiniThumbnails();

}
