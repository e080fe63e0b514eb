/*
 * Action-bar navigation listener: choosing the last folder switches the grid adapter to view type
 * 2 and any other folder to type 1, then calls selectFolder.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import com.actionbarsherlock.app.ActionBar;

/**
 * The list listener for the grid view Activity
 * 
 *
 */
class GridNavigationListener implements ActionBar.OnNavigationListener {
	
	final WallpaperGridViewActivity activity;
	
	GridNavigationListener(WallpaperGridViewActivity activity) {
		
		this.activity = activity;
	}
	
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {

		if(itemPosition == activity.dirList.length-1) {

			activity.gridFragment.getAdapter().setViewType(2);

		} else {

			activity.gridFragment.getAdapter().setViewType(1);
		}

		activity.selectFolder(itemPosition);
		// Returning false reports the event as not handled.
		return false;
	}
	

}
