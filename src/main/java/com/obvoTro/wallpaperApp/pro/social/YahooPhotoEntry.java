/*
 * Immutable holder for one photo or photo set read from a Yahoo JSON response;
 * YahooPhotoJsonParser.parsePhoto fills it and passes null for link and thumbnail.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.util.Log;

public class YahooPhotoEntry {

    public final String title;
    public final String id;
    public final String link;
    public final String image;
    public final String thumbnail;
    public final String mediaType;
    public final String secret;
    public final String farm;
    public final String server;
  


	   /**
	    * The parameter order puts thumbnail before image, unlike the field order, so callers must
	    * match arguments by position; every field, nulls included, is logged when an entry is
	    * built.
	    */
	   YahooPhotoEntry(String title, String id, String link, String thumbnail, String image, String mediaType, String secret, String farm, String server)
	    {
	        this.title = title;
	        this.id = id;
	        this.link = link;
	        this.thumbnail = thumbnail;
	        this.mediaType = mediaType;	
	        this.image = image;	
	        this.secret = secret;
	        this.farm = farm;
	        this.server = server;
	      
	        Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "18022013e  entry  title = "
	        		+title
	        		+ "id = "
	        		+ id
	        		+ "  link="
	        		+ link
	        		+ "   thumbnail= "
	        		+ thumbnail
	    	   		+ "  image="
	        		+ image
	    	   		+ "  mediatype="
	        		+ mediaType 
                    +" secret ="
	        		+ secret
	        		+" farm ="
	        		+farm
	        		+ " server = "
	        		+ server
	        );
	   
	    }
	    
}
