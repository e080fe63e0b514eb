/*
 * Drops the bitmap from a grid cell's image when the grid moves that cell to its scrap heap, so
 * recycled views hold no image.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

class GridRecyclerListener implements AbsListView.RecyclerListener {

	final WallpaperGridViewFragment gridFragment;
	
	GridRecyclerListener(WallpaperGridViewFragment wallpaperGridViewFragment) {
		gridFragment = wallpaperGridViewFragment;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if (view != null && ((GridView) view.getParent()) != null) {
			// Assumes a fixed cell layout: a ViewGroup whose first child is a ViewGroup, whose
			// first child is an ImageView. Any other shape throws ClassCastException.
			ViewGroup tempParent = (ViewGroup) view;
			ViewGroup imageParent = (ViewGroup) tempParent.getChildAt(0);
			ImageView imgView = (ImageView) imageParent.getChildAt(0);
			imgView.setImageBitmap(null);
		}

	}

}
