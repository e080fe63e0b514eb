package com.obvoTro.wallpaperApp.pro.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obvoTro.wallpaperApp.R;

/**
 * Shares the grid's menu but acts only on delete, which just closes the mode. Select all falls to
 * default and returns false.
 */
class ListActionModeCallback implements ActionMode.Callback {

	final WallpaperListViewActivity listActivity;
	
	ListActionModeCallback(WallpaperListViewActivity wallpaperListViewActivity) {
		listActivity = wallpaperListViewActivity;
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
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
 {boolean updated = false;
		// Always false, so the menu is never reported as changed and no selection counter is
		// shown.
		return updated; // Return false if nothing is done
	}

	// Called when the user selects a contextual menu item
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.delete_all_actionbar:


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

	}



}
