package com.obvoTro.wallpaperApp.pro.social;

/**
 * One entry of a Google photo feed, an album or a photo. Any field may be null.
 */
public class PhotoEntry {
	public final String title;
	public final String id;
	public final String linkUrl;
	public final String thumbnailUrl;
	public final String imageUrl;
	public final String mediaType;

	PhotoEntry(String title, String id, String linkUrl, String thumbnailUrl, String imageUrl, String mediaType) {
		this.title = title;
		this.id = id;
		this.linkUrl = linkUrl;
		this.thumbnailUrl = thumbnailUrl;
		this.imageUrl = imageUrl;
		this.mediaType = mediaType;
	}

	@Override
	public String toString() {
		return title + " " + id;
	}
}
