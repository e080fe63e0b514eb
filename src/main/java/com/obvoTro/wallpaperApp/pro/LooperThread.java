/*
 * Thread that prepares a Looper for itself and then runs that looper's message loop until the
 * looper is quit.
 */
package com.obvoTro.wallpaperApp.pro;

import android.os.Looper;

class LooperThread extends Thread {
    final WallpaperFolderAdapter adapter;

    LooperThread(WallpaperFolderAdapter aAdapter) {
        super();
        this.adapter = aAdapter;

    }

    public Object lock = new Object();

    @Override
    public void run() {
        Looper.prepare();

        Looper.loop();
    }

}
