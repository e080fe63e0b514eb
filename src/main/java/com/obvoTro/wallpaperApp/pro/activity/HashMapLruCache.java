/*
 * LRU cache from string keys to string maps for the gallery activity. Every entry weighs 1, so
 * maxSize counts entries, not bytes.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

import java.util.HashMap;

class HashMapLruCache extends LruCache<String, HashMap<String, String>> {

    final WallpaperGalleryGridViewActivity activity;

    HashMapLruCache(WallpaperGalleryGridViewActivity activity, int maxSize) {
        super(maxSize);
        this.activity = activity;
    }

    protected int entryWeight(String key, HashMap<String, String> value) {
        return 1;
    }

    /**
     * sizeOf defers to entryWeight, so changing entryWeight changes how maxSize is counted.
     */
    @Override
    protected int sizeOf(String key, HashMap<String, String> value) {
        return entryWeight(key, value);
    }
}
