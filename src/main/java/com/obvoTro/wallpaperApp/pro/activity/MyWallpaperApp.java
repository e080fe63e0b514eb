package com.obvoTro.wallpaperApp.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the screens that list folders and images.
 */
public class MyWallpaperApp extends SherlockFragmentActivity {

	/** the camera folder, the default root folder of the folder list */
	public static String cameraDirPath = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).getPath() + "/Camera";

	/**
	 * Opens the device's gallery app; throws ActivityNotFoundException when there is none.
	 */
	public static void openGallery(Activity activity) {
		activity.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN,
				Intent.CATEGORY_APP_GALLERY));
	}

	/**
	 * Opens the camera folder as a MediaStore bucket (its id is the hash of the lower-case path).
	 */
	public static void openCameraBucket(Activity activity) {
		Uri bucket = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
				.appendQueryParameter("bucketId", String.valueOf(cameraDirPath.toLowerCase().hashCode()))
				.build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, bucket));
	}
}
