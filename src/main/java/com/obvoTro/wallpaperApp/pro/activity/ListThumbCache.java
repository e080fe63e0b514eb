/*
 * An LRU cache that maps a string key to a string-to-string map. sizeOf defers to weigh, which
 * counts each map as 1, so cacheSize limits how many maps are kept, however many pairs each one
 * holds.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

import java.util.HashMap;

class ListThumbCache extends
		LruCache<String, HashMap<String, String>> {

	final WallpaperListViewActivity listActivity;
	
	ListThumbCache(WallpaperListViewActivity wallpaperListViewActivity, int cacheSize) {
		super(cacheSize);
	listActivity = wallpaperListViewActivity;
	}
	@Override
	protected int sizeOf(String key, HashMap<String, String> value) {
		return weigh(key, value);
	}


	protected int weigh(String key, HashMap<String, String> value) {
		return 1;
	}

}
