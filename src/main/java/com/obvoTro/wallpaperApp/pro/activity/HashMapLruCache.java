package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

import java.util.HashMap;

/**
 * LRU cache of string maps keyed by string. Each entry weighs 1, so the size passed in counts
 * entries.
 */
class HashMapLruCache extends LruCache<String, HashMap<String, String>> {

    final WallpaperGalleryGridViewActivity activity;

    HashMapLruCache(WallpaperGalleryGridViewActivity wallpapergallerygridviewactivity, int i) {
        super(i);
        activity = wallpapergallerygridviewactivity;
    }

    protected int entryWeight(String s, HashMap<String, String> hashmap) {
        return 1;
    }

    @Override
    protected int sizeOf(String s, HashMap<String, String> hashmap) {
        return entryWeight(s, hashmap);
    }
}
