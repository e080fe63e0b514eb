package com.obvoTro.wallpaperApp.pro;

import android.util.Log;

/**
 * Runs the activity's filter over the current folder and keeps the files it returns.
 */
class ProcessFilesRunnable implements Runnable {

    final WallpaperFolderAdapter adapter;

    ProcessFilesRunnable(WallpaperFolderAdapter aAdapter) {
        this.adapter = aAdapter;
    }

    @Override
    public void run() {
        Log.d(WallpaperFolderAdapter.TAG, "processFilesRunnable");
        adapter.setFileArray(adapter.activity.filterFiles(adapter.currentFolder));
    }
}
