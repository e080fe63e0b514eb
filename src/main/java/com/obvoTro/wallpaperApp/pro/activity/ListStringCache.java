/*
 * An LRU cache of string arrays keyed by string. Every entry weighs 1, so cacheSize is a count of
 * entries: for example, 50 keeps the 50 most recently used arrays.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

class ListStringCache extends LruCache<String, String[]> {

	final WallpaperListViewActivity listActivity;

	ListStringCache(WallpaperListViewActivity wallpaperListViewActivity, int cacheSize) {
		super(cacheSize);
		listActivity = wallpaperListViewActivity;
	}

	@Override
	protected int sizeOf(String key, String[] value) {
		return weigh(key, value);
	}

	protected int weigh(String key, String[] value) {
		return 1;
	}

}
