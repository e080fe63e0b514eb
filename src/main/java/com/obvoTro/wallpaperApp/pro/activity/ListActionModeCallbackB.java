package com.obvoTro.wallpaperApp.pro.activity;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.WallpaperImageAdapter;

/**
 * Action mode for the B activity's second grid. Its adapter must be a WallpaperImageAdapter,
 * because every callback here casts it.
 */
class ListActionModeCallbackB implements ActionMode.Callback {

	final WallpaperListViewActivityB listActivityB;

	ListActionModeCallbackB(WallpaperListViewActivityB wallpaperListViewActivity) {
		listActivityB = wallpaperListViewActivity;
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
		 
			// The inflated menu must contain selectedItemCounter, since the item is used without a
			// null check.
			MenuItem photoItem = mode.getMenu().findItem(
                                                         R.id.selectedItemCounter);

                // With four items selected, the title reads "Selected 4" and the condensed title
                // reads "4".
                photoItem.setTitle("Selected "
                                   + ((WallpaperImageAdapter) listActivityB.getFragmentGridView()
                                      .getAdapter()).getItemData().size());
                photoItem.setTitleCondensed(""
                                            + ((WallpaperImageAdapter) listActivityB.getFragmentGridView()
                                               .getAdapter()).getItemData().size());
		// Always reports the menu as updated, even when the count has not changed.
		return true; // Return false if nothing is done
	}

	// Called when the user selects a contextual menu item
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.select_all_actionbar:
			// Each action is tracked before it runs. The mode is then finished, which clears the
			// adapter's action mode in onDestroyActionMode.
			listActivityB.trackEvent("ACTION_BAR_BUTTON", "selectAll", "tickIcon",
					1);
			listActivityB.selectImagesByFolder();

			mode.finish();
			handled = true;
			break;

		case R.id.delete_all_actionbar:
			listActivityB.trackEvent("ACTION_BAR_BUTTON", "deleteAll", "crossIcon",
					1);

			listActivityB.deleteImages();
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
		((WallpaperImageAdapter) listActivityB.getFragmentGridView().getAdapter()).setActionMode(null);

	}

}
