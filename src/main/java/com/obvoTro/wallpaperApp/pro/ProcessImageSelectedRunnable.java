/*
 * Runnable that logs its start and calls the adapter's startProcessing, which launches a new
 * SelectionThread on each run.
 */
package com.obvoTro.wallpaperApp.pro;

import android.util.Log;

class ProcessImageSelectedRunnable implements Runnable {

    final WallpaperFolderAdapter adapter;

    ProcessImageSelectedRunnable(WallpaperFolderAdapter aAdapter) {
        this.adapter = aAdapter;
    }

    @Override
    public void run() {
        Log.d(WallpaperFolderAdapter.TAG, "processImageSelectedRunnable");
        adapter.startProcessing();
    }
}
