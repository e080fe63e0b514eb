/*
 * A string-array LRU cache for the B list activity. weigh returns 1 for each entry, so the maximum
 * size counts entries, not array lengths or characters.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

class ListStringCacheB extends LruCache<String, String[]> {

	final WallpaperListViewActivityB listActivityB;

	ListStringCacheB(
			WallpaperListViewActivityB wallpaperListViewActivity,
			int cacheSize) {
		super(cacheSize);
		listActivityB = wallpaperListViewActivity;
	}

	@Override
	protected int sizeOf(String key, String[] value) {
		return weigh(key, value);
	}

	protected int weigh(String key, String[] value) {
		return 1;
	}

}
