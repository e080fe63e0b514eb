package com.obvoTro.wallpaperApp.pro.social;

import com.google.api.client.http.GenericUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addresses of the Google photo feeds. Their base is the system property google.feed.url,
 * by default the real feed host.
 */
public class FeedUrlBuilder extends GenericUrl {

	FeedUrlBuilder(String path) {
		super(System.getProperty("google.feed.url", "https://picasaweb.google.com/data/feed/api/") + path);
	}

	/** the albums of a user */
	public static FeedUrlBuilder userAlbums(String user) throws UnsupportedEncodingException {
		return new FeedUrlBuilder("user/" + URLEncoder.encode(user, "UTF-8") + "?kind=album");
	}

	/** the photos of one album of a user */
	public static FeedUrlBuilder albumPhotos(String user, String albumId) throws UnsupportedEncodingException {
		return new FeedUrlBuilder("user/" + URLEncoder.encode(user, "UTF-8") + "/albumid/" + albumId + "?kind=photo");
	}

	/** the featured photos, open to everyone */
	public static FeedUrlBuilder featuredPhotos() {
		return new FeedUrlBuilder("featured");
	}
}
