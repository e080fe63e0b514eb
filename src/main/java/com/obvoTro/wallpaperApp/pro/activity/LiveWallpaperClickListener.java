/*
 * Opens the live wallpaper picker from the home page after recording a navigation event.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;

 class LiveWallpaperClickListener implements View.OnClickListener {

final WallpaperHomePage homePage;
 
 LiveWallpaperClickListener(WallpaperHomePage wallpaperHomePage) {
	homePage = wallpaperHomePage;
}

//CLICK FOR LIVE WALLPAPER BUTTON. STARTS THE LIVE WALLPAPER INTENT
@Override
public void onClick(View v) {
	Log.i("WallpaperHomePage", "starting live wallpaper choose");
	homePage.trackEvent(WallpaperHomePage.navCategory, "ToChooseWallpaper", "Choose Wallpaper",
			1);
	homePage.startActivity(homePage.liveWallpaperIntent);
	// Only below Jelly Bean does a toast tell the user which list entry to pick. It names the lite
	// or pro app title, chosen by a case-insensitive package match; on Jelly Bean and later no
	// toast is shown.
	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		Toast.makeText(
				homePage.context,
				"Choose \"" + 
				(homePage.getPackageName().equalsIgnoreCase(
						homePage.resources.getString(R.string.lite_package_name)) ? homePage.resources.getString(R.string.app_name_lite) : homePage.resources.getString(R.string.app_name_pro) )+ "!\" in the list to start the Live Wallpaper.",
				Toast.LENGTH_LONG).show();
}


}
