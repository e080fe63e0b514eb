package com.obvoTro.wallpaperApp.pro.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.vending.licensing.LicenseChecker;
import com.obvoTro.utils.AnalyticsHelper;
import com.obvoTro.utils.EventTracker;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.Refreshable;
import com.obvoTro.wallpaperApp.pro.ThumbnailModeProvider;
import com.obvoTro.wallpaperApp.pro.WallpaperDbAdapter;
import com.obvoTro.wallpaperApp.pro.WallpaperFolderAdapter;

import java.io.File;
import java.io.FileFilter;

/**
 * Base of the app's screens: the current folder and its file filter, the folder adapter, the
 * analytics tracker and the licence check that enables the screen.
 */
public class MyWallpaperApp extends SherlockFragmentActivity implements EventTracker, Refreshable,
		ThumbnailModeProvider {

	/** the camera folder, the default root folder of the folder list */
	public static String cameraDirPath = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).getPath() + "/Camera";

	/** true once a licence check has allowed the app in this process */
	public static boolean licenseChecked = false;

	public static SharedPreferences sharedPreferences;

	public static String navCategory = "CAT_NAVIGATION";

	protected boolean uiEnabled = false;
	protected boolean isTablet = false;
	protected boolean adFree = false;
	protected Resources resources;
	protected Context context;
	protected WallpaperFolderAdapter galleryAdapter;
	protected GoogleAnalyticsTracker analyticsTracker;
	protected ListView listView;
	protected Handler handler;
	protected LicenseChecker licenseChecker;
	private FileFilter fileFilter;
	private File currentDir = new File(cameraDirPath);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		resources = getResources();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		handler = new Handler();
		analyticsTracker = AnalyticsHelper.getInstance("UA-XXXXXXXX-X", 20, this).getTracker();
		licenseChecker = new LicenseChecker(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		listView = (ListView) findViewById(android.R.id.list);
	}

	@Override
	protected void onDestroy() {
		licenseChecker.onDestroy();
		super.onDestroy();
	}

	@Override
	public void trackEvent(String category, String action, String label, int value) {
		analyticsTracker.trackEvent(category, action, label, value);
	}

	/**
	 * Checks the licence again; its result enables the screen or shows the licence dialog.
	 */
	@Override
	public void refresh() {
		setSupportProgressBarIndeterminateVisibility(true);
		licenseChecker.checkAccess(new LicenseCheckCallback(this));
	}

	protected void onLicenseResult(boolean enabled) {
		uiEnabled = enabled;
	}

	public void postLicenseResult() {
		licenseChecked = true;
		handler.post(new EnableUiRunnable(this));
	}

	public void postLicenseCheck(boolean retry) {
		handler.post(new LicenseDialogRunnable2(this, retry));
	}

	/** both a folder list and an image grid are on the screen */
	@Override
	public boolean useMiniThumbnails() {
		return getListView() != null && findViewById(R.id.image_details) != null;
	}

	public ActionMode.Callback createActionModeCallback() {
		return null;
	}

	public WallpaperFolderAdapter getGalleryAdapter() {
		if (galleryAdapter == null)
			galleryAdapter = new WallpaperFolderAdapter(this, 0, null);
		return galleryAdapter;
	}

	public ListView getListView() {
		return listView;
	}

	public GridView getGridView() {
		return (GridView) findViewById(R.id.image_grid);
	}

	public void setFileFilter(FileFilter filter) {
		fileFilter = filter;
	}

	public File[] filterCurrentFiles() {
		return filterFiles(currentDir);
	}

	public File[] filterFiles(File folder) {
		return folder == null ? null : folder.listFiles(fileFilter);
	}

	public File getCurrentDir() {
		return currentDir;
	}

	public String getCurrentDirPath() {
		return currentDir.getAbsolutePath();
	}

	public void setCurrentDir(File folder) {
		currentDir = folder;
	}

	public void setupAnimations() {
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/** the advert container is shown only on screens that are not ad free */
	public void setupAd(int containerId) {
		View container = findViewById(containerId);
		if (container != null)
			container.setVisibility(adFree ? View.GONE : View.VISIBLE);
	}

	public void destroyAd(int containerId) {
		View container = findViewById(containerId);
		if (container != null)
			container.setVisibility(View.GONE);
	}

	/** opens the folder list, where the app's pictures are chosen */
	public void openAppFolder() {
		startActivity(new Intent(this, WallpaperListViewActivityB.class));
	}

	/** removes every picture from the wallpaper's selection */
	public void deleteAllImages() {
		new WallpaperDbAdapter(this).deleteAllImages();
	}

	/**
	 * Opens the device's gallery app; throws ActivityNotFoundException when there is none.
	 */
	public static void openGallery(Activity activity) {
		activity.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
				Intent.CATEGORY_APP_GALLERY));
	}

	/**
	 * Opens the camera folder as a MediaStore bucket (its id is the hash of the lower-case path).
	 * When nothing can show it, a screen of the app offers to get a gallery app.
	 */
	public static void openCameraBucket(Activity activity) {
		Uri bucket = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
				.appendQueryParameter("bucketId", String.valueOf(cameraDirPath.toLowerCase().hashCode()))
				.build();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, bucket));
		} catch (ActivityNotFoundException e) {
			if (activity instanceof MyWallpaperApp)
				new MissingGalleryDialogFragment().show(((MyWallpaperApp) activity).getSupportFragmentManager(),
						"MissingGalleryDialogFragment");
		}
	}
}
