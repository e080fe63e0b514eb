/*
 * Gallery-icon handler for WallpaperGalleryGridViewActivity. It logs an action-bar event, opens
 * the gallery (or the camera bucket if that fails) and then shows a long toast with the app's
 * name.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;

class LaunchGalleryButtonListener implements View.OnClickListener {

    final WallpaperGalleryGridViewActivity activity;

    LaunchGalleryButtonListener(WallpaperGalleryGridViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The category is navCategory plus "_ACTION_BAR", so it takes whatever navCategory holds
        // at click time.
        activity.trackEvent(WallpaperGalleryGridViewActivity.navCategory + "_ACTION_BAR", "GalleryApp", "GalleryIcon", 1);
        // Any exception from openGallery falls back to openCameraBucket. The toast follows
        // either way.
        try {
            MyWallpaperApp.openGallery(activity);
        } catch (Exception exception) {
            MyWallpaperApp.openCameraBucket(activity);
        }
        // The lite app name is chosen only when the running package name equals lite_package_name,
        // ignoring case; any other package shows the pro name.
        Toast.makeText(activity.context, activity.resources.getString(R.string.launch_gallery_toast) + " " + (activity.getPackageName().equalsIgnoreCase(activity.resources.getString(R.string.lite_package_name)) ? activity.resources.getString(R.string.app_name_lite) : activity.resources.getString(R.string.app_name_pro)), Toast.LENGTH_LONG).show();
    }
}
