/*
 * Each factory puts a Flickr API method and its parameters into a query string and passes it to
 * forQuery. staticPhotoUrl instead joins server, id and secret into a .jpg path.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.util.Log;

/**
 * Builds Flickr REST and static photo URLs as strings only; no request is made here. Their bases
 * are the system properties flickr.rest.url and flickr.static.url, by default Flickr's hosts.
 */
public class FlickrUrl {

	public final static int[] imageSizes = new int[]{94, 110, 128, 200, 220, 288,320, 400,
		512, 576, 640, 720, 800, 912, 1024, 1152, 1280, 1440, 1600};
protected String url = "";

	public FlickrUrl() {
		
	}

	public FlickrUrl(String url) {
		Log.i("FlickrUrl", "url=" + url);
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public static FlickrUrl forQuery(String query) {
		// Parameters are joined as given with no encoding, so callers must pass ids that are
		// already URL-safe.
		return new FlickrUrl(System.getProperty("flickr.rest.url", "http://api.flickr.com/services/rest/") + "?" + query);
	}

	public static FlickrUrl photosetsUrl(String userId) {
		// Asks only for page 1 with 10 sets per page; nojsoncallback=1 makes Flickr return plain
		// JSON instead of a callback wrapper.
		return forQuery("method=flickr.photosets.getList" + "&user_id=" + userId + "&page=1"
				+ "&per_page=10" + "&format=json" + "&nojsoncallback=1");
	}

	public static FlickrUrl photosetPhotosUrl(String setId) {
		return forQuery("method=flickr.photosets.getPhotos"
				+ "&photoset_id=" + setId + "&format=json" + "&nojsoncallback=1");
	}

	public static FlickrUrl favoritesUrl(String userId) {
		return forQuery("method=flickr.favorites.getList" + "&user_id=" + userId + "&format=json"
				+ "&nojsoncallback=1");
	}

	public static FlickrUrl userPhotosUrl(String userId) {
		return forQuery("method=flickr.people.getPhotosOf" + "&user_id="
				+ userId + "&format=json" + "&nojsoncallback=1");
	}
	
	
	public static FlickrUrl recentPhotosUrl() {
		return forQuery("method=flickr.photos.getRecent"
				  + "&format=json" + "&nojsoncallback=1");
	}

	public static FlickrUrl staticPhotoUrl(String id,String farmId,String server,String secret) {
		// With id 1, farm 2, server 3 and secret s, the path after the farm2 host is 3/1_s.jpg.
		// When flickr.static.url is set, it replaces the whole base and farmId is not used.
		return new FlickrUrl(System.getProperty("flickr.static.url", "http://farm" + farmId + ".staticflickr.com/")
				+ server + "/" + id + "_" + secret + ".jpg");
	}

}
