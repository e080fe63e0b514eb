/*
 * Reads a JSON response from a stream into a list of YahooPhotoEntry objects. parse joins the
 * stream into one string, builds a JSONObject and passes it to parsePhotos. parsePhotos checks
 * top-level keys in a fixed order (stat fail, photosets, photoset, photos, photo) and sends each
 * photo or set object to parsePhoto. JSON errors are caught and printed, leaving an empty or
 * partial list.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YahooPhotoJsonParser {

	private final String cachedString = null;
	
	private JSONObject cachedObject;
	
	private JSONObject currentPhotoSet;
	
	private JSONArray photoArray;
	
	/**
	 * Member names looked up in the response; _content is the member that holds the text inside
	 * objects such as title and each url.
	 */
	final String statKey = "stat";
	final String messageKey = "message";
	
	final String photosetsKey = "photosets";
	final String photosetKey = "photoset";
	
	final String photosKey = "photos";
	
	final String photoKey = "photo";
	final String descriptionKey ="description";
	final String idKey = "id";
	final String titleKey = "title";
	final String contentKey = "_content";
	final String secretKey = "secret";
	final String urlsKey = "urls";
	final String urlKey = "url";
	final String typeKey="type";
	final String mediaKey="media";
	final String farmKey="farm";
	final String serverKey="server";
	
	public YahooPhotoJsonParser() {
		cachedObject =null;
	}

	/**
	 * If the text is not valid JSON, the exception is printed, jsonResponse stays null and
	 * parsePhotos returns an empty list; an IOException from reading propagates.
	 */
	public List<YahooPhotoEntry> parse(InputStream inputstream, boolean frompost)
			throws IOException {
	
		JSONObject jsonResponse = null;
		
		try {
			/****** Creates a new JSONObject with name/value mappings from the JSON string. ********/
			jsonResponse = new JSONObject(readStream(inputstream));
		} 
		catch (JSONException e) {
			e.printStackTrace();			
		}
		
		return parsePhotos(jsonResponse, frompost);
	}

	private List<YahooPhotoEntry> parsePhotos(JSONObject jsonResponse, boolean frompost) {
		
		List<YahooPhotoEntry> entries =new ArrayList<YahooPhotoEntry>();
		try {
			if(jsonResponse!= null){
				Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "13022013 jsonResponse"+jsonResponse);			
				currentPhotoSet= null;
				photoArray= null;
									
				// A stat equal to fail, ignoring case, is checked first and yields an empty list;
				// if message is missing, getString throws and the catch below also ends with an
				// empty list.
				if(jsonResponse.has(statKey) && jsonResponse.getString(statKey).equalsIgnoreCase("fail")){
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "15022013 FAIL MESSASSAGE =" +jsonResponse.getString(messageKey));
				}
				else if(jsonResponse.has(photosetsKey)){
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "19022013 HAS="+photosetsKey);
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser","14022013 sets ");
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "14022013 sets ");
					// Each set object in photosets.photoset is passed to parsePhoto as if it were
					// a photo.
					JSONArray setsArray = jsonResponse.getJSONObject(photosetsKey).getJSONArray(photosetKey);
					photoArray= setsArray;
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "14022013 sets = "+setsArray);
					int setsArrayLength= setsArray.length();
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "14022013 LENGTH = "+setsArray.length());
					for (int i = 0; i < setsArrayLength; i++) {						
						entries.add(parsePhoto(photoArray.getJSONObject(i),frompost));
					}
				}
				else if(jsonResponse.has(photosetKey)){
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "19022013 HAS="+photosetKey);
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "14022013  an album ");
					// optJSONArray returns null instead of throwing when photo is missing or is
					// not an array.
					photoArray = jsonResponse.getJSONObject(photosetKey).optJSONArray(photoKey);
						
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "19022013 sets = "+photoArray);
					int photoArrayLength = photoArray.length();					
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "19022013 LENGTH = "+photoArray.length());
					for(int k=0; k< photoArrayLength; k++){			
						entries.add(parsePhoto(photoArray.getJSONObject(k),frompost));
					}							
				}
				else if(jsonResponse.has(photosKey)){
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "19022013 HAS="+photosKey);
					// getJSONArray throws if photos.photo is missing, and the catch below turns
					// that into an empty list.
					photoArray = jsonResponse.getJSONObject(photosKey).getJSONArray(photoKey);
					int photoArrayLength = photoArray.length();					
					for(int k=0; k< photoArrayLength; k++){				
						entries.add(parsePhoto(photoArray.getJSONObject(k),frompost));
					}							
				}	
				else if(jsonResponse.has(photoKey)){
					Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "19022013 HAS="+photoKey);
					JSONObject photoObj = jsonResponse.getJSONObject(photoKey);
					entries.add(parsePhoto(photoObj,frompost));
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return entries;
		
	}
	
	
	private YahooPhotoEntry parsePhoto(JSONObject jsonObject, boolean frompost) {

		String photoTitle= null;
		String photoId = null;
		String secret = null;
		String farm = null;
		String photoServer = null;		
		String photoContent = null;
		String mediaType = null;
		
		try {
			
			try {
				// Accepts a title either as an object, where {"title":{"_content":"Beach"}} gives
				// Beach, or as a plain string, where the cast throws ClassCastException and the
				// catch reads it with getString. If title is absent, both lookups throw, and the
				// outer catch leaves every later field null.
				photoTitle= ((JSONObject)jsonObject.get(titleKey)).getString(contentKey);
			} catch (Exception e) {
				photoTitle= jsonObject.getString(titleKey);
				e.printStackTrace();
			}
			// id and secret are read with get and a String cast, so they must be present as JSON
			// strings.
			photoId= (String) jsonObject.get(idKey);
			secret= (String) jsonObject.get(secretKey);
			// optString gives an empty string, not null, when farm or server is missing.
			farm= jsonObject.optString(farmKey);
			photoServer= jsonObject.optString(serverKey);	
			if(jsonObject.has(urlsKey)){
				Log.d("com.obvoTro.wallpaperApp.pro.social.YahooPhotoJsonParser", "18022013 POSSIBLE PHOTO");
				
				// The image URL is the _content of the first element in urls.url; once urls
				// exists, media is also required.
				JSONArray urlArray = jsonObject.optJSONObject(urlsKey).optJSONArray(urlKey);
				photoContent = urlArray.optJSONObject(0).opt(contentKey).toString();
				mediaType = jsonObject.getString(mediaKey);
			}
		} catch (JSONException e) {		
			e.printStackTrace();
		}		
		return new YahooPhotoEntry(photoTitle, photoId, null, null, photoContent, mediaType, secret, farm, photoServer);
	}
	
	/**
	 * readLine drops line terminators and the lines are appended with nothing between them, which
	 * keeps the JSON meaning, since a line break in JSON can only be whitespace between tokens.
	 * The 1000 is the reader's buffer size in characters.
	 */
	private static String readStream(InputStream stream) throws IOException {
		
		BufferedReader buffReader =null;
	   StringBuilder stringBuilder = new StringBuilder();
	   String line = null;
	   String lineText = null;
	   buffReader = new BufferedReader(new InputStreamReader(stream),1000);
			
	   while ((line = buffReader.readLine()) != null) {
		   
		   stringBuilder.append(line);		   
	   }
	   
	   stream.close();
	   
	   lineText= stringBuilder.toString();
	   
	   return lineText;
	 }
}
