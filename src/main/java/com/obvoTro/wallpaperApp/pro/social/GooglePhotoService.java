/*
 * Runs as a started Android service that periodically downloads photos from a Google photo feed
 * into public picture folders. A background HandlerThread runs sessionCheckTask through
 * pollingHandler; each run reloads preferences and, once the polling interval has passed, walks a
 * fixed chain: fetch the user's album list, create one folder per album, download each album's
 * photos, then the featured photos. Preference changes and onStartCommand both reschedule that
 * task, and a settings change also moves the stored poll time so the next run polls at once. Feed
 * requests send a GoogleLogin token when login is enabled, and repeated 401/403 replies clear the
 * stored login and post a re-login task to the main thread. Most state is static, so values such
 * as the last poll and heartbeat times outlive a single service instance within the process.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.download.exception.DownloadLimitException;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obvoTro.utils.AnalyticsHelper;
import com.obvoTro.utils.EventTracker;
import com.obvoTro.wallpaperApp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Also acts as its own preference listener and analytics sink, so settings edits and tracking
 * calls come straight back into this instance.
 */
public class GooglePhotoService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener, EventTracker {

	/**
	 * Static and replaced in each onCreate; every reschedule of sessionCheckTask goes through it,
	 * so its tasks run on the background HandlerThread rather than the main thread.
	 */
	private static GoogleServiceHandler pollingHandler;
	
	/**
	 * Guards the pair of steps that set lastPollingTime and write it to preferences, shared by the
	 * polling path and the preference listener.
	 */
	protected static  Object prefsLock = new Object ();  	
	public static boolean googleLoginEnabled = false;
	private static String cachedAccount = null;
	public static String accountPrefKey = "GOOGLE_ACCOUNT";
    public static String accessTokenPrefKey ="GOOGLE_ACCESS_TOKEN_NAME";
    public static String authTokenPrefKey = "GOOGLE_AUTH_TOKEN_NAME";
    protected static String authToken = null;
    private static String lastAuthToken = null;

    
	public static boolean newPhotosDownloaded = false;
	public static boolean pendingRefresh = false;
    public static boolean albumsDownloaded = false;
    public static boolean featuredDownloaded =false;
    public static  long lastPollStart = 0L;
    public static  long lastRequestTime = 0L;
    public static  long lastRetryTime = 0L;
    /**
     * Number of consecutive runs with neither login nor featured downloads enabled that are
     * tolerated before the service stops itself.
     */
    private static long invalidSessionRetryLimit = 2L;
    private static long invalidSessionCounter = 0L;
    protected static long loginAttemptsCounter = 0L;
    /**
     * Upper bound used by the per-album image cap; requestUserAlbums lowers it to 10 when the
     * running package is the lite package.
     */
    private static int maxImagesPerAlbum = 50;
    private static String flavor = "lite";
    
    private static long lastHeartbeatTime = 0L;
    /**
     * Measured on the SystemClock.elapsedRealtime scale and persisted under "last_polling_g_key",
     * so it may lie in the future when the preference listener has pushed it ahead.
     */
    private static long lastPollingTime = 0L;
    /**
     * Milliseconds between polls; the default is one hour, and loadDownloadSettings replaces it
     * from the "google_polling_duration_key" preference.
     */
    protected static long pollingInterval = 60 * 60 * 1000;
    /**
     * Delay of three minutes before an invalid-session run checks again.
     */
    protected static long sessionCheckDelay = 3 * 60 * 1000;
    protected static boolean albumImagesEnabled = false;
    protected static boolean taggedPhotosEnabled = false;
    protected static boolean featuredPhotosEnabled = false;
    protected static  int downloadMode = 1;
    static int notificationCount = 0;
    /**
     * Threshold in whole megabytes; downloadPhotos refuses to start an album when the destination
     * volume has less usable space than this.
     */
    private static long MIN_FREE_SPACE_MB = 512;
	/**
	 * True when the stored poll time is ahead of the current elapsed time, which forces both the
	 * heartbeat and the poll regardless of their intervals.
	 */
	private static boolean pollingDue = false;

    
	private HandlerThread handlerThread;
	private Looper handlerLooper;
	protected GoogleAnalyticsTracker analyticsTracker;
	protected Context appContext;
	/**
	 * Created with no looper argument, so it binds to the thread that constructs the service, the
	 * main thread. downloadDoneTask and loginFailureTask therefore run there, not on the polling
	 * thread.
	 */
	private Handler mainHandler = new Handler();  
	private SharedPreferences prefs;
	private JSONObject rawJsonObject = null;
	private JSONArray rawJsonArray = null;
	private List<PhotoEntry> entries = null;
	List<PhotoEntry> albums;
	private JSONObject rawFeedObject = null;
	protected  GooglePhotoXmlParser feedParser;
	
	protected String accountName = null;
	protected String lastUserName = null;
	
	
	/**
	 * Shared accumulation buffer for downloadImage; every caller clears it before each entry so
	 * one image's bytes are not written into the next file.
	 */
	private ByteArrayBuffer imageBuffer = new ByteArrayBuffer(100);
	private BufferedInputStream  imageInput = null ;
	private InputStream responseStream = null;
	private FileOutputStream imageOutput;
	private boolean downloadStarted = false;
	private   File imageFile = null;
	private String albumFolderName = null;
	/**
	 * Indexed in the same order as albums; downloadAlbumPhotos reads folder names from it by album
	 * index, and a null slot makes that album be skipped.
	 */
	private String [] albumFolders = null;
	private String albumId = null;
	private String imageTitle = null;
	private String currentThumbnail = null;
	private  String [] unusedNames = null;
	private boolean albumsDirCreated = false;
	private boolean albumDirCreated = false;
	private File albumsDir = null;
	private File albumFolder = null;
	private int albumCount = 0;
	int albumImagesDownloaded = 0;
    int  featuredImagesDownloaded = 0;
    	
	/**
	 * Both tasks are posted to mainHandler so their work runs on the main thread.
	 */
	private Runnable downloadDoneTask = new GoogleResultRunnable(this);
	private Runnable loginFailureTask = new GoogleReLoginRunnable(this);
	
	private long lastSyncTime = 0L;
	/**
	 * The task that pollingHandler keeps rescheduling; each scheduling path removes pending copies
	 * first so only one run stays queued.
	 */
	private Runnable sessionCheckTask = new GoogleRunnable(this);

	@Override
	@Deprecated

	public void onStart(Intent intent, int startId) {
		Log.d("GooglePhotoService", "onStart");
		super.onStart(intent, startId);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	

	 /**
	  * Reads login and download settings fresh on each run because other components may have
	  * changed them since the last run.
	  */
	 final void runGoogleService() {
		 loadAuthPreferences();
		 loadDownloadSettings();
		 if(googleLoginEnabled || featuredPhotosEnabled ){
			 Log.d("GooglePhotoService", " 07012013 VALID_SESSION_COUNTER GOOGLE_LOGIN_CHECKBOX  || ENABLE_DOWNLOAD_FEATURED_PHOTOS = "+googleLoginEnabled+" "+featuredPhotosEnabled);
			
			 invalidSessionCounter = 0L;
			// elapsedRealtime restarts from zero at boot and the preference listener stores a time
			// 120 minutes ahead, so a stored value above the current clock means a poll was
			// requested and must run now.
			pollingDue = (SystemClock.elapsedRealtime() < lastPollingTime);
			
			if(
				 pollingDue ||
				 (SystemClock.elapsedRealtime() -lastHeartbeatTime > (60 *60*1000))){
				 	// Heartbeat is sent at most once per hour unless a forced poll is pending.
				 	trackEvent("CAT_GOOGLE_SERVICE_"+flavor, "BEATING", "HEARTBEAT_"+Build.MODEL, 1);
				 	lastHeartbeatTime = SystemClock.elapsedRealtime();
					if(analyticsTracker != null)analyticsTracker.trackPageView("/CAT_GOOGLE_SERVICE_"+flavor+"_Heartbeat_" +Build.MODEL);
				 }
				
				if(pollingDue || (SystemClock.elapsedRealtime()-lastPollingTime> pollingInterval)){
					//Save the polling time locally and in the preferences,
					//then schedule the next polling event
					
					synchronized(prefsLock){
						// The poll time is stored before the downloads start, so a slow or failing
						// download chain still waits a full interval before the next poll.
						lastPollingTime = SystemClock.elapsedRealtime();
										
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("last_polling_g_key", lastPollingTime);
						editor.commit();
					}

					// Runs the whole download chain synchronously on the polling thread; the next
					// poll is scheduled only after it returns.
					requestUserAlbums();
					long futureInMillis = (Calendar.getInstance().getTimeInMillis() + pollingInterval);
					 Calendar cal = Calendar.getInstance();
				     cal.setTimeInMillis(futureInMillis);
				     String checkAt = cal.getTime().toString();
				     
				     // Splits the interval into hours, leftover minutes and leftover seconds; for
				     // 5,400,000 ms this gives 1 hour, 90 − 60 = 30 minutes and 5,400 − 5,400 = 0
				     // seconds.
				     String pollingTime = String.format(" %d hours, %d min, %d sec",
						    TimeUnit.MILLISECONDS.toHours(pollingInterval),
						    TimeUnit.MILLISECONDS.toMinutes(pollingInterval) - 
						    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(pollingInterval)),
						    TimeUnit.MILLISECONDS.toSeconds(pollingInterval) - 
						    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(pollingInterval))
						
						);
				     // Removing before posting keeps a single pending run, even if onStartCommand
				     // or the preference listener queued one meanwhile.
				     pollingHandler.removeCallbacks(sessionCheckTask);
		 				     
				     pollingHandler.postDelayed(sessionCheckTask, pollingInterval);
				     Log.i("GooglePhotoService", "14122012 GOOGLE CHECK IN = " + pollingInterval + " pollingTime = "+pollingTime);
				     Log.i("GooglePhotoService", "14122012 GOOGLE CHECK AT = " + checkAt);
				        
				        Log.d("GooglePhotoService", "04102012 GooglePhotoService.NEW_PHOTOS_DOWNLOADED ACTION_MEDIA_MOUNTED "+newPhotosDownloaded);
				        // Asks the media scanner to scan external storage so the gallery finds
				        // new files. It is asked only when the flag is set; onStartCommand clears
				        // the flag.
				        if(newPhotosDownloaded){ 
				        	MediaScannerConnection.scanFile(this, new String[] {Environment.getExternalStorageDirectory().toString()}, null, null);
				        }
					}
				
				Log.i("GooglePhotoService", "runGoogleService complete");
			}else{
				// Counts consecutive runs where both login and featured downloads are off; the
				// counter is static and is reset only when a run finds one of them enabled.
				invalidSessionCounter++;
				Log.d("GooglePhotoService", " 07012013 INVALID_SESSION_COUNTER = "+invalidSessionCounter);
				// With the limit of 2, the first and second such runs retry after
				// sessionCheckDelay and the third stops the service.
				if(invalidSessionCounter > invalidSessionRetryLimit){
					Log.d("GooglePhotoService", " 07012013 INVALID_SESSION_COUNTER > INVALID_SESSION_RETRY_LIMIT = "+(invalidSessionCounter > invalidSessionRetryLimit));
					
					if(analyticsTracker != null)analyticsTracker.trackPageView("/CAT_GOOGLE_SERVICE__google_invalid_Session"+Build.MODEL);

					 stopSelf();
				}else{
					
					Log.d("GooglePhotoService", " 07012013 check google.isvalidsession in = "+(sessionCheckDelay/1000/60));
					// Check again for a valid session after the delay
	 				pollingHandler.removeCallbacks(sessionCheckTask);
	 				// Retries on the polling thread after three minutes instead of the full
	 				// polling interval.
	 				pollingHandler.postDelayed(sessionCheckTask, sessionCheckDelay);
				}			
			}
	
	 }

	 private void requestUserAlbums(){
		 Log.i("GooglePhotoService", "requestUserAlbums");
		 
		 String thisPackageName = getPackageName();
		 String LITE_PACKAGE = getResources().getString(R.string.lite_package_name);
		 // The cap is lowered here, before any album is fetched, so it applies to every album in
		 // this poll.
		 if(thisPackageName.equalsIgnoreCase(LITE_PACKAGE)) {
			 maxImagesPerAlbum = 10;
		 }
		 
		 try {
			 feedParser = new GooglePhotoXmlParser();
			List<PhotoEntry> entries = null;
			try {

				String user = null;
				// Without a stored account no album feed is requested; entries stays null and only
				// the featured download can produce images.
				if(this.accountName != null)user = this.accountName;

				if(user != null){
					// The false flag is passed for the album list, while the photo lists in
					// downloadPhotos pass true.
					entries = feedParser.parse(downloadUrl(FeedUrlBuilder.userAlbums(user)), false);

				}
				// An IOException from the feed request skips this call entirely, so that poll
				// downloads neither album nor featured photos; a parse error still continues with
				// null entries.
				processAlbumList(entries);
			} catch (XmlPullParserException e) {
				e.printStackTrace();

			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}

	 }

	 protected void processAlbumList(List<PhotoEntry> entries){

		
		 if(entries != null){
			 try{
				albums = entries;
				createAlbumsDirectory();
				Log.d("GooglePhotoService","27112012 number of albums = " + albums.size()+"\n \n "); 
				int albumCount = albums.size();
				// Sized one larger than the album count; the extra slot stays null.
				albumFolders = new String [albumCount+1];
				for(int albumIndex = 0;albumIndex < albumCount;albumIndex++){
					currentThumbnail = null;
					imageBuffer.clear();
					albumFolderName = albums.get(albumIndex).title;
					try {
						// URL-encoding turns spaces into '+' and escapes characters that could
						// form path separators. For example "Summer Holiday 2012 Beach" encodes to
						// 25 characters and is cut to its first 20, "Summer+Holiday+2012+".
						albumFolderName = URLEncoder.encode(albumFolderName,"UTF-8");
						if(albumFolderName.length() > 19 ){
							albumFolderName =  albumFolderName.substring(0, 20);
							albumFolderName = albumFolderName.trim();
							
						}
						
					} catch (UnsupportedEncodingException e2) {
						e2.printStackTrace();
					}
						albumFolders[albumIndex] = albumFolderName;

					// mkdir returns false when the folder already exists; downloads still proceed
					// into it.
					albumFolder = new File(albumsDir+"/"+albumFolderName);
					albumDirCreated = albumFolder.mkdir();
					trackEvent("CAT_GOOGLE_SERVICE_", "NEW ALBUM", "NEW ALBUM",1);
					

				}

			}catch(Exception e){
				// An exception here leaves the remaining albumFolders slots null, so those albums
				// are skipped later, but the chain still continues with requestUserAlbumImages.
				e.printStackTrace();
				Log.d("GooglePhotoService", "29112012 "+e.getMessage());
			}
		}
		requestUserAlbumImages();

		
	}
	 protected void createAlbumsDirectory(){
		 // Every album folder, and the featured folder, lives under the public Pictures directory
		 // in "GAlbums".
		 albumsDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()+"/GAlbums");
			albumsDirCreated = albumsDir.mkdir();
	 }

	 private void requestUserAlbumImages(){
		 Log.d("GooglePhotoService", "29112012 requestUserAlbumImages");
		 albumImagesDownloaded =0;
		 albumCount = 0;
		 featuredImagesDownloaded = 0;
		 // A DownloadLimitException from the space check ends all album downloads for this poll
		 // but still lets the featured download run afterwards.
		 if(albumImagesEnabled){
			 try{
				 downloadAlbumPhotos();
	
			}catch (DownloadLimitException e){
				Toast.makeText(appContext, "Unable to download any more images due to low  memory ", Toast.LENGTH_LONG).show();
				Log.d("GooglePhotoService", "01102012a ExceedFacebookDownloadLimit= " + e);
				e.printStackTrace();
			}
		 }else{
			 Log.i("GooglePhotoService", "GooglePhotoService.ENABLE_DOWNLOAD_ALBUM_IMAGES= " + albumImagesEnabled);

		}
		 // Runs whether or not album downloads were enabled, so the chain always reaches the
		 // featured step.
		 requestTaggedPhotos();
	 }

	private void requestTaggedPhotos(){
		
		 // Only logs when disabled and downloads nothing in either case; it exists as the link to
		 // requestFeaturedImages.
		 if(!taggedPhotosEnabled){
			
			 Log.i("GooglePhotoService", "GooglePhotoService.ENABLE_DOWNLOAD_TAGGED_PHOTOS= " + taggedPhotosEnabled);

		}
		requestFeaturedImages(); 
	 }

	private void requestFeaturedImages(){
		Log.d("GooglePhotoService", "29112012 requestUserAlbumImages");
		 if(featuredPhotosEnabled){
			 
			 try{
				 downloadFeaturedPhotos();
	
			}catch (DownloadLimitException e){
				Toast.makeText(appContext, "Unable to download any more images due to low  memory ", Toast.LENGTH_LONG).show();
				Log.d("GooglePhotoService", "01102012a ExceedFacebookDownloadLimit= " + e);
				e.printStackTrace();
			}
	
		}else{
			Log.i("GooglePhotoService", "GooglePhotoService.ENABLE_DOWNLOAD_FEATURED_PHOTOSIMAGES= " + featuredPhotosEnabled);

		}

	}
	private void downloadFeaturedPhotos() throws DownloadLimitException {
		 createAlbumsDirectory();
	         // Featured photos share one fixed folder name inside GAlbums, separate from any album
	         // folder.
	         new File(albumsDir+"/feat_photos").mkdir();

	         // Mode 2 needs no album entry, so null is passed; downloadPhotos skips its album log
	         // for this mode.
	         int localcount = (downloadPhotos("feat_photos",null, 2));
	             featuredImagesDownloaded = featuredImagesDownloaded + localcount;
	             // Reports true only when this poll saved at least one new featured file; images
	             // already on disk do not count.
	             featuredDownloaded = (this.featuredImagesDownloaded > 0);

		// Posted even when nothing new arrived, so the main-thread result task runs after every
		// featured download.
		this.mainHandler.post(downloadDoneTask);
	}
	
  private void downloadAlbumPhotos() throws DownloadLimitException {
	  // Reuses the list stored by processAlbumList; on a poll where the list request returned
	  // nothing, the previous run's list, if any, is still used.
	  entries = albums;

	  if((albums != null)){               
		  if (albums.size() >= 1){
			  
			  int albumCount = entries.size();
			  
			  for(int albumIndex = 0;albumIndex < albumCount;albumIndex++){
				  Log.d("GooglePhotoService","20092012  mEntries["+albumIndex+"]=; = "+entries.get(albumIndex).toString());                 
				  
				  albumId = entries.get(albumIndex).id;
				  albumFolderName = albumFolders[albumIndex];	
				  // Null names come from the unused last slot or from albums whose folder setup
				  // failed in processAlbumList.
				  if(albumFolderName != null) {
                               
                   String thirdPartyId = entries.get(albumIndex).thumbnailUrl;
                   PhotoEntry entry = entries.get(albumIndex);
                   
                   Log.d("GooglePhotoService", "\n30112012e album request link url ="+entries.get(albumIndex).linkUrl+"\n");
                   Log.d("GooglePhotoService", "\n30112012e album request thumbnail url ="+thirdPartyId+"\n");    

                    // Mode 1 fetches the album's own photo feed using its id and the stored
                    // account name.
                    int localcount = (downloadPhotos(albumFolderName , entry ,1));
                     albumImagesDownloaded = albumImagesDownloaded + localcount;
				  }
			  }

          // The result task is posted only when at least one album was present.
          albumsDownloaded = (this.albumImagesDownloaded > 0);
			this.mainHandler.post(downloadDoneTask);
		  }             

	  }

  }
  
  
	/**
	 * synchronized so two download runs cannot interleave their use of the shared file and buffer
	 * fields. Returns the number of new files written, in mode 0 from the entry's thumbnail, in
	 * mode 1 from the album's photo feed and in mode 2 from the featured feed.
	 */
	private synchronized  int  downloadPhotos(final String albumName, final PhotoEntry photoInfo,  final int mode) throws DownloadLimitException {
		int photoCount = 0;
		// photoInfo is null in mode 2, so its fields are read only for the other modes.
		if(mode != 2){
			Log.d("GooglePhotoService","03122012 DP() album id =" + photoInfo.id + "albumName/title="+photoInfo.title+" userid = " + this.accountName);
		}

		//Check available download space
					File destinationAlbumFolder = new File(albumsDir + "/" + albumName);
                    if(destinationAlbumFolder != null){
                     destinationAlbumFolder.mkdir();

                     Log.d("GooglePhotoService", "01102012a  destinationAlbumFolder path = "+destinationAlbumFolder.toString());
                     Log.d("GooglePhotoService", "01102012a  destinationAlbumFolder usablespace in MB ="+((float)destinationAlbumFolder.getUsableSpace()/(float)1024/(float)1024)+" total space ="+(float)destinationAlbumFolder.getTotalSpace()/(float)1024/(float)1024);
                     // Integer division rounds down to whole megabytes; with 300 MB usable, 300 <
                     // 512 and the exception aborts before any request for this album.
                     long availableSpace = destinationAlbumFolder.getUsableSpace()/1024/1024;
                     if( availableSpace < MIN_FREE_SPACE_MB){
                             trackEvent("CAT_GOOGLE_SERVICE_", "EXCEEED AVAILABLE SPACE", String.valueOf(MIN_FREE_SPACE_MB), 1);

                    	 throw new DownloadLimitException(
                                 "less than "+MIN_FREE_SPACE_MB+" of " + availableSpace
                                     + " available ");
                    }
                    switch(mode){

                     // Saves the entry's thumbnail under its title with ".jpg" appended.
                     case 0:
                     entries.size();

                             try{

                                     imageBuffer.clear();
                                     imageTitle = photoInfo.title;
                                     String thirdPartyId = photoInfo.thumbnailUrl;
                             if(thirdPartyId != null){

                                     // Built from the album's title, so it is checked against the
                                     // destination folder before it is created.
                                     imageFile = new File(albumsDir+"/"+albumName+"/"+imageTitle+".jpg");
                                     checkImageFile(imageFile, destinationAlbumFolder);
                                                     
                                     Log.d("GooglePhotoService", "30112012e  imageFile  = "+imageFile.toString());

                                     // Files already on disk are neither downloaded again nor
                                     // counted, so repeated polls only fetch photos added since.
                                     if(!imageFile.exists()){
                    		         imageFile.createNewFile();
                                             this.downloadImage(thirdPartyId, imageFile);
                                             photoCount ++;
                                     } 

                             }           

                     }catch (IOException e) {
                             e.printStackTrace();
                     }
                             break;
                    case 1:
					try {
						// A parse or I/O failure of the feed ends this album with the count
						// reached so far; a failure on one photo only skips that photo.
						List<PhotoEntry> photoList = feedParser.parse(downloadUrl(FeedUrlBuilder.albumPhotos(accountName, photoInfo.id)),true);
						Log.d("GooglePhotoService", "02122012e ALBUM PHOTOS  photoList size  = "+photoList.size());

						// photoId counts every entry examined, including skipped and failed ones.
						// With a cap of 10, entries 0 to 10 pass the check and the entry at
						// photoId 11 is the last processed before the break, so at most 12 entries
						// are examined per album.
						int photoId = 0;
						for (PhotoEntry photoEntry : photoList){ 
							try{

								imageBuffer.clear();
								imageTitle = photoEntry.title;
								String imagePath = photoEntry.imageUrl;

								// Only entries whose title ends in "jpg", in any case, are saved,
								// and the title is used unchanged as the file name.
								if(imagePath != null && imageTitle.toLowerCase().endsWith("jpg")){

									imageFile = new File(albumsDir+"/"+albumName+"/"+imageTitle);
									
									Log.d("GooglePhotoService", "30112012e  imageFile  = "+imageFile.toString());
									Log.d("GooglePhotoService", "02122012e  imagePath (image)  = "+imagePath);

									Log.d("GooglePhotoService", "02122012e  title  = "+photoEntry.title);
									// Throws IOException when the title resolves outside the album
									// folder, for example through "..", and the catch below skips
									// that entry.
									checkImageFile(imageFile, destinationAlbumFolder);
									if(!imageFile.exists()){
										imageFile.createNewFile();
										this.downloadImage(imagePath, imageFile);
										photoCount ++;
									} 
									// limit max images per album  
									if(photoId> maxImagesPerAlbum){Log.d("GooglePhotoService", "2122012 limiter reached");photoId++; break;}photoId++;


								}else{
									photoId++;
								}

							}catch (IOException e) {
								e.printStackTrace();
								photoId++;
							}
						}
					} catch (XmlPullParserException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					break;
                    case 2:
                            try {
								// Same loop as mode 1, but over the featured feed and always into
								// the featured folder.
								List<PhotoEntry> photoList = feedParser.parse(downloadUrl(FeedUrlBuilder.featuredPhotos()),true);
								Log.d("GooglePhotoService", "02122012e FEATURED PHOOS photoList size  = "+photoList.size());

								int photoId = 0;
								for (PhotoEntry photoEntry : photoList){ 
									try{

										imageBuffer.clear();
										imageTitle = photoEntry.title;
										String imagePath = photoEntry.imageUrl;

										// Same filter and per-entry limit as mode 1, with the same
										// cap counting skipped entries.
										if(imagePath != null && imageTitle.toLowerCase().endsWith("jpg")){

											imageFile = new File(albumsDir+"/"+albumName+"/"+imageTitle);
											
											Log.d("GooglePhotoService", "30112012e  imageFile  = "+imageFile.toString());
											Log.d("GooglePhotoService", "02122012e  imagePath (image)  = "+imagePath);

											Log.d("GooglePhotoService", "02122012e  title  = "+photoEntry.title);
											checkImageFile(imageFile, destinationAlbumFolder);
											if(!imageFile.exists()){
												imageFile.createNewFile();
												this.downloadImage(imagePath, imageFile);
												photoCount ++;
											} 
											// limit max images per album  
											if(photoId> maxImagesPerAlbum){Log.d("GooglePhotoService", "2122012 limiter reached");photoId++; break;}photoId++;
										}else{
											photoId++;
										}

									}catch (IOException e) {
										e.printStackTrace();
										photoId++;
									}
								}
                            } catch (XmlPullParserException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
                            
                            
                            
                        break;
                    
                    }
                     
					// One analytics event per call that saved anything, not one per photo.
					if(photoCount> 0)trackEvent("CAT_GOOGLE_SERVICE_", "ALBUM", "NEW PHOTOS DL", 1);
                    }
					
			// Returns 0 when the space check never reached the download code, when the feed failed
			// or when every photo already existed.
			return photoCount;
	
    }                         
	/**
	 * Reads the whole response into imageBuffer before opening the file, so imageFile receives its
	 * bytes in a single write only after the full download succeeded.
	 */
	protected void downloadImage(String imageUrl , File imageFile) throws IOException {
			URL httpUrl = new URL(imageUrl);
			try {
				// Reads one byte per call; BufferedInputStream serves most calls from its internal
				// buffer rather than the network.
				imageInput = new BufferedInputStream(httpUrl.openConnection().getInputStream());
				for(int i = imageInput.read(); 
						i != -1;
						i = imageInput.read()){

					imageBuffer.append((byte)i);

				}

				// Opened only after the read loop finished, so an interrupted read leaves the file
				// created by the caller still empty, and the catch deletes it.
				imageOutput = new FileOutputStream(imageFile);
				imageOutput.write(imageBuffer.toByteArray());
				imageOutput.close();
			} catch (IOException e) {
				// The caller created the empty file; a failed download removes it, so a later poll
				// fetches the photo again.
				imageFile.delete();
				throw e;
			} finally {
				if (imageInput != null) imageInput.close();
				if (imageOutput != null) imageOutput.close();
			}
	}

	private static void checkImageFile(File imageFile, File folder) throws IOException {
		// Appending the separator stops a sibling folder whose name starts with the same text from
		// passing; both sides are canonical, so ".." and symbolic links are resolved before
		// comparing.
		String folderPath = folder.getCanonicalPath() + File.separator;
		if(!imageFile.getCanonicalPath().startsWith(folderPath)){
			throw new IOException("Image file outside album folder: " + imageFile);
		}
	}
	/**
	 * Sets up analytics, the preference listener and the background polling thread; the first poll
	 * is not started here but by onStartCommand.
	 */
	@Override
	public void onCreate() {
		Log.i("GooglePhotoService", "onCreate");

		
		appContext = this;
		String thisPackageName = getPackageName();
		String LITE_PACKAGE = getResources().getString(R.string.lite_package_name);
		// The flavor only labels analytics events and pages.
		if(thisPackageName.equalsIgnoreCase(LITE_PACKAGE)) {
			flavor = "lite";
		}else{flavor = "pro";}

		 analyticsTracker = AnalyticsHelper.getInstance("UA-00000000-0", 20, this).getTracker();
		  
		 analyticsTracker.trackPageView("/CAT_GOOGLE_SERVICE_"+flavor+"/create_"+Build.MANUFACTURER+"_"+Build.MODEL);
		 trackEvent("CAT_GOOGLE_SERVICE_"+flavor+"_create_", Build.MANUFACTURER ,Build.MODEL, 1);
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// Registered here and again on each start and settings load so changes to the download
		// keys reschedule polling.
		prefs.registerOnSharedPreferenceChangeListener(this);
		//Initialize background thread and get a handler instance 
		handlerThread = new HandlerThread("GOOGLE_SERVICE_HANDLER_THREAD_NAME",
				android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// The thread must be started before getLooper, which waits until the looper exists.
		handlerThread.start();

			handlerLooper = handlerThread.getLooper();
		
		// Replaces the static handler with one bound to this instance's thread.
		pollingHandler =  new GoogleServiceHandler(this, handlerLooper);		
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		
		if(analyticsTracker != null){
			analyticsTracker.trackPageView("/CAT_GOOGLE_SERVICE_destroy_" +Build.MANUFACTURER+"_"+Build.MODEL);
			trackEvent("CAT_GOOGLE_SERVICE_", "CAT_GOOGLE_SERVICE_destroy_" ,"CAT_GOOGLE_SERVICE_destroy", 1);

			analyticsTracker.dispatch();
		}
		 // Unregistering first stops preference edits from posting to a handler whose thread is
		 // about to quit.
		 prefs.unregisterOnSharedPreferenceChangeListener(this);
		 // Tasks still queued on pollingHandler are dropped when the looper quits.
		 handlerThread.quit();
		handlerThread = null;
		if(AnalyticsHelper.getInstance() != null)AnalyticsHelper.getInstance().stop();

		super.onDestroy();

	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Clears the per-run flags and counters so each start begins fresh, then runs
		// sessionCheckTask at once on the polling thread.
		prefs.registerOnSharedPreferenceChangeListener(this);
		pendingRefresh = false;
				
		albumsDownloaded = false;
		newPhotosDownloaded = false;
		notificationCount = 0;
		 featuredImagesDownloaded = 0;
		 albumCount = 0;
		 albumImagesDownloaded =0;
		 lastRequestTime = 0;
		 lastRetryTime = 0;
		 
			pollingHandler.removeCallbacks(sessionCheckTask);
			// Posted with no delay, so each start produces a run; the interval check inside
			// runGoogleService then decides whether a poll happens.
			pollingHandler.post(sessionCheckTask);
		
                return super.onStartCommand(intent, flags, startId);              


	}

	/**
	 * Returning null means the service cannot be bound and runs only through start requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;

	}

	   /**
	    * Drops events silently when no tracker was created.
	    */
	   @Override
	   public void trackEvent(String category, String action, String label, int value){

		   if(analyticsTracker != null)analyticsTracker.trackEvent(category, action, label, value);
	   }


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		Log.d("GooglePhotoService", "29092012  onSharedpre = "+ key+" "+ sharedPreferences);
        // Only changes to album download, featured download or polling duration trigger this;
        // contains matches any key that includes one of those names.
        if (( key.contains(getResources().getString(R.string.enable_download_album_images_google_key))) || 
        		( key.contains(getResources().getString(R.string.enable_download_featured_images_google_key)))	||
        			(key.contains(getResources().getString(R.string.google_polling_duration_key)))){
        	synchronized(prefsLock){
        		// Stores a time two hours ahead; runGoogleService treats a stored time above the
        		// current clock as a request to poll at once, and after that poll writes the real
        		// time back.
        		lastPollingTime = SystemClock.elapsedRealtime() + (120 * 60 * 1000) ;
    				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("last_polling_g_key", lastPollingTime);
				editor.commit();
			}
        		
				pollingHandler.removeCallbacks(sessionCheckTask);
				// A 15-second delay lets several setting changes made together collapse into one
				// run, since each change removes the previous pending task.
				pollingHandler.postDelayed(sessionCheckTask, (15 * 1000));
			}
	}
	
    
	
	/**
	 * Re-reads every download setting from preferences, so the static fields always mirror the
	 * stored values at the start of a run.
	 */
	private void loadDownloadSettings(){
	
		Log.d("GooglePhotoService", "27092012 RP1 userimages GooglePhotoService.ENABLE_DOWNLOAD_FEATURED_PHOTOS="+featuredPhotosEnabled);
	 	Log.d("GooglePhotoService", " 27092012 RP1 userimages GooglePhotoService.ENABLE_DOWNLOAD_ALBUM_IMAGES="+albumImagesEnabled);
 		Log.d("GooglePhotoService", " 02102012 RP1 userimages GooglePhotoService.POLLING_SETTING="+pollingInterval);
		
 		
        // prefs is null if this runs before onCreate or loadAuthPreferences assigned it.
        if(prefs == null){
        	prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        }
        prefs.registerOnSharedPreferenceChangeListener(this);
		
		// Falls back to the in-memory value when nothing was stored yet.
		lastPollingTime = prefs.getLong("last_polling_g_key", lastPollingTime);
		albumImagesEnabled =prefs.getBoolean("enable_download_album_images_google_key", false);
		featuredPhotosEnabled = prefs.getBoolean("enable_download_featured_images_google_key", false);
		// The stored string must be a decimal count of milliseconds; the default string is one
		// hour, 3,600,000.
		pollingInterval = Long.parseLong(prefs.getString("google_polling_duration_key", String.valueOf(60 * 60 * 1000)));			
				
		// The login flag decides both whether runGoogleService proceeds and whether downloadUrl
		// sends the auth header.
		googleLoginEnabled = prefs.getBoolean("google_login_key", false);
		// Restores the count of failed 401/403 responses so the three-failure limit spans service
		// restarts.
		loginAttemptsCounter = prefs.getLong("google_login_attempts_counter_key", 0L);
		
		Log.d("GooglePhotoService", "24122012b RP2 userimages GooglePhotoService.ENABLE_DOWNLOAD_TAGGED_PHOTOS="+taggedPhotosEnabled);
		Log.d("GooglePhotoService", "24122012b RP2 userimages GooglePhotoService.ENABLE_DOWNLOAD_FEATURED_PHOTOS="+featuredPhotosEnabled);
		Log.d("GooglePhotoService", "24122012b RP2 userimages GooglePhotoService.GOOGLE_LOGIN_CHECKBOX="+googleLoginEnabled);
		
		Log.d("GooglePhotoService", " 24122012b RP2 userimages GooglePhotoService.ENABLE_DOWNLOAD_ALBUM_IMAGES="+albumImagesEnabled);
 		Log.d("GooglePhotoService", " 24122012b RP2 userimages GooglePhotoService.POLLING_SETTING="+pollingInterval);
 		Log.d("GooglePhotoService", " 04012013 RP2 userimages GooglePhotoService.COUNTER_401_403="+loginAttemptsCounter );
	}

	private void clearGoogleLoginPrefs(){
		//Unchecks the google login and removes the stored account and tokens
		if(prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		}
		Log.d("GooglePhotoService", "04012013 PRE uncheckGoogleDownloadPref GooglePhotoService.GOOGLE_LOGIN_CHECKBOX="+googleLoginEnabled);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean("google_login_key", false);
		editor.remove(accountPrefKey);
		editor.remove(accessTokenPrefKey);
		editor.remove(authTokenPrefKey);		
		
		editor.commit();
		// Re-read from the just-committed preferences, so downloadUrl stops sending the login
		// header on the next request.
		googleLoginEnabled = prefs.getBoolean("google_login_key", false);
		Log.d("GooglePhotoService", "04012013 POST uncheckGoogleDownloadPref GooglePhotoService.GOOGLE_LOGIN_CHECKBOX="+googleLoginEnabled);
	}

	/**
	 * Called for each 401 or 403 reply; the third in a row clears the login.
	 */
	private void incrementLoginAttempt(){
		Log.i("GooglePhotoService", "incrementLoginAttempt");
		this.loginAttemptsCounter++;
		 // For example a stored count of 2 becomes 3, fails this test, and the login is cleared
		 // instead of saved.
		 if(loginAttemptsCounter < 3L){
		    	saveLoginAttemptsCounter();
		    }else{
		    	Log.i("GooglePhotoService", " NOTIFY USER TO RE AUTHENTICATE COUNTER_401_403_LIMITER = "+3L);
		    	resetNumberOfLoginAttempts();
		    	clearGoogleLoginPrefs();

		    	// Runs the re-login task on the main thread after the login preferences are
		    	// already cleared.
		    	mainHandler.post(loginFailureTask);
		    }	
	}
	
	/**
	 * Called after every successful request with login enabled, so the limit counts only
	 * consecutive failures.
	 */
	private void resetNumberOfLoginAttempts(){
		Log.i("GooglePhotoService", "resetNumberOfLoginAttempts");
		loginAttemptsCounter = 0L;
			saveLoginAttemptsCounter();		
	}
		
	/**
	 * Uses commit, so the value is written before returning to the polling thread.
	 */
	private void saveLoginAttemptsCounter(){
		if(prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		}
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putLong("google_login_attempts_counter_key", loginAttemptsCounter);
		editor.commit();
		Log.i("GooglePhotoService", "COUNTER_401_403 = "+loginAttemptsCounter);
	}
	
	
	/**
	 * Runs the feed GET request and returns the response body stream for the XML parser; failures
	 * are rethrown as IOException after 401/403 replies have been counted.
	 */
	private InputStream downloadUrl(FeedUrlBuilder uri) throws IOException {
		Log.d("GooglePhotoService", "downloadUrl");
		Log.d("GooglePhotoService", "29112012 downloadUrl  = "+uri.toString());

	    com.google.api.client.googleapis.GoogleHeaders headers = new com.google.api.client.googleapis.GoogleHeaders();
	    // The pro package name is sent as the application name for both flavors.
	    final String packageName = getResources().getString(R.string.pro_package_name);
	    com.google.api.client.http.HttpResponse response;
	  
	    try {
	    	com.google.api.client.http.HttpRequest request = new com.google.api.client.http.javanet.NetHttpTransport().createRequestFactory().buildGetRequest(uri);
	       
	    	headers.setApplicationName(packageName);
	    	// Requests version 2 of the GData protocol for the feed.
	    	headers.gdataVersion = "2";

	      	Log.d("GooglePhotoService", "07012013  GOOGLE_LOGIN_CHECKBOX="+googleLoginEnabled);
	    	// The token comes from loadAuthPreferences; without login enabled the request goes out
	    	// unauthenticated.
	    	if(googleLoginEnabled){
	    		headers.setGoogleLogin(authToken);
	      	}
	    	// Maps the Atom, media, georss, gml, exif and gphoto namespaces used by photo feeds,
	    	// with Atom as the default.
	    	com.google.api.client.xml.XmlNamespaceDictionary ns = new com.google.api.client.xml.XmlNamespaceDictionary()
            .set("", "http://www.w3.org/2005/Atom")
            .set("openSearch", "http://a9.com/-/spec/opensearchrss/1.0/")
            .set("media", "http://search.yahoo.com/mrss/")
            .set("georss", "http://www.georss.org/georss")
            .set("gml", "http://www.opengis.net/gml")
            .set("exif", "http://schemas.google.com/photos/exif/2007")
            .set("gphoto", "http://schemas.google.com/photos/2007");
	    	request.addParser(new com.google.api.client.http.xml.atom.AtomParser(ns));
	    	
	    	request.setHeaders((com.google.api.client.googleapis.GoogleHeaders) headers);

	      response = request.execute();

		    Log.d("GooglePhotoService", "04012013 RES status message ="+response.getStatusMessage());
		    Log.d("GooglePhotoService", "04012013 RES status CODE ="+response.getStatusCode());
	    } catch (IOException e) {
	    	Log.d("GooglePhotoService", "04012013 error message ="+e.getMessage());

		    String errorMessage = e.getMessage();
	      // Status codes are detected by searching the exception message text, so only messages
	      // that contain "401" or "403" count as login failures.
	      if (errorMessage != null && (errorMessage.contains("401")|| errorMessage.contains("403"))) {
	    	 
	    	 Log.d("GooglePhotoService", "04012013 error 401 403 check TRUE  ="+e.getMessage());

	    	incrementLoginAttempt();


	      }else{
	    	  Log.d("GooglePhotoService", "04012013 error 401 403 check FALSE ="+e.getMessage());

	      }
	      // Wraps the original exception so callers such as requestUserAlbums still see an
	      // IOException and stop that step.
	      throw new IOException(e);
	    }
	      // A successful authenticated request clears the failure count.
	      if(googleLoginEnabled){
			    resetNumberOfLoginAttempts();
		    }
	      
	      // The stream is returned still open; the caller's parser reads it.
	      return response.getContent();
	  }

	/**
	 * Reloaded at the start of every run, so a new account or token saved elsewhere takes effect
	 * on the next poll.
	 */
	private void loadAuthPreferences(){
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		
		accountName = prefs.getString(accountPrefKey , null);
		authToken = prefs.getString(authTokenPrefKey, null);
		// The token itself is never logged; only whether one is present.
		Log.d("GooglePhotoService", "17112012 AUTH_TOKEN= "+(authToken != null ? "<hidden>" : null)+ " \n mpref= "+prefs.toString());

	}

}
