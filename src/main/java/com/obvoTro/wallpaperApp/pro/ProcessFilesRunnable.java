package com.obvoTro.wallpaperApp.pro;

import android.util.Log;

/**
 * Runs the activity's filter over the current folder and uses the returned value as the view type.
 */
class ProcessFilesRunnable implements Runnable {

    final WallpaperFolderAdapter adapter;

    ProcessFilesRunnable(WallpaperFolderAdapter aAdapter) {
        this.adapter = aAdapter;
    }

    @Override
    public void run() {
        Log.d(WallpaperFolderAdapter.TAG, "processFilesRunnable");
        adapter.setViewType(adapter.activity.filterFiles2(adapter.currentFolder));
    }
}
