package com.obvoTro.wallpaperApp.pro.activity;

import android.support.v4.util.LruCache;

/**
 * A LruCache of directory name arrays; every entry counts as one unit of size.
 * 
 * 
 */

class DirListCache extends LruCache<String,String[]> {

	final WallpaperGridViewActivity activity;

	/**
	 * size counts arrays, not bytes, because each entry weighs 1 regardless of its length.
	 */
	DirListCache(WallpaperGridViewActivity activity, int size) {
		super(size);
		this.activity = activity;
	}

	@Override
	protected int sizeOf(String key, String[] entry) {
		return entrySize(key, entry);
	}

	/**
	 * Weight of one entry, as returned by sizeOf.
	 */
	protected int entrySize(String key, String[] entry) {

		return 1;
	}



}
