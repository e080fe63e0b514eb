/*
 * LRU cache from string keys to string arrays. Each entry weighs 1, so maxSize limits the number
 * of entries, whatever their array lengths.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

class StringArrayLruCache extends LruCache<String, String[]> {

    final WallpaperGalleryGridViewActivity activity;


    StringArrayLruCache(WallpaperGalleryGridViewActivity activity, int maxSize) {
        super(maxSize);
        this.activity = activity;
    }

    protected int entryWeight(String key, String[] value) {
        return 1;
    }

    /**
     * sizeOf defers to entryWeight, so overriding entryWeight changes what maxSize measures.
     */
    @Override
    protected int sizeOf(String key, String[] value) {
        return entryWeight(key, value);
    }
}
