/*
 * Builds the home screen's five buttons, each with its own click listener, and keeps them disabled
 * until a licence check answers. onCreate prepares the intents the buttons use, then refresh
 * starts the check with HomeAdListener as its callback. showLicenseResult and showLicenseDialog
 * post the outcome to the main-thread handler, where HomeRefreshRunnable or LicenseDialogRunnable
 * act on this screen.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.MyWallpaperService;

/**
 * The launcher screen: live wallpaper, settings, folders, gallery and share. Its controls are
 * enabled once the licence check allows the app.
 */
public class WallpaperHomePage extends MyWallpaperApp {

	public static String shareCategory = "CAT_SHARE";

	protected Intent settingsIntent;
	protected Intent wallpaperListIntent;
	protected Intent liveWallpaperIntent;
	protected Intent shareIntent;
	private View[] controls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The base onCreate sets resources, handler, licenseChecker and analyticsTracker, which
		// the lines below use.
		super.onCreate(savedInstanceState);
		analyticsTracker.trackPageView("/homePage");
		setContentView(R.layout.home_page);

		settingsIntent = new Intent(this, WallpaperSettings.class);
		wallpaperListIntent = new Intent(this, WallpaperListViewActivityB.class);
		// From Jelly Bean on, the system can open this app's wallpaper service directly, while
		// older versions get the general live wallpaper chooser.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			liveWallpaperIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			liveWallpaperIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
					new ComponentName(this, MyWallpaperService.class));
		} else {
			liveWallpaperIntent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// The shared text is the store address with this package name appended.
		shareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.app_store_url) + getPackageName());

		controls = new View[] {findViewById(R.id.live_wallpaper_button), findViewById(R.id.settings_button),
				findViewById(R.id.folders_button), findViewById(R.id.gallery_button), findViewById(R.id.share_button)};
		controls[0].setOnClickListener(new LiveWallpaperClickListener(this));
		controls[1].setOnClickListener(new SettingsClickListener(this));
		controls[2].setOnClickListener(new FolderSelectClickListener(this));
		controls[3].setOnClickListener(new GalleryClickListener(this));
		controls[4].setOnClickListener(new ShareClickListener(this));

		// All buttons stay off until a licence answer arrives, and refresh starts that check.
		setControlsEnabled(false);
		refresh();
	}

	@Override
	public void refresh() {
		setSupportProgressBarIndeterminateVisibility(true);
		licenseChecker.checkAccess(new HomeAdListener(this));
	}

	public void setControlsEnabled(boolean enabled) {
		for (View control : controls)
			control.setEnabled(enabled);
	}

	public void showLicenseResult() {
		licenseChecked = true;
		handler.post(new HomeRefreshRunnable(this));
	}

	public void showLicenseDialog(boolean retry) {
		handler.post(new LicenseDialogRunnable(this, retry));
	}
}
