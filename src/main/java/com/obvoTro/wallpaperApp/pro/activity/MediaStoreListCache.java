package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

import java.util.HashMap;

/**
 * A LruCache of media store id maps; every entry counts as one unit of size.
 * 
 * 
 */

class MediaStoreListCache extends LruCache<String,HashMap<String,String>> {

	final WallpaperGridViewActivity activity;

	/**
	 * size counts entries, not bytes, because each entry weighs 1. For example, 4,194,304 allows
	 * that many maps.
	 */
	MediaStoreListCache(WallpaperGridViewActivity activity, int size) {
		super(size);
		this.activity = activity;
	}

	@Override
	protected int sizeOf(String key, HashMap<String,String> entry) {
		return entrySize(key, entry);
	}

	/**
	 * Weight of one entry, as returned by sizeOf.
	 */
	protected int entrySize(String key, HashMap<String,String> entry) {

		return 1;
	}



}
