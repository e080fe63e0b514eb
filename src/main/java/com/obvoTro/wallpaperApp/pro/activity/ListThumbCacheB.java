/*
 * Uses the same weighing as ListThumbCache, owned by the B list activity. Every map, empty or
 * large, costs 1, so with a cacheSize of 30, adding a 31st map evicts the least recently used one.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

import java.util.HashMap;

class ListThumbCacheB extends
		LruCache<String, HashMap<String, String>> {

	final WallpaperListViewActivityB listActivityB;

	ListThumbCacheB(
			WallpaperListViewActivityB wallpaperListViewActivity,
			int cacheSize) {
		super(cacheSize);
		listActivityB = wallpaperListViewActivity;
	}

	@Override
	protected int sizeOf(String key,
                         HashMap<String, String> value) {
		return weigh(key, value);
	}

	protected int weigh(String key, HashMap<String, String> value) {
		return 1;
	}

}
