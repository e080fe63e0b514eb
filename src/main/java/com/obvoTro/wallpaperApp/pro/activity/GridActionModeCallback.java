package com.obvoTro.wallpaperApp.pro.activity;

import android.util.Log;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obvoTro.wallpaperApp.R;

/**
 * Contextual action bar for the wallpaper grid. Both actions finish the mode, and destroying it
 * clears the adapter's action mode reference.
 */
class GridActionModeCallback implements ActionMode.Callback{

	final WallpaperGridViewFragment gridFragment;
	
	GridActionModeCallback(WallpaperGridViewFragment wallpaperGridViewFragment) {
		gridFragment = wallpaperGridViewFragment;
	}


	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.contextual_grid_actionbar, menu);
		return true; // Return false if nothing is done
	}		
	
	// Called each time the action mode is shown. Always called after
	// onCreateActionMode, but
	// may be called multiple times if the mode is invalidated.
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		boolean updated = false;
		MenuItem photoItem = mode.getMenu().findItem(R.id.selectedItemCounter);
		// The counter item may be missing from the menu; the menu is then reported as unchanged
		// (false).
		if (photoItem != null) {
			// With three items selected, the title reads "Selected 3" and the condensed title
			// reads "3".
			photoItem.setTitle("Selected " + gridFragment.getAdapter()
					.getItemData().size());
			photoItem.setTitleCondensed(gridFragment.getAdapter()
					.getItemData().size() + "");
			updated = true;
		}
		return updated; // Return false if nothing is done
	}

	// Called when the user selects a contextual menu item
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		Log.d("WallpaperGridViewFragment", "03022013 actionbarsherlock");

		switch (item.getItemId()) {
		case R.id.select_all_actionbar:
			gridFragment.selectImagesByFolder();
			// Finishing closes the bar, which runs onDestroyActionMode.
			mode.finish();
			handled = true;
			break;

		case R.id.delete_all_actionbar:
			gridFragment.deleteImages();
			mode.finish();
			handled = true;
			break;

		default:
			break;
		}

		return handled;
	}

	// Called when the user exits the action mode
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		gridFragment.getAdapter().setActionMode(null);

	}




}
