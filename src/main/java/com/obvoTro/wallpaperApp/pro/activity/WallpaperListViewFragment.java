/*
 * A list fragment that shows the hosting activity's gallery adapter and sends item clicks and long
 * clicks to that same adapter. onCreate fetches the adapter, so the activity must be a
 * MyWallpaperApp whose adapter already exists. onViewCreated then attaches the listeners once the
 * list view exists.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.WallpaperAdapter;

/**
 * List fragment backed by the hosting activity's gallery adapter.
 */

public class WallpaperListViewFragment extends ListFragment {

	WallpaperAdapter listAdapter;

	/**
	 * Read from the TWO_PANE_KEY argument in onCreateView; stays false when no arguments are set.
	 */
	protected boolean twoPane = false;

	private int selectedPosition = ListView.INVALID_POSITION;

	public WallpaperListViewFragment() {
		super();

	}

	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

		listAdapter = ((MyWallpaperApp)getActivity()).getGalleryAdapter();
	
		setListAdapter(listAdapter);
	    
	  }
	
	 @Override
	  public void onViewCreated(View view, Bundle savedInstanceState) {

	    // getListView only works once the view exists, which is why the listeners are set here
	    // rather than in onCreate.
	    getListView().setOnItemClickListener(listAdapter);
	    getListView().setOnItemLongClickListener(listAdapter);
		
	    super.onViewCreated(view, savedInstanceState);
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    Bundle bundle = this.getArguments();
	    if (bundle != null) {
	      twoPane = bundle.getBoolean("TWO_PANE_KEY", false);
	    }

	    // Inflated with a null parent, so layout parameters on the layout root are not applied;
	    // the root must be a ListView or the cast fails.
	    ListView listView = (ListView)inflater.inflate(R.layout.list_view_fragment, null);
	    
	    return listView;
	    
	  }
	
	@Override
	public void onSaveInstanceState(Bundle b) {
		
		
		super.onSaveInstanceState(b);
	}
	
	
	
	@Override
	public void onStop() {
		
		super.onStop();
		
	}
	
}
