/*
 * Opens the folder list from the home page after recording a navigation event, then shows one of
 * two usage hints chosen at random.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.util.Random;

class FolderSelectClickListener implements View.OnClickListener  {


	final WallpaperHomePage homePage;
	
	
	FolderSelectClickListener(WallpaperHomePage wallpaperHomePage) {
		homePage = wallpaperHomePage;
		
	}

	// FOR LISTVIEW SELECTION LAUNCHES THE FOLDER LIST
	@Override
	public void onClick(View v) {
		Log.i("WallpaperHomePage", "CLICK FOR LIST VIEW ");

		homePage.trackEvent(WallpaperHomePage.navCategory, "ToFolderSelection",
				"Select Folders", 1);

		homePage.startActivity(homePage.wallpaperListIntent);

		Random rand = new Random();
		// nextInt(10) yields 0 to 9. Values 5 to 9 pick the folder hint and 0 to 4 pick the
		// gallery hint, so each hint appears with a 5 in 10 chance.
		int number = rand.nextInt(10);
		if (number > 4) {

			Toast.makeText(homePage.context,
					"Select a Folder, then add the images you'd like to use",
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
					homePage.context,
					"Click the \"Gallery\" in the actionbar, then add the images you'd like to use",
					Toast.LENGTH_LONG).show();
		}
	}

}
