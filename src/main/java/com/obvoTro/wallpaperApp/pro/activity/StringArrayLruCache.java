package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

/**
 * LRU cache of string arrays keyed by string. Each entry weighs 1, so the size passed in counts
 * entries.
 */
class StringArrayLruCache extends LruCache<String, String[]> {

    final WallpaperGalleryGridViewActivity activity;


    StringArrayLruCache(WallpaperGalleryGridViewActivity wallpapergallerygridviewactivity, int i) {
        super(i);
        activity = wallpapergallerygridviewactivity;
    }

    protected int entryWeight(String s, String as[]) {
        return 1;
    }

    @Override
    protected int sizeOf(String s, String as[]) {
        return entryWeight(s, as);
    }
}
