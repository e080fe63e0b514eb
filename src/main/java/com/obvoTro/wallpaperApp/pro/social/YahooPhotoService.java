/*
 * Runs as a background service that, on a background-priority handler thread, downloads a user's
 * photos from a photo web API into category folders under Pictures/YAlbums. Each poll reloads
 * tokens and settings from default shared preferences, then runs one fixed chain: fetch the album
 * list and create album folders, then download album, tagged, favourite and recent photos in turn,
 * skipping any category that is switched off. Every request is OAuth-signed, and repeated 401/403
 * answers disable the login and post a re-authentication task to the main thread. Static fields
 * hold the poll timing, flags and counters shared between preference changes, poll runs and the
 * posted tasks.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obvoTro.utils.AnalyticsHelper;
import com.obvoTro.utils.EventTracker;
import com.obvoTro.utils.OAuthConsumerFactory;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polls Yahoo at set intervals for updated user images and updates the storage
 * if new images are available.
 * 
 */
public class YahooPhotoService extends Service implements
		SharedPreferences.OnSharedPreferenceChangeListener, EventTracker {

	/**
	 * Static so the preference listener and the poll code reach the same handler; onCreate
	 * replaces it with one bound to the new background looper.
	 */
	private static YahooServiceHandler serviceHandler;
	public static boolean yahooLoginEnabled = false;
	private static String savedAuthToken = null;
	public static String accountPrefKey = "YAHOO_ACCOUNT";
	public static String accessTokenKey = "YAHOO_ACCESS_TOKEN_KEY";
	public static String authTokenKey = "YAHOO_AUTH_TOKEN_KEY";
	protected static String authToken = null;
	private static String savedTokenSecret = null;
	public static boolean newPhotosDownloaded = false;
	public static boolean taggedPhotosDownloaded = false;
	public static boolean albumPhotosDownloaded = false;
	public static boolean featuredPhotosDownloaded = false;
	public static boolean favPhotosDownloaded = false;
	public static boolean recentPhotosDownloaded = false;
	public static long lastDownloadTime = 0L;
	public static long lastAlbumCount = 0L;
	public static long lastPhotoCount = 0L;
	/**
	 * Compared with invalidSessionCounter: the idle run that pushes the counter above 2 stops the
	 * service, so two idle runs retry and the third stops.
	 */
	private static long invalidSessionRetryLimit = 2;
	private static long invalidSessionCounter = 0;
	protected static long loginAttemptCounter = 0;
	/**
	 * Megabytes of usable space that downloadAlbum requires in the target folder before it fetches
	 * any photo list.
	 */
	private static long minFreeSpaceMb = 512;
	private static boolean pollingDue = false;
	/**
	 * Cap on files per folder and on photos handled per list; requestUserAlbums sets 10 for lite
	 * or 50 otherwise on each poll, and handleLoginFailure drops it to 1.
	 */
	private static int MAX_PHOTO_LIMIT = 50;
	private static boolean liteEdition = false;
	private static long lastHeartbeatTime = 0;
	/**
	 * An elapsedRealtime value; a value in the future marks a forced poll, as set by
	 * onSharedPreferenceChanged and read by runYahooService.
	 */
	private static long lastPollingTime = 0;
	/**
	 * Milliseconds: 60 * 60 * 1000 = 3,600,000, one hour, until loadSettings replaces it from
	 * preferences.
	 */
	protected static long pollingInterval = 60 * 60 * 1000;
	/**
	 * One twentieth of an hour: 3,600,000 / 20 = 180,000 ms, so idle runs retry every three
	 * minutes.
	 */
	protected static long invalidSessionRetryDelay = (60 * 60 * 1000) / 20;
	protected static boolean enableAlbumImages = false, enableTaggedImages = false;
	protected static boolean enableFeaturedImages = false, enableFavouriteImages = false;
	protected static boolean enableRecentImages = false;
	protected static int maxConcurrentDownloads = 1;
	static int notificationCount = 0;
	private static boolean pollingActive = false;
	/**
	 * Fallback for downloadAlbum when fetching a list fails; each call clears it first, so a
	 * failed fetch leads to zero downloads.
	 */
	private static List<YahooPhotoEntry> emptyPhotoList = new ArrayList<YahooPhotoEntry>();
	/**
	 * Guards each write of lastPollingTime together with its saved copy under last_polling_y_key.
	 */
	protected static Object pollLock = new Object();
	private static String edition = "lite";
	protected YahooPhotoJsonParser photoListParser;
	protected Context appContext;
	private SharedPreferences prefs;
	private HandlerThread handlerThread;
	/** the status of the last answer openUrlStream read */
	private int responseStatus;
	private Looper looper;
	private FileOutputStream outputStream;
	private List<YahooPhotoEntry> albumEntries;
	protected GoogleAnalyticsTracker tracker;
	private String albumFolderName = null;
	/**
	 * Built by createAlbumFolders at the same indexes as albumEntries; downloadAlbumImages reads
	 * it by index and skips null slots.
	 */
	private String[] albumFolderNames = null;
	private String currentAlbumId = null;
	private String currentPhotoTitle = null;
	private String currentAlbumTitle = null;
	private String[] albumIdList = null;
	private long lastSyncTime = 0L;
	private JSONObject userInfoJson = null;
	private JSONArray photoJsonArray = null;
	private JSONArray albumJsonArray = null;
	private JSONObject userJson = null;
	int taggedDownloadCount = 0, albumDownloadCount = 0, featuredDownloadCount = 0;
	int recentDownloadCount = 0, favDownloadCount = 0;
	/**
	 * pollTask is posted to serviceHandler; downloadDoneTask and reauthTask are posted to
	 * mainHandler.
	 */
	private Runnable pollTask = new YahooRunnable(this);
	private Runnable downloadDoneTask = new YahooResultRunnable(this);
	private Runnable reauthTask = new YahooReLoginRunnable(this);
	/**
	 * Growable buffer, initial capacity 100 bytes, reused for every image and cleared before each
	 * download.
	 */
	private ByteArrayBuffer imageBuffer = new ByteArrayBuffer(100);
	private BufferedInputStream imageStream = null;
	private InputStream responseStream = null;
	private boolean albumsRootCreated = false;
	private boolean albumFolderCreated = false;
	private File albumsRoot = null;
	private File albumFolder = null;
	private File imageFile = null;
	private List<YahooPhotoEntry> currentEntries = null;
	protected String userNsid = null;
	protected String accessToken = null;
	protected String accessTokenSecret = null;
	/**
	 * Created when the service object is constructed, which Android does on the main thread, so
	 * posts here run on the main looper, not the background thread.
	 */
	private Handler mainHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {

		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("YahooPhotoService", "onCreate");
		appContext = this;
		String packageName = this.getPackageName();
		Resources pkgRes = this.getResources();

		// Compares the package name, ignoring case, with the lite package name resource; any other
		// package counts as pro.
		if (packageName.equalsIgnoreCase(pkgRes
				.getString(R.string.lite_package_name))) {
			edition = "lite";
		} else {
			edition = "pro";
		}
		 tracker = AnalyticsHelper.getInstance("UA-XXXXXXXX-X", 20,
		 this).getTracker();
		 tracker.trackPageView("/CAT_YAHOO_SERVICE_" + edition
		 + "/create_" + Build.MANUFACTURER + "_" + Build.MODEL);
		 String eventcategory = "CAT_YAHOO_SERVICE_" + edition + "_create_";
		 trackEvent(eventcategory, Build.MANUFACTURER, Build.MODEL, 1);

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// All polls and downloads run on this thread through serviceHandler, keeping network and
		// file work off the main thread.
		handlerThread = new HandlerThread("YAHOO_SERVICE_HANDLER_THREAD_NAME",
				Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		looper = handlerThread.getLooper();
		serviceHandler = new YahooServiceHandler(this, looper);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		// Quitting the looper drops any pending pollTask, so no poll runs after the service is
		// destroyed.
		handlerThread.quit();
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sPrefs, String key) {
		Resources res = getResources();
		Log.d("YahooPhotoService", "19022013  onSharedpre = " + key + " "
				+ sPrefs);
		// A substring match: any key containing one of the five source toggles or the polling
		// duration key reschedules polling.
		if (key.contains(res
				.getString(R.string.enable_download_album_images_yahoo_key))
				|| key.contains(res
						.getString(R.string.enable_download_featured_images_yahoo_key))
				|| key.contains(res
						.getString(R.string.yahoo_polling_duration_key))
				|| key.contains(res
						.getString(R.string.enable_download_recent_images_yahoo_key))
				|| key.contains(res
						.getString(R.string.enable_download_tagged_images_yahoo_key))
				|| key.contains(res
						.getString(R.string.enable_download_favourite_images_yahoo_key))) {
			synchronized (pollLock) {
				// Two hours ahead of now forces the next run to poll, because runYahooService
				// treats now < lastPollingTime as due. E.g. a change at elapsed 1,000,000 ms
				// stores 8,200,000; the run 15 s later at 1,015,000 is below it, so it polls.
				lastPollingTime = SystemClock.elapsedRealtime() + 1000 * 60
						* 60 * 2;
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("last_polling_y_key", lastPollingTime);
				editor.commit();
			}
			// Removing before posting collapses a burst of changes into one pending poll, 15 s
			// after the last change.
			serviceHandler.removeCallbacks(pollTask);
			serviceHandler.postDelayed(pollTask, 1000 * 15);
		}
	}

	/**
	 * Creates one folder per album entry and records its name, then always calls
	 * requestAlbumImages, even for a null list, so the later categories still download.
	 */
	protected void createAlbumFolders(List<YahooPhotoEntry> result) {
		if (result != null) {
			try {
				this.albumEntries = result;
				this.createAlbumsRoot();
				Log.d("YahooPhotoService",
						"17022013 number of albums = " + this.albumEntries.size()
								+ "\n \n ");
				int albumCount = albumEntries.size();
				// Indexes 0 to albumCount - 1 line up with albumEntries, which downloadAlbumImages
				// relies on.
				albumFolderNames = new String[albumCount + 1];
				for (int i = 0; i < albumCount; i++) {
					currentAlbumTitle = null;
					imageBuffer.clear();
					albumFolderName = albumEntries.get(i).title;
					try {
						// Encoding keeps a title to one path component; e.g. "My Trip" becomes
						// "My+Trip" and a slash becomes %2F.
						albumFolderName = URLEncoder.encode(albumFolderName,
								"UTF-8");

						// An encoded name of 20 or more characters keeps only its first 20; a
						// 25-character name keeps characters 0 to 19.
						if (albumFolderName.length() > 19) {
							albumFolderName = albumFolderName.substring(0, 20);
							albumFolderName = albumFolderName.trim();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					albumFolderNames[i] = albumFolderName;

					albumFolder = new File(albumsRoot + "/" + albumFolderName);
					// mkdir returns false for an existing folder, so later polls reuse the folders
					// made earlier.
					albumFolderCreated = albumFolder.mkdir();
					String action = "NEW ALBUM FOLDER";
					trackEvent("CAT_YAHOO_SERVICE_", action, action, 1);

				}
			} catch (Exception ex) {
				// Any exception ends the loop; the remaining name slots stay null and
				// downloadAlbumImages skips those albums.
				ex.printStackTrace();
			}

		}
		this.requestAlbumImages();
	}

	/**
	 * Called before each category, so albumsRoot is set even when album listing returned nothing.
	 */
	protected void createAlbumsRoot() {
		albumsRoot = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getPath()
				+ "/YAlbums");
		albumsRootCreated = albumsRoot.mkdir();

	}

	/**
	 * Fills each album folder in list order and adds the new file counts to albumDownloadCount. A
	 * DownloadLimitException from one album stops the remaining albums and also skips the flag
	 * update and the post of downloadDoneTask.
	 */
	private void downloadAlbumImages() throws DownloadLimitException {
		currentEntries = this.albumEntries;
		if ((currentEntries == null) || (currentEntries.size() < 1)) {
			return;
		}
		int entryCount = currentEntries.size();

		for (int index = 0; index < entryCount; index++) {
			Log.d("YahooPhotoService", "17022013  mEntries[" + index
					+ "]=; = " + currentEntries.get(index).toString());
			currentAlbumId = currentEntries.get(index).id;
			// Assumes albumFolderNames was built from this same albumEntries list by
			// createAlbumFolders.
			albumFolderName = this.albumFolderNames[index];
			if (albumFolderName != null) {
				String link = this.currentEntries.get(index).thumbnail;
				YahooPhotoEntry sEntry = this.currentEntries.get(index);
				Log.d("YahooPhotoService", "\n17022013 album request link url ="
						+ this.currentEntries.get(index).link + "\n");
				Log.d("YahooPhotoService", "\n17022013 album request thumbnail url ="
						+ link + "\n");

				albumDownloadCount += downloadAlbum(albumFolderName, sEntry, 1);
			}
		}

		albumPhotosDownloaded = albumDownloadCount > 0;
		mainHandler.post(downloadDoneTask);
	}

	/**
	 * Checks free space, fetches the photo list for entryType, hands it to downloadPhotoList2 and
	 * returns the number of files written. Only type 1 reads entry; the other types get null. A
	 * type with no case returns 0. Synchronized on the service instance, so two calls never
	 * interleave.
	 */
	private synchronized int downloadAlbum(String albumName,
			YahooPhotoEntry entry, int entryType) throws DownloadLimitException {
		int newEntries = 0;
		List<YahooPhotoEntry> photoList = emptyPhotoList;
		// Clearing the shared fallback means a failed fetch below leaves photoList empty, not
		// holding an earlier poll's photos.
		emptyPhotoList.clear();
		File flickrRoot;
		flickrRoot = new File(albumsRoot + "/" + albumName);
		if (flickrRoot != null) {
			boolean rootCreated = flickrRoot.mkdir();
			Log.i("YahooPhotoService", "destinationAlbumFolder path = "
					+ flickrRoot.toString());
			Log.i("YahooPhotoService",
					"01102012a  destinationAlbumFolder usablespace in MB ="
							+ (float) flickrRoot.getUsableSpace() / 1024
							/ 1024 + " total space ="
							+ (float) flickrRoot.getTotalSpace() / 1024 / 1024);
			// Bytes to whole megabytes by integer division; e.g. 400 MB usable is below 512, so
			// the exception is thrown before any request and the caller shows a low-memory toast.
			long availableSpace = flickrRoot.getUsableSpace() / 1024 / 1024;
			if (availableSpace < minFreeSpaceMb) {
				trackEvent("CAT_YAHOO_SERVICE_", "EXCEEED AVAILABLE SPACE",
						String.valueOf(minFreeSpaceMb), 1);
				throw new DownloadLimitException("less than " + minFreeSpaceMb
						+ " of "
						+ (flickrRoot.getUsableSpace() / 1024 / 1024)
						+ " available ");
			}

			// entry types: 1 album photos, 4 tagged, 8 favourites, 16 recent
			switch (entryType) {
			case 1: {
				try {
					// On IOException, photoList stays the emptied fallback and downloadPhotoList2
					// writes nothing.
					photoList = this.photoListParser.parse(
							openUrlStream(FlickrUrl.photosetPhotosUrl(entry.id)),
							true);
					Log.d("YahooPhotoService", "photoList =" + photoList);
				} catch (IOException e) {
					e.printStackTrace();
				}
				newEntries = this.downloadPhotoList2(albumName, 0, photoList);
				break;
			}

			case 4: {
				try {
					
					// Type 4 requests FlickrUrl.userPhotosUrl for userNsid, which stays null when
					// no user id is saved.
					photoList = this.photoListParser.parse(openUrlStream(FlickrUrl.userPhotosUrl(userNsid)),
							true);
					Log.d("YahooPhotoService", "photoList =" + photoList);
				} catch (IOException e) {
					e.printStackTrace();
				}
				newEntries = this.downloadPhotoList2(albumName, 0, photoList);
				break;
			}
			case 16: {
				try {
					photoList = this.photoListParser.parse(
							openUrlStream(FlickrUrl.recentPhotosUrl()), true);
					Log.d("YahooPhotoService", "photoList =" + photoList);
				} catch (IOException e) {
					e.printStackTrace();
				}
				newEntries = this.downloadPhotoList2(albumName, 0, photoList);
				break;
			}
			case 8:{
				try {
					photoList = this.photoListParser.parse(
							openUrlStream(FlickrUrl.favoritesUrl(userNsid)), true);
					Log.d("YahooPhotoService", "photoList =" + photoList);
				} catch (IOException e) {
					e.printStackTrace();
				}
				newEntries = this.downloadPhotoList2(albumName, 0, photoList);
				break;
			}

			}

			// The analytics event fires only when at least one new file was written.
			if (newEntries > 0) {
				String action = "ALBUM";
				String label = "NEW PHOTOS DL";
				trackEvent("CAT_YAHOO_SERVICE_", action, label, 1);
			}

		}

		return newEntries;
	}

	/**
	 * Writes each photo of the list as "title.jpg" in the album folder, skipping existing files,
	 * and returns entriesFound plus the number of files newly created.
	 */
	protected int downloadPhotoList2(String albumName, int entriesFound,
			List<YahooPhotoEntry> mPhotoList) {
		int newEntries = entriesFound;
		// Counts every photo handled, including skipped and failed ones.
		int limiter = 0;
		int photoListSize = mPhotoList.size();
		Log.d("YahooPhotoService",
				"02122012e ALBUM PHOTOS  photoList size  = "
						+ photoListSize);
		File flickrRoot = null;
		int folderSize = 0;
		FlickrUrl imagePath = null;
		for (YahooPhotoEntry photo : mPhotoList) {
				if (flickrRoot == null) {
					flickrRoot = new File(albumsRoot + "/" + albumName);
				}
				try {
					// Counts all entries already in the folder; with a limit of 50 a folder of 51
					// files ends the loop before any request, while 50 still allows one more.
					folderSize = flickrRoot.listFiles().length;
					if (folderSize > MAX_PHOTO_LIMIT) {
						Log.i("YahooPhotoService",
								"Exceeded max number of photos per folder = "
										+ folderSize
										+ " > MAX_PHOTO_LIMIT ="
										+ MAX_PHOTO_LIMIT);
						limiter += 1;
						break;

					} else {
						Log.d("YahooPhotoService", "18022013 mPhotoEntries");
						currentPhotoTitle = photo.title;
						imagePath = FlickrUrl.staticPhotoUrl(photo.id, photo.farm,
								photo.server, photo.secret);
						// A photo whose static URL cannot be built is skipped but still counted.
						if (imagePath == null) {
							 Log.d("YahooPhotoService",
							 "22022013 downloadPhotoList()  skipped photo.title= "
							 + photo.title);
							 Log.d("YahooPhotoService",
							 "22022013 downloadPhotoList()  skipped image in photos  =id "
							 + photo.id + " farm = " + photo.farm
							 + " server= " + photo.server
							 + " secret = " + photo.secret);
							limiter = limiter + 1;
							continue;
						}

						imageFile = new File(albumsRoot + "/"
								+ albumName + "/"
								+ currentPhotoTitle + ".jpg");
						// Canonical paths catch titles such as "../x" that would resolve outside
						// the album folder; those photos are skipped.
						if (!isInsideFolder(flickrRoot, imageFile)) {
							Log.d("YahooPhotoService",
									"downloadPhotoList()  skipped photo.title= "
											+ photo.title);
							limiter = limiter + 1;
							continue;
						}
						Log.d("YahooPhotoService", "30112012e  imageFile  = "
								+ imageFile.toString());

						Log.d("YahooPhotoService", "22022013  imagePath (image)  = "
								+ imagePath);
						Log.d("YahooPhotoService", "22022013  title  = " + photo.title);
						// An existing file is never fetched again, so the title is the duplicate
						// key: two photos with the same title share one file, and only the first
						// is downloaded.
						if (!imageFile.exists()) {
							// The empty file is created before the download; downloadImage deletes
							// it again if the download fails.
							imageFile.createNewFile();
							downloadImage(imagePath, imageFile);
							newEntries = newEntries + 1;
						}

						// With a limit of 50, the first 51 counted photos raise limiter to 51; the
						// next downloaded photo is still written, then limiter 51 > 50 ends the
						// loop.
						if (limiter <= MAX_PHOTO_LIMIT) {
							limiter = limiter + 1;
						} else {
							// Download limit reached
							Log.d("YahooPhotoService",
									"2222012 limiter reached");
							limiter = limiter + 1;
							break;
						}
					}
				} catch (IOException e) {
					// A failed photo counts toward limiter and the loop moves on to the next one.
					e.printStackTrace();
					limiter = limiter + 1;
				}
		}

		return newEntries;
	}

	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		// Appending the separator makes this a directory test: ".../YAlbums/a" does not match
		// ".../YAlbums/ab/x.jpg", and the folder itself is rejected too.
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}

	/**
	 * Signs a GET for the URL with the current access token and secret, executes it, records the
	 * status in responseStatus and, if login is enabled, updates the 401/403 counter. The body
	 * stream is returned for every status, so callers must check responseStatus themselves.
	 */
	private InputStream openUrlStream(FlickrUrl baseUrl) throws IOException {
		Log.d("YahooPhotoService", "downloadUrl");
		InputStream resStream = null;
		HttpGet httpRequest = new HttpGet(baseUrl.getUrl());
		OAuthConsumer consumer = OAuthConsumerFactory
				.createConsumer(accessToken, accessTokenSecret);
		Log.d("YahooPhotoService", "19022013 ACCESS TOKEN =" + (accessToken != null));
		HttpClient httpClient = new DefaultHttpClient();

		try {
			// Signing failures are only logged; the request is still executed.
			consumer.sign(httpRequest);
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		}
		HttpResponse resp = httpClient.execute(httpRequest);

		Log.d("YahooPhotoService", "24022013 resp status = "
				+ String.valueOf(resp.getStatusLine()));
		// The status as decimal text, e.g. 401 gives "401", which the contains checks below match.
		String s = String.valueOf(resp.getStatusLine().getStatusCode());
		responseStatus = resp.getStatusLine().getStatusCode();
		resStream = new BufferedInputStream(resp.getEntity().getContent());
		Log.d("YahooPhotoService", "07012013  YAHOO_LOGIN_CHECKBOX="
				+ yahooLoginEnabled);
		// While login is enabled, any other status, 500 included, counts as success and resets the
		// counter.
		if (yahooLoginEnabled && (s.contains("401") || s.contains("403"))) {
			handleLoginFailure();
		} else if (yahooLoginEnabled) {
			resetLoginAttempts();
		}

		return resStream;

	}

	@Override
	public void trackEvent(String categoryPrefix, String action, String label,
			int value) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		prefs.registerOnSharedPreferenceChangeListener(this);
		featuredPhotosDownloaded = false;
		recentPhotosDownloaded = false;
		favPhotosDownloaded = false;
		taggedPhotosDownloaded = false;
		albumPhotosDownloaded = false;
		newPhotosDownloaded = false;
		notificationCount = 0;
		featuredDownloadCount = 0;
		taggedDownloadCount = 0;
		albumDownloadCount = 0;
		lastAlbumCount = lastPhotoCount = 0;
		// Removing first keeps a single pending poll; posting without delay starts a poll at once
		// on every start command.
		serviceHandler.removeCallbacks(pollTask);
		serviceHandler.post(pollTask);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Rereads tokens on every poll, so a new login takes effect at the next run. Missing values
	 * stay null; a null userNsid skips the album list and is passed as null to the tagged and
	 * favourite URL builders.
	 */
	private void loadAuthTokens() {
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		authToken = prefs
				.getString(WallpaperSettings.yahooAuthTokenKey, null);
		accessToken = prefs.getString(
				WallpaperSettings.yahooAccessTokenKey, null);
		accessTokenSecret = prefs.getString(
				WallpaperSettings.consumerSecretKey, null);
		userNsid = prefs.getString("user_nsid", null);
		Log.d("YahooPhotoService", "17112012 AUTH_TOKEN= " + (authToken != null)
				+ " \n mpref= " + prefs.toString());
	}
	/**
	 * Fetches the image into imageBuffer one byte at a time, then writes the whole file at once. A
	 * status of 400 or above throws before anything is read, and the catch block then removes the
	 * empty file.
	 */
	protected void downloadImage(FlickrUrl link, File fileImage) throws IOException {
		imageStream = null;
		imageBuffer.clear();
		Log.d("YahooPhotoService",
				"22022013 outPutInputStream " + link + " to "
						+ fileImage.getAbsolutePath());

		try {
			// The cast holds because openUrlStream wraps every body in a BufferedInputStream.
			imageStream = (BufferedInputStream) openUrlStream(link);
			// An error answer's body is no photo.
			if (responseStatus >= 400) {
				throw new IOException("status " + responseStatus + " for " + link.getUrl());
			}
			int next = -1;
			while ((next = imageStream.read()) != -1) {
				imageBuffer.append((byte) next);
			}
			outputStream = new FileOutputStream(fileImage);
			outputStream.write(imageBuffer.toByteArray());
			outputStream.close();
		} catch (IOException e) {
			// The caller created the empty file; a failed download removes it, so a later poll
			// fetches the photo again.
			fileImage.delete();
			throw e;
		} finally {
			if (imageStream != null) imageStream.close();
			if (outputStream != null) outputStream.close();
		}

	}

	/**
	 * Refreshes all flags, the poll timing and the login counter from preferences on each poll;
	 * missing toggles read as false and a missing interval as one hour.
	 */
	private void loadSettings() {
		Log.d("YahooPhotoService",
				"27092012 RP1 userimages YahooPhotoService.ENABLE_DOWNLOAD_FEATURED_PHOTOS="
						+ enableFeaturedImages);
		Log.d("YahooPhotoService",
				" 27092012 RP1 userimages YahooPhotoService.ENABLE_DOWNLOAD_ALBUM_IMAGES="
						+ enableAlbumImages);
		Log.d("YahooPhotoService", " 02102012 RP1 userimages YahooPhotoService.POLLING_SETTING="
				+ pollingInterval);
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		}
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Defaults to the value already in memory, so without a saved key lastPollingTime stays as
		// it is.
		lastPollingTime = prefs.getLong("last_polling_y_key", lastPollingTime);
		enableAlbumImages = prefs.getBoolean(
				"enable_download_album_images_yahoo_key",
				false);
		enableFeaturedImages = prefs.getBoolean(
				"enable_download_featured_images_yahoo_key",
				false);
		enableRecentImages = prefs.getBoolean(
				"enable_download_recent_images_yahoo_key",
				false);
		enableTaggedImages = prefs.getBoolean(
				"enable_download_tagged_images_yahoo_key",
				false);
		enableFavouriteImages = prefs.getBoolean(
				"enable_download_favourite_images_yahoo_key",
				false);

		// Stored as a string of milliseconds; e.g. "7200000" gives a two-hour interval.
		pollingInterval = Long.parseLong(prefs.getString(
				"yahoo_polling_duration_key",
				String.valueOf(60 * 60 * 1000)));
		yahooLoginEnabled = prefs.getBoolean(
				"yahoo_login_key", false);
		loginAttemptCounter = prefs.getLong(
				"yahoo_login_attempts_counter_key", 0);
		Log.d("YahooPhotoService",
				"24122012b RP2 userimages YahooPhotoService.ENABLE_DOWNLOAD_TAGGED_PHOTOS="
						+ enableTaggedImages);
		Log.d("YahooPhotoService",
				"24122012b RP2 userimages YahooPhotoService.ENABLE_DOWNLOAD_FEATURED_PHOTOS="
						+ enableFeaturedImages);
		Log.d("YahooPhotoService",
				"24122012b RP2 userimages YahooPhotoService.YAHOO_LOGIN_CHECKBOX="
						+ yahooLoginEnabled);
		Log.d("YahooPhotoService",
				" 24122012b RP2 userimages YahooPhotoService.ENABLE_DOWNLOAD_ALBUM_IMAGES="
						+ enableAlbumImages);
		Log.d("YahooPhotoService",
				" 18022013f RP2 userimages YahooPhotoService.ENABLE_DOWNLOAD_FAVOURITE_IMAGES="
						+ enableFavouriteImages);
		Log.d("YahooPhotoService",
				" 18022013f RP2 userimages YahooPhotoService.ENABLE_DOWNLOAD_RECENT_IMAGES="
						+ enableRecentImages);
		Log.d("YahooPhotoService",
				" 18022013f RP2 userimages YahooPhotoService.ENABLE_DOWNLOAD_TAGGED_IMAGES="
						+ enableTaggedImages);
		Log.d("YahooPhotoService",
				" 24122012b RP2 userimages YahooPhotoService.POLLING_SETTING="
						+ pollingInterval
						+ " TEMP ="
						+ prefs.getString(
								"yahoo_polling_duration_key",
								"?"));
		Log.d("YahooPhotoService",
				" 04012013 RP2 userimages YahooPhotoService.COUNTER_401_403="
						+ loginAttemptCounter);
		Log.d("YahooPhotoService",
				" 24122012b RP2 userimages YahooPhotoService.POLLING_SETTING_KEY=yahoo_polling_duration_key");

	}

	/**
	 * Sets the per-folder cap by edition, fetches the album list when a user id is saved, and
	 * hands the result to createAlbumFolders, which starts the download chain.
	 */
	private void requestUserAlbums() {
		Log.i("YahooPhotoService", "requestUserAlbums");
		String packageName = this.getPackageName();
		Resources pkgRes = this.getResources();
		// max number of photos per folder
		if (packageName.equalsIgnoreCase(pkgRes
				.getString(R.string.lite_package_name))) {
			MAX_PHOTO_LIMIT = 10;
			liteEdition = true;
		} else {
			MAX_PHOTO_LIMIT = 50;
			liteEdition = false;
		}

		List<YahooPhotoEntry> albumEntries = null;
		try {
			// A new parser on each poll; downloadAlbum uses this same field for photo lists, so
			// this method must run before any category download.
			photoListParser = new YahooPhotoJsonParser();
			albumEntries = this.userNsid != null ? photoListParser.parse(
					openUrlStream(FlickrUrl.photosetsUrl(this.userNsid)), false)
					: null;

		} catch (IOException e) {
			e.printStackTrace();
		}
		// Also after a failed album list, so the other categories are still downloaded.
		createAlbumFolders(albumEntries);

	}

	/**
	 * Resets all five per-category counts once per poll, then tries album photos;
	 * requestTaggedImages runs next whether albums were off, done, or stopped by low space.
	 */
	private void requestAlbumImages() {

		Log.d("YahooPhotoService", "17022013 requestUserAlbumImages");
		albumDownloadCount = 0;
		taggedDownloadCount = 0;
		featuredDownloadCount = 0;
		recentDownloadCount = 0;
		favDownloadCount = 0;

		if (enableAlbumImages) {

			try {
				this.downloadAlbumImages();
			} catch (DownloadLimitException e) {
				Toast.makeText(appContext,
						"Unable to download any more images " + "due to low "
								+ " memory ", Toast.LENGTH_LONG).show();
				Log.i("YahooPhotoService",
						"ExceedYahooDownloadLimit= " + e.getMessage());
				e.printStackTrace();
			}

		} else {
			Log.i("YahooPhotoService", "YahooPhotoService.ENABLE_DOWNLOAD_ALBUM_IMAGES= "
					+ enableAlbumImages);
		}
		// Each request method ends by calling the next one, so tagged, favourite and recent always
		// follow in that order.
		requestTaggedImages();
	}

	private void requestTaggedImages() {
		if (enableTaggedImages) {

			try {
				this.downloadTaggedPhotos();
			} catch (DownloadLimitException e) {
				Log.i("YahooPhotoService",
						"ExceedYahooDownloadLimit= " + e.getMessage());
				Toast.makeText(appContext,
						"Unable to download any more images " + "due to low "
								+ " memory ", Toast.LENGTH_LONG).show();

				e.printStackTrace();
			}

		} else {
			Log.i("YahooPhotoService", "YahooPhotoService.ENABLE_DOWNLOAD_TAGGED_PHOTOS= "
					+ enableTaggedImages);

		}
		requestFavouriteImages();
	}

	private void requestFavouriteImages() {
		if (enableFavouriteImages) {

			try {
				this.downloadFavouritePhotos();
			} catch (DownloadLimitException e) {
				Log.i("YahooPhotoService",
						"ExceedYahooDownloadLimit= " + e.getMessage());
				Toast.makeText(appContext,
						"Unable to download any more images " + "due to low "
								+ " memory ", Toast.LENGTH_LONG).show();

				e.printStackTrace();
			}

		} else {
			Log.i("YahooPhotoService", "YahooPhotoService.ENABLE_DOWNLOAD_FAV_PHOTOS= "
					+ enableFavouriteImages);
		}
		requestRecentImages();
	}

	private void requestRecentImages() {
		if (enableRecentImages) {
			try {
				this.downloadRecentPhotos();
			} catch (DownloadLimitException e) {
				Log.i("YahooPhotoService",
						"ExceedYahooDownloadLimit= " + e.getMessage());
				Toast.makeText(appContext,
						"Unable to download any more images " + "due to low "
								+ " memory ", Toast.LENGTH_LONG).show();

				e.printStackTrace();
			}

		} else {
			Log.i("YahooPhotoService", "YahooPhotoService.ENABLE_DOWNLOAD_RECENT_PHOTOS= "
					+ enableRecentImages);
		}

	}

	/**
	 * Ensures the root and the tagged_photos folder exist, downloads type 4 into it, sets the
	 * tagged flag and posts downloadDoneTask.
	 */
	private void downloadTaggedPhotos() throws DownloadLimitException {
		this.createAlbumsRoot();
		File taggedRoot = new File(albumsRoot + "/tagged_photos");
		boolean taggedRootCreated = taggedRoot.mkdir();
		taggedDownloadCount += downloadAlbum("tagged_photos", null, 4);
		taggedPhotosDownloaded = taggedDownloadCount > 0;
		mainHandler.post(downloadDoneTask);
	}

	private void downloadRecentPhotos() throws DownloadLimitException {
		this.createAlbumsRoot();
		File recentPhotoRoot = new File(albumsRoot + "/recent_photos");
		boolean recentRootCreated = recentPhotoRoot.mkdir();
		// Type 16 reaches FlickrUrl.recentPhotosUrl, which takes no user id.
		recentDownloadCount += downloadAlbum("recent_photos", null, 16);
		recentPhotosDownloaded = recentDownloadCount > 0;
		mainHandler.post(downloadDoneTask);
	}

	private void downloadFavouritePhotos() throws DownloadLimitException {
		this.createAlbumsRoot();
		File favPhotoRoot = new File(albumsRoot + "/fav_photos");
		boolean recentRootCreated = favPhotoRoot.mkdir();
		favDownloadCount += downloadAlbum("fav_photos", null, 8);
		favPhotosDownloaded = favDownloadCount > 0;
		mainHandler.post(downloadDoneTask);
	}

	/**
	 * Reloads tokens and settings, then handles the idle case or polls. Idle means login, featured
	 * and recent are all off; it retries after three minutes and stops the service on the third
	 * idle run in a row. Otherwise it sends a heartbeat at most hourly and, when a poll is due,
	 * runs the download chain and reschedules itself after pollingInterval.
	 */
	final void runYahooService() {

		loadAuthTokens();
		loadSettings();

		if (!this.yahooLoginEnabled && !enableFeaturedImages
				&& !enableRecentImages) {
			invalidSessionCounter = invalidSessionCounter + 1;
			Log.d("YahooPhotoService", " 07012013 INVALID_SESSION_COUNTER = "
					+ invalidSessionCounter);
			// Trace: idle runs raise the counter to 1 and then 2, each rescheduling; the third
			// gives 3 > 2 and stops the service.
			if (invalidSessionCounter > invalidSessionRetryLimit) {
				Log.d("YahooPhotoService",
						" 07012013 INVALID_SESSION_COUNTER > INVALID_SESSION_RETRY_LIMIT = "
								+ (invalidSessionCounter > invalidSessionRetryLimit));
				if (this.tracker != null) {
					this.tracker.trackPageView("/CAT_YAHOO_SERVICE_" + "_"
							+ "yahoo_invalid_Session" + Build.MODEL);
				}

				this.stopSelf();
				return;
			} else {
				Log.d("YahooPhotoService",
						" 07012013 check yahoo.isvalidsession in = "
								+ ((invalidSessionRetryDelay / 1000 / 60)));
				serviceHandler.removeCallbacks(pollTask);
				serviceHandler
						.postDelayed(pollTask, invalidSessionRetryDelay);
				return;
			}
		} else {
			Log.d("YahooPhotoService",
					" 07012013 VALID_SESSION_COUNTER YAHOO_LOGIN_CHECKBOX  || ENABLE_DOWNLOAD_FEATURED_PHOTOS ENABLE_DOWNLOAD_RECENT_PHOTOS = "
							+ this.yahooLoginEnabled + " "
							+ enableFeaturedImages + " " + enableRecentImages);
			// Any non-idle run clears the count, so only idle runs in a row add up.
			invalidSessionCounter = 0;
		}

		// True only while a preference change has pushed lastPollingTime into the future.
		pollingDue = SystemClock.elapsedRealtime() < lastPollingTime;
		if (pollingDue
				|| (SystemClock.elapsedRealtime() - lastHeartbeatTime) > 1000 * 60 * 60 * 1) {
			String eventcategory = "CAT_YAHOO_SERVICE_" + edition;
			trackEvent(eventcategory, "BEATING", "HEARTBEAT" + "_"
					+ Build.MODEL, 1);
			lastHeartbeatTime = SystemClock.elapsedRealtime();
			if (this.tracker != null) {
				this.tracker.trackPageView("/CAT_YAHOO_SERVICE_" + edition
						+ "_" + "Heartbeat" + "_" + Build.MODEL);
			}
		}

		if (pollingDue
				|| (SystemClock.elapsedRealtime() - lastPollingTime) > pollingInterval) {
			synchronized (pollLock) {
				// Saved before the downloads start, so a long or failing poll still counts as done
				// for the next interval check.
				lastPollingTime = SystemClock.elapsedRealtime();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("last_polling_y_key", lastPollingTime);
				editor.commit();
			}

			this.requestUserAlbums();

			// A wall-clock time used only for the log line below.
			long checkInAt = pollingInterval
					+ Calendar.getInstance().getTimeInMillis();
			Calendar checkInTime = Calendar.getInstance();
			checkInTime.setTimeInMillis(checkInAt);

			String checkInT = checkInTime.getTime().toString();

			// Splits the interval for logging; e.g. 5,400,000 ms gives 1 hour, 90 - 60 = 30
			// minutes and 5,400 - 5,400 = 0 seconds.
			String pollTime = String
					.format(" %d hours, %d min, %d sec",
							TimeUnit.MILLISECONDS.toHours(pollingInterval),
							TimeUnit.MILLISECONDS.toMinutes(pollingInterval)
									- TimeUnit.HOURS
											.toMinutes(TimeUnit.MILLISECONDS
													.toHours(pollingInterval)),
							TimeUnit.MILLISECONDS.toSeconds(pollingInterval)
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes(pollingInterval)));

			serviceHandler.removeCallbacks(pollTask);
			serviceHandler.postDelayed(pollTask, pollingInterval);

			Log.i("YahooPhotoService", "14122012 YAHOO CHECK IN = "
					+ pollingInterval + " pollingTime = " + pollTime);
			Log.i("YahooPhotoService", "14122012 YAHOO CHECK AT = " + checkInT);
			Log.d("YahooPhotoService", "04102012 YahooPhotoService.NEW_PHOTOS_DOWNLOADED ACTION_MEDIA_MOUNTED "
					+ newPhotosDownloaded);
			if (newPhotosDownloaded) {
				// A scan of the external storage root asks for a media rescan, so new images
				// show up in other apps.
				MediaScannerConnection.scanFile(this,
						new String[] {Environment.getExternalStorageDirectory().toString()}, null, null);

			}
		}

		Log.i("YahooPhotoService", "runYahooService complete");
	}

	private void handleLoginFailure() {
		Log.i("YahooPhotoService", "incrementLoginAttempt");
		// Counts 401/403 answers in a row; e.g. a stored 2 plus one more 401 makes 3, which resets
		// the count, disables login and posts reauthTask.
		loginAttemptCounter = loginAttemptCounter + 1;
		if (loginAttemptCounter < 3) {
			saveLoginAttempts();
		} else {
			Log.i("YahooPhotoService",
					" NOTIFY USER TO RE AUTHENTICATE COUNTER_401_403_LIMITER = 3");
			resetLoginAttempts();
			disableYahooLogin();
			// A cap of 1 holds only until requestUserAlbums sets it back to 10 or 50 on the next
			// poll.
			MAX_PHOTO_LIMIT = 1;
			mainHandler.post(reauthTask);
		}

	}

	/**
	 * Runs on every answer other than 401/403 while login is enabled, so preferences are written
	 * after each such request.
	 */
	private void resetLoginAttempts() {
		Log.i("YahooPhotoService", "resetNumberOfLoginAttempts");
		loginAttemptCounter = 0;
		saveLoginAttempts();

	}

	private void saveLoginAttempts() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(
				"yahoo_login_attempts_counter_key",
				loginAttemptCounter);
		editor.commit();
		Log.i("YahooPhotoService", "COUNTER_401_403 = " + loginAttemptCounter);

	}

	/**
	 * Turns the login flag off and removes the username and both token keys, then rereads the
	 * flag, which keeps the static field equal to the stored false.
	 */
	private void disableYahooLogin() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		}
		Log.d("YahooPhotoService",
				"04012013 PRE uncheckYahooDownloadPref YahooPhotoService.YAHOO_LOGIN_CHECKBOX="
						+ this.yahooLoginEnabled);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("yahoo_login_key", false);
		editor.remove("username");
		editor.remove(WallpaperSettings.yahooAccessTokenKey);
		editor.remove(WallpaperSettings.yahooAuthTokenKey);

		editor.commit();
		yahooLoginEnabled = prefs.getBoolean("yahoo_login_key", false);
		Log.d("YahooPhotoService",
				"04012013 POST uncheckYahooDownloadPref YahooPhotoService.YAHOO_LOGIN_CHECKBOX="
						+ this.yahooLoginEnabled);

	}

}
