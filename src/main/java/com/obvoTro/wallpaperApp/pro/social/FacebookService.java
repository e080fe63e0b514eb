/*
 * Polls a Facebook account on a timer and saves its album and tagged photos under the public
 * Pictures folder in fbAlbums. onStartCommand posts FacebookCheckRunnable to a handler on a
 * background HandlerThread, and that runnable calls pollFacebook. pollFacebook reloads the stored
 * session and settings and, once the interval has passed, runs fetchAlbums, parseAlbums,
 * downloadAllPhotos and downloadPhotos in that order before rescheduling itself. The album and
 * tagged steps post FacebookResultRunnable to a main-thread handler. A change to the download or
 * interval settings forces a poll a minute later, and three invalid-session checks in a row stop
 * the service.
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
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.download.exception.DownloadLimitException;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obvoTro.utils.AnalyticsHelper;
import com.obvoTro.utils.EventTracker;
import com.obvoTro.wallpaperApp.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookService  extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,EventTracker{
	
	private static final String TAG = "FacebookService";
	
	/**
	 * Static, set in onCreate, and used by pollFacebook, onStartCommand and the preference
	 * listener to post or cancel checkRunnable on the background looper.
	 */
	private static FacebookServiceHandler serviceHandler;

	private static boolean initialized = true;
	
	/**
	 * Guards the write and save of lastPollingTime, which pollFacebook does on the background
	 * thread and onSharedPreferenceChanged does on the main thread.
	 */
	protected static Object pollLock = new Object();
	
	
	public static boolean newPhotosDownloaded=false;
	
	/**
	 * Set after each album or tagged step to whether that step saved at least one photo.
	 * FacebookResultRunnable reads these flags to pick its notifications, and onStartCommand
	 * resets them.
	 */
	public static boolean newTaggedPhotos=false;
	public static boolean newAlbumPhotos=false;
	
	public static long startCounter=0;
	public static long totalCounter=0;
	
	
	/**
	 * With a limit of 2, the first two invalid checks schedule a retry and the third in a row
	 * (counter 3) calls stopSelf.
	 */
	private static  long invalidSessionRetryLimit=2;
	private static long invalidSessionCounter=0;
	/**
	 * elapsedRealtime of the last heartbeat event; a heartbeat goes out at most once an hour
	 * unless a poll is forced.
	 */
	private static long lastHeartbeatTime=0;
	
	/**
	 * Time of the last poll on the elapsedRealtime clock, also saved under last_polling_fb_key. A
	 * value later than now marks a forced poll.
	 */
	private static long lastPollingTime=0;
	
	/**
	 * Poll interval in milliseconds; it is 5 minutes until loadSettings replaces it from
	 * preferences, where the default is one hour.
	 */
	protected static long pollingTime=1000*60*5;
	protected static long sessionCheckInterval=1000*60*3;
	

	protected static boolean enableDownloadAlbumImages = false;
	protected static boolean enableDownloadTaggedImages = false;
	
	protected static  int stickyFlag= Service.START_STICKY;

    static int notificationCount=0;
	
	/**
	 * Downloads stop when the album folder's volume has fewer than this many whole megabytes
	 * usable.
	 */
	private static long minFreeSpaceMb=512;
	
	
	private static boolean recentlyPolled=false;

	private SharedPreferences mPreferences;
	// created on the thread that creates the service; used to post the download results
	private Handler mUiHandler = new Handler();
	protected GoogleAnalyticsTracker mTracker;
	
	

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Re-reads the token and its expiry from the default preferences on every check, so new values
	 * stored under these keys apply at the next check. A missing token gives null and a missing
	 * expiry gives 0.
	 */
	private void restoreSession() {
		 mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		mAccessToken = mPreferences.getString("access_token", null);
		mAccessExpires = mPreferences.getLong("access_expires", 0);
		Log.d(TAG, "access_token set = "+  (mAccessToken != null) +" \n mpref= " +mPreferences.toString());
		Log.d(TAG, "mExpires = "+ mAccessExpires);
		 mFacebook.setAccessToken(mAccessToken);
		 mFacebook.setAccessExpires(mAccessExpires);
		 Log.d(TAG, "mFacebook.isvalided = "+ mFacebook.isSessionValid());
	}
	
	
	/**
	 * Runs the tagged step only when it is enabled. A DownloadLimitException from the space check
	 * is shown as a toast and logged and goes no further.
	 */
	private  void downloadTaggedIfEnabled() {
if (enableDownloadTaggedImages) {
    	
	try {
			downloadTaggedPhotos();
	
		}catch (DownloadLimitException exceedFacebookDownloadLimit)  
	    
		{
			Log.d(TAG, "01102012a ExceedFacebookDownloadLimit= " + exceedFacebookDownloadLimit);
			Toast.makeText(this.context, "Unable to download any more images due to low  memory ", Toast.LENGTH_LONG).show();
			exceedFacebookDownloadLimit.printStackTrace();
		}
    	
    }else {
    	Log.i(TAG, "FacebookService.ENABLE_DOWNLOAD_TAGGED_PHOTOS= " + enableDownloadTaggedImages);
    }
		
	}


	/**
	 * The counts are zeroed first so each poll reports only the photos saved in that poll. The
	 * tagged step runs even when the album step ran out of space; downloadPhotos checks the space
	 * again and can fail the same way.
	 */
	private void downloadAllPhotos() {
		
		mTaggedPhotoCount = 0;
		mAlbumPhotoCount = 0;
		
		if (enableDownloadAlbumImages) {
			try {
				
				// download album images into folders by album name
				// if image exists don't download
				downloadAlbumPhotos();
				
			} catch (DownloadLimitException exceedFacebookDownloadLimit) {
				Toast.makeText(this.context, "Unable to download any more images due to low  memory ", Toast.LENGTH_LONG).show();
				Log.d(TAG, "01102012a ExceedFacebookDownloadLimit= " + exceedFacebookDownloadLimit);
				exceedFacebookDownloadLimit.printStackTrace();
			}
	    	
	    }else {
	    	Log.i(TAG, "FacebookService.ENABLE_DOWNLOAD_ALBUM_IMAGES= " + enableDownloadAlbumImages);
	    }
		downloadTaggedIfEnabled();
		
	}
	
	/**
	 * Requests the album list for the session's user. A URL or network error is only logged, so
	 * parseAlbums and every download step are skipped for this poll.
	 */
	private void fetchAlbums() {
		
		try {
			parseAlbums(mFacebook.request("me/albums"));

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private JSONObject mFacebookJsonResp=null;
	private JSONArray mFacebookAlbums=null;
	private JSONArray mFacebookPhotos=null;
	private JSONObject mFacebookPaging=null;
	
	Facebook  mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	private AsyncFacebookRunner mFbRunner = new AsyncFacebookRunner(mFacebook);
	protected String mPendingUrl="";
	
	/**
	 * Makes one folder per album, records album ids and folder names in two parallel arrays, and
	 * then starts the downloads. The arrays are one longer than the album count, so the last slot
	 * stays null and downloadAlbumPhotos skips it; 3 albums give arrays of length 4. A
	 * JSONException ends the loop but still reaches downloadAllPhotos, which comes after the
	 * catch. If the answer has no data array, the arrays are not replaced and any from an earlier
	 * poll stay in use.
	 */
	protected void parseAlbums(String facebookJsonString) {

		try {
			
			// The albums folder is set before the answer is read, so tagged photos still have
			// their folder when the albums answer holds no data.
			File exPictureFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			
			mAlbumsFolder = new File(exPictureFileDir.getPath() + "/fbAlbums");
			mAlbumFolderCreated =  mAlbumsFolder.mkdir(); 
			this.mFacebookJsonResp = new JSONObject(facebookJsonString);
			this.mFacebookAlbums = mFacebookJsonResp.getJSONArray("data");
			
			Log.d(TAG, " number of albums = "+this.mFacebookAlbums.length() +"\n " + "\n ");
				
				int numberOfAlbums= this.mFacebookAlbums.length();
				
				mAlbumIdArray = new String[numberOfAlbums+1];
				mAlbumNamesArray = new String[numberOfAlbums+1];
				
				for (int i = 0; i < numberOfAlbums; i++) {
					
					mCoverPhotoId = null;
					
					mImageBuffer.clear();
					
					mAlbumId = this.mFacebookAlbums.getJSONObject(i).getString("id");
					
					mAlbumName = this.mFacebookAlbums.getJSONObject(i).getString("name");
					
					mAlbumIdArray[i] = mAlbumId;
					
					if (this.mFacebookAlbums.getJSONObject(i).has("cover_photo")) {
						mCoverPhotoId = this.mFacebookAlbums.getJSONObject(i).getString("cover_photo");
					}
					
					try {
						URLEncoder.encode(mAlbumName, "UTF-8");
						
						// album names are cut to 20 characters for the folder name
						int folderNameMaxLength = 20;
						// Names of 20 characters or more are cut to the first 20 and trimmed, so a
						// 25-character name keeps characters 0 to 19 minus trailing spaces. A name
						// of exactly 20 characters only loses trailing spaces.
						if (mAlbumName.length() > folderNameMaxLength - 1) {
							String folderName = mAlbumName;
							folderName = folderName.substring(0, folderNameMaxLength);
							folderName = folderName.trim();
							mAlbumName = folderName;
							facebookJsonString += "\n encoded albumName= " + mAlbumName;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						
					}
					
					mAlbumNamesArray[i] = mAlbumName;
					
					mAlbumFolder = new File(mAlbumsFolder + "/" +mAlbumName);
					
					// mkdir returns false when the folder already exists, as it does after the
					// first poll; the result is only stored.
					mAlbumDirCreated = mAlbumFolder.mkdir();
					
					trackEvent("CAT_FB_SERVICE_", "NEW ALBUM", "NEW ALBUM", 1);
					
				}
				
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		downloadAllPhotos();
		
	
	}


	/**
	 * Sets context before anything reads it, registers the preference listener and starts the
	 * background HandlerThread. serviceHandler must exist before onStartCommand posts to it.
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		context=this;

		mTracker= AnalyticsHelper.getInstance(/*aId*/ "UA-XXXXXXXX-X",/*apiBatch*/ 20,this).getTracker();
mTracker.trackPageView("/CAT_FB_SERVICE_create_"+Build.MANUFACTURER+"_"+Build.MODEL);
		
		
		trackEvent("CAT_FB_SERVICE_create_",Build.MANUFACTURER,Build.MODEL, 1);
		
		 mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		 
		 mPreferences.registerOnSharedPreferenceChangeListener(this);
		
		 // background thread for the polling runnables
		 handlerThread = new HandlerThread(FACEBOOK_SERVICE_HANDLER_THREAD_NAME , Process.THREAD_PRIORITY_BACKGROUND);
		 
		 handlerThread.start();
		 
		 mHandlerLooper = handlerThread.getLooper();
		 		 
		 serviceHandler = new FacebookServiceHandler(this,mHandlerLooper);
		super.onCreate();
	}
	
	private File mPhotoFile= null;
	private String mAlbumName = null;
	private String[] mAlbumNamesArray=null;
	private String mAlbumId = null;
	private String mPhotoId = null;
	private String mCoverPhotoId = null;
	private String[] mAlbumIdArray = null;
	private boolean mAlbumFolderCreated = false;
	private boolean mAlbumDirCreated = false;
	private File mAlbumsFolder = null;
	private File mAlbumFolder=null;
	/**
	 * Per-poll counts of saved photos. They are zeroed by downloadAllPhotos and onStartCommand and
	 * read by FacebookResultRunnable on the main thread.
	 */
	int mTaggedPhotoCount = 0;
	int mAlbumPhotoCount = 0;
	private Runnable pollRunnable = new FacebookPollRunnable(this);
	private Runnable checkRunnable = new FacebookCheckRunnable(this);
	private Runnable resultRunnable = new FacebookResultRunnable(this);
	private long mAccessExpires=0;
	
	/**
	 * Adds the photos saved from each album's photos edge to mAlbumPhotoCount. A JSON or IO error
	 * from one album skips the remaining albums, but the flag and the result post below still run
	 * with the partial count. A DownloadLimitException skips both and goes up to
	 * downloadAllPhotos.
	 */
	private void downloadAlbumPhotos() throws DownloadLimitException {
		
		mFacebookPhotos = null;	
		if (mAlbumIdArray != null && mAlbumIdArray.length >= 1) {
			try {
				
				int len = mAlbumIdArray.length;
				for (int i=0;i< len;i++) {
				
					Log.d(TAG, "20092012  albumArray["+i +"]=; = "+ mAlbumIdArray[i]);
					mAlbumId = mAlbumIdArray[i];
					mAlbumName = mAlbumNamesArray[i];
					
					if (mAlbumName != null){
						
						mAlbumPhotoCount += downloadPhotos(mAlbumName, mAlbumId+"/photos");
					}
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		
			newAlbumPhotos = mAlbumPhotoCount > 0;
			
			mUiHandler.post(resultRunnable);
		}
		
	}
	
	/**
	 * Saves photos from me/photos into the tagged_photos folder under the albums folder that
	 * parseAlbums set. On an error the count keeps the zero that downloadAllPhotos gave it.
	 */
	private void downloadTaggedPhotos() throws DownloadLimitException {
		
		mFacebookPhotos = null;
		
		try {
			mTaggedPhotoCount = downloadPhotos("tagged_photos",
					"me/photos");
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		newTaggedPhotos = mTaggedPhotoCount > 0;
		mUiHandler.post(resultRunnable);
	}
	
	private boolean mBusy=false;
	 private ByteArrayBuffer mImageBuffer = new  ByteArrayBuffer(100);
	

	/**
	 * Saves each photo in one graph response as its id plus .jpg in albumName's folder and returns
	 * how many new files it wrote. Photos already on disk are skipped and not counted, so repeated
	 * polls fetch only new ones. The method is synchronized and uses the shared buffer, stream and
	 * photo-file fields.
	 */
	private synchronized int downloadPhotos(String albumName, String graphPathUrl) throws JSONException, IOException, DownloadLimitException {
		
		int numberOfPhontosDownLoaded=0;
		
		File destinationAlbumFolder =   new File(mAlbumsFolder +"/"+  albumName);
		
		// An album name such as "../x" would lead out of the albums folder; such an album is
		// skipped.
		if (!destinationAlbumFolder.getCanonicalPath().startsWith(mAlbumsFolder.getCanonicalPath() + File.separator)) {
			return numberOfPhontosDownLoaded;
		}
		if (destinationAlbumFolder != null ){
			
			destinationAlbumFolder.mkdir();
			Log.d(TAG, "01102012a  destinationAlbumFolder path = " + destinationAlbumFolder.toString());
			Log.d(TAG, "01102012a  destinationAlbumFolder usablespace in MB =" + (float)destinationAlbumFolder.getUsableSpace()/1024/1024+ " total space =" + (float)destinationAlbumFolder.getTotalSpace()/1024/1024 );
			
			// Usable space is compared in whole megabytes after integer division. With 600 MB
			// usable the check passes; with 511 MB it throws before any request is made.
			if (destinationAlbumFolder.getUsableSpace()/1024/1024 < minFreeSpaceMb) {
				
				trackEvent("CAT_FB_SERVICE_","EXCEEED AVAILABLE SPACE", String.valueOf(minFreeSpaceMb), 1);
				throw new DownloadLimitException("less than " + minFreeSpaceMb + " of "+ destinationAlbumFolder.getUsableSpace()/1024/1024 + " available ");
				
			}
			
			// The graph request blocks this background thread, and an IOException from it goes to
			// the caller.
			this.mFacebookJsonResp = new JSONObject(this.mFacebook.request(graphPathUrl));
			
			try {
				// A response without data returns 0 through the catch below; a missing paging
				// object is only logged.
				mFacebookPhotos = mFacebookJsonResp.getJSONArray("data");
				try{
					mFacebookPaging = mFacebookJsonResp.getJSONObject("paging");
					Log.d(TAG, "29092012a has paging  for album  = "+ albumName);
				}catch(Exception e){
					Log.d(TAG, "29092012b paging error for album  = "+ albumName);
					e.printStackTrace();
				}
				
			} catch (JSONException e) {
				// sometimes no "data" entry exists
				Log.d(TAG, "20092012 error  mFacebookJsonResp = "+ mFacebookJsonResp.toString());
				e.printStackTrace();
				return numberOfPhontosDownLoaded;
			}
			
			
				int len=mFacebookPhotos.length();
				
				for (int i=0;i<len;i++) {
					
					
					// The buffer is shared by all photos, so it is cleared here; otherwise the
					// previous image's bytes would start this file.
					mImageBuffer.clear();
					// An entry without id or source throws JSONException, which leaves this method
					// and is caught by the caller.
					mPhotoId = mFacebookPhotos.getJSONObject(i).getString("id");
					
					String url =mFacebookPhotos.getJSONObject(i).getString("source");
					
					mPhotoFile = new File(destinationAlbumFolder + "/"+mPhotoId+".jpg");
					
					// only photos that are not stored yet are downloaded
					if (!mPhotoFile.exists()) {
						// The empty file exists before the download starts, and the catch below
						// deletes it if the download fails.
						mPhotoFile.createNewFile();
						try {
						URL urlToBitmap = new URL(url);
					    URLConnection ucon = urlToBitmap.openConnection();
					    InputStream is = ucon.getInputStream();
					    mInputStream = new BufferedInputStream(is);
					    int current = 0;

					    
					    // Reads one byte at a time through the buffered stream, so the whole image
					    // is held in memory before the file is written.
					    while ((current = mInputStream.read()) != -1) 
					    {
					    	mImageBuffer.append((byte) current);
					        
					    }
					    mInputStream.close();

					 mFileTempOutput = new FileOutputStream(mPhotoFile);
					 mFileTempOutput.write(mImageBuffer.toByteArray());
					 
					 mFileTempOutput.close();
						} catch (IOException e) {
							// A failed download leaves no file behind, so a later poll fetches the
							// photo again; this poll goes on with the next one.
							e.printStackTrace();
							mPhotoFile.delete();
							continue;
						} finally {
							if (mInputStream != null) mInputStream.close();
							if (mFileTempOutput != null) mFileTempOutput.close();
						}
					 
					 // Reached only after the file was written, so failed downloads and existing
					 // files are not counted.
					 numberOfPhontosDownLoaded = numberOfPhontosDownLoaded + 1;
					
					}
				
			}
				
				if (numberOfPhontosDownLoaded>0) {
					trackEvent("CAT_FB_SERVICE_","ALBUM","NEW PHOTOS DL", 1);
				}
				
				return numberOfPhontosDownLoaded;
				
		
		}		
		
		return numberOfPhontosDownLoaded;
		
	}
		
	
	private BufferedInputStream mInputStream=null;
	private FileOutputStream mFileTempOutput;
	
	private InputStream mInputStreamTemp=null;

	/**
	 * Quitting the HandlerThread drops any checkRunnable still queued, so no further checks run on
	 * it.
	 */
	@Override
	public void onDestroy() {
		if (mTracker != null){
			mTracker.trackPageView("/CAT_FB_SERVICE_destroy_"+Build.MANUFACTURER+"_"+Build.MODEL);
			trackEvent("CAT_FB_SERVICE_", "CAT_FB_SERVICE_destroy_", "CAT_FB_SERVICE_destroy", 1);
			mTracker.dispatch();
		}
		if (AnalyticsHelper.getInstance() != null) {
			AnalyticsHelper.getInstance().stop();
		}
		
		try {
			if (this.mInputStreamTemp != null) {
				mInputStreamTemp.close();
			}
		} catch (IOException e) {
		
			e.printStackTrace();
		}
		
		mPreferences.unregisterOnSharedPreferenceChangeListener(this);
		handlerThread.quit();
		handlerThread = null;
		
		super.onDestroy();

	 }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "onStart");
		super.onStart(intent, startId);
	}
   
	private Looper mHandlerLooper;
	private HandlerThread handlerThread;
	private static final String FACEBOOK_SERVICE_HANDLER_THREAD_NAME = "FACEBOOK_SERVICE_HANDLER_THREAD_NAME";
	Context context;
	protected String mAccessToken;
	
	
	/**
	 * Runs on the background thread for each check. With a valid session it reloads the settings,
	 * sends the hourly heartbeat, and polls when lastPollingTime lies ahead of now or pollingTime
	 * has passed; in this branch only a poll schedules the next check. With an invalid session it
	 * counts the failure and then either stops the service or checks again after
	 * sessionCheckInterval.
	 */
	void  pollFacebook() {	
		
		restoreSession();
		
		
		
		if ( mFacebook.isSessionValid()) {
			
			invalidSessionCounter = 0;
			loadSettings();
			// True when lastPollingTime is later than now, as when onSharedPreferenceChanged sets
			// it two hours ahead; it forces both the heartbeat and the poll.
			recentlyPolled = SystemClock.elapsedRealtime()<  lastPollingTime;
			if (recentlyPolled || SystemClock.elapsedRealtime() -  lastHeartbeatTime >  (1000*60*60)) {//1 hrs
				 lastHeartbeatTime = SystemClock.elapsedRealtime();
				
				trackEvent("CAT_FB_SERVICE_","BEATING", "HEARTBEAT_" + Build.MODEL, 1);
				
				if (mTracker != null) {
					 mTracker.trackPageView("/CAT_FB_SERVICE__Heartbeat_" + Build.MODEL);
				 }
				
			}
			if (recentlyPolled || SystemClock.elapsedRealtime() - lastPollingTime > pollingTime) {
				synchronized (FacebookService.pollLock) {
					// Storing the current time also ends the forced state, so the next check waits
					// a full pollingTime again.
					lastPollingTime = SystemClock.elapsedRealtime();
					 SharedPreferences.Editor editor =  mPreferences.edit();
					 editor.putLong(FACEBOOK_LAST_POLLING_TIME_KEY, lastPollingTime);
					 editor.commit();
			
				}
				fetchAlbums();
				
				// Wall-clock time of the next check, used only in the log.
				long nextServicePollTimeMillis= Calendar.getInstance().getTimeInMillis() + pollingTime;
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTimeInMillis(nextServicePollTimeMillis);
				String nextServicePollTime = calendar2.getTime().toString();
				 
				// Splits pollingTime into hours, minutes and seconds: 3600000 gives " 1 hours, 0
				// min, 0 sec" and 300000 gives " 0 hours, 5 min, 0 sec".
				String pollingTimeString = String.format(" %d hours, %d min, %d sec", 
						    TimeUnit.MILLISECONDS.toHours(pollingTime),
						    TimeUnit.MILLISECONDS.toMinutes(pollingTime) - 
						    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(pollingTime)),
						    TimeUnit.MILLISECONDS.toSeconds(pollingTime) - 
						    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(pollingTime))
						);
				 
				// Removing first leaves a single pending check, so this one replaces any check
				// already queued.
				serviceHandler.removeCallbacks(checkRunnable);
				serviceHandler.postDelayed(checkRunnable,  pollingTime);
			
				Log.i(TAG, "02102012 FB CHECK IN = " + pollingTime + " pollingTime" +pollingTimeString);
				Log.i(TAG, "02102012 FB CHECK AT = " + nextServicePollTime);
				
				Log.d(TAG, "04102012 FacebookService.NEW_PHOTOS_DOWNLOADED ACTION_MEDIA_MOUNTED "+FacebookService.newPhotosDownloaded);
					
				 // FacebookResultRunnable sets this flag on the main thread, and only onStartCommand
				 // clears it.
				 if (newPhotosDownloaded  ) {
					 // force the media scanner to pick up the new photos
					 MediaScannerConnection.scanFile(context, new String[] {Environment.getExternalStorageDirectory().toString()}, null, null);
					}
			}
			Log.i(TAG, "runFacebookService complete");
		}
		
		else {
			// The counter is static and goes back to zero only when a session is valid.
			invalidSessionCounter = invalidSessionCounter + 1;
			Log.d(TAG," 15102012 INVALID_SESSION_COUNTER = " + invalidSessionCounter);
			if (invalidSessionCounter > invalidSessionRetryLimit) {
				Log.d(TAG," 15102012 INVALID_SESSION_COUNTER > INVALID_SESSION_RETRY_LIMIT = " + (invalidSessionCounter > invalidSessionRetryLimit));
				
				if (mTracker != null){ mTracker.trackPageView("/CAT_FB_SERVICE__facebook_invalid_Session" +Build.MODEL);}
				
				stopSelf();
				
			}else {
				
				Log.d(TAG," 15102012 check facebook.isvalidsession in = " + (sessionCheckInterval/1000/60)); 
				serviceHandler.removeCallbacks(checkRunnable);
				serviceHandler.postDelayed(checkRunnable,  sessionCheckInterval);
				
			}
		}
		
	}
	
	
	/**
	 * Each start clears the result flags and counters and replaces any pending check with one that
	 * runs at once. The base Service value it returns is normally START_STICKY, so the system
	 * restarts the service after killing it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		
		newTaggedPhotos=false;
		newAlbumPhotos=false; 
		 newPhotosDownloaded=false;
		
		notificationCount = 0;
		mTaggedPhotoCount = 0;
		mAlbumPhotoCount = 0;
	
		FacebookService.totalCounter = 0;
		FacebookService.startCounter = FacebookService.totalCounter;
		serviceHandler.removeCallbacks(checkRunnable);
		serviceHandler.post(checkRunnable);
		
		int actualStartFlags= super.onStartCommand(intent, flags, startId);
		Log.d(TAG, "05102012 Service.START_STICKY = 1 acutual return from super.onStartCommand(intent, flags, startId) = "+ actualStartFlags);
		return actualStartFlags;
	}


	/**
	 * Reacts only to the album, tagged or interval settings. Keys are matched with contains, so
	 * any key that holds one of those strings also matches. Setting lastPollingTime two hours
	 * ahead makes the check posted one minute later poll at once, whatever the interval. The
	 * parameter hides the field, so the editor is taken from this.mPreferences.
	 */
	@Override
	public void onSharedPreferenceChanged( SharedPreferences  mPreferences,final String keyString) {
		Log.d(TAG, "29092012  onSharedpre = "+keyString+" " + mPreferences);
	
		
		if (keyString.contains(this.getResources().getString(R.string.enable_download_album_images_fb_key)) ||
				keyString.contains(this.getResources().getString(R.string.enable_download_tagged_images_fb_key)) ||
				keyString.contains(this.getResources().getString(R.string.fb_polling_duration_key))) {
			synchronized (FacebookService.pollLock) {
				lastPollingTime =  SystemClock.elapsedRealtime()+  (1000*60*60*2);
				
				 SharedPreferences.Editor  editor =  this.mPreferences.edit();
				 editor.putLong(FACEBOOK_LAST_POLLING_TIME_KEY,  lastPollingTime);
				 editor.commit();
				
			}
			serviceHandler.removeCallbacks(checkRunnable);
			serviceHandler.postDelayed(checkRunnable, 1000*60);
		}
	}
	
	/**
	 * Reads the settings with literal keys on every check, so a changed interval applies from the
	 * next check. lastPollingTime keeps its current value when none is stored, and pollingTime is
	 * stored as milliseconds in a string with a default of 3600000, one hour.
	 */
	private void loadSettings() {
		
		Log.d(TAG, "27092012 RP1 userimages FacebookService.ENABLE_DOWNLOAD_TAGGED_PHOTOS="+
				FacebookService.enableDownloadTaggedImages );
		
		Log.d(TAG, " 27092012 RP1 userimages FacebookService.ENABLE_DOWNLOAD_ALBUM_IMAGES="+
				FacebookService.enableDownloadAlbumImages);
		
		Log.d(TAG, " 02102012 RP1 userimages FacebookService.POLLING_SETTING="+
				pollingTime);
		 if( mPreferences == null) {
			     mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		 }
		 
		 mPreferences.registerOnSharedPreferenceChangeListener(this);
		 
lastPollingTime =   mPreferences.getLong(FACEBOOK_LAST_POLLING_TIME_KEY, lastPollingTime );
		 enableDownloadAlbumImages =   mPreferences.getBoolean("enable_download_album_images_fb_key", false);
		 enableDownloadTaggedImages =   mPreferences.getBoolean("enable_download_tagged_images_fb_key", false);
		pollingTime = Long.parseLong(mPreferences.getString("fb_polling_duration_key", String.valueOf(1000*60*60)));
	
	
		Log.d(TAG, "02102012b RP2 userimages FacebookService.ENABLE_DOWNLOAD_TAGGED_PHOTOS="+
				FacebookService.enableDownloadTaggedImages );
		
		Log.d(TAG, " 02102012b RP2 userimages FacebookService.ENABLE_DOWNLOAD_ALBUM_IMAGES="+
				FacebookService.enableDownloadAlbumImages);
		
		Log.d(TAG, " 02102012b RP2 userimages FacebookService.POLLING_SETTING="+
				pollingTime);
	}
	
	/**
	 * The event is dropped when no tracker exists.
	 */
	@Override
	public void trackEvent(String string,String action,String param,int i){
		if(mTracker !=null){
		mTracker.trackEvent(string, action, param,  i);
		}
	}
	
	private static final String FACEBOOK_LAST_POLLING_TIME_KEY = "last_polling_fb_key";
	
}
