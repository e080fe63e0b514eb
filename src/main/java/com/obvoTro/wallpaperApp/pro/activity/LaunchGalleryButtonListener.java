package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;

/**
 * Same flow as the settings gallery button, but driven by the grid activity's fields.
 */
class LaunchGalleryButtonListener implements View.OnClickListener {

    final WallpaperGalleryGridViewActivity activity;

    LaunchGalleryButtonListener(WallpaperGalleryGridViewActivity wallpapergallerygridviewactivity) {
        activity = wallpapergallerygridviewactivity;
    }

    @Override
    public void onClick(View view) {
        activity.trackEvent((new StringBuilder()).append(WallpaperGalleryGridViewActivity.navCategory).append("_ACTION_BAR").toString(), "GalleryApp", "GalleryIcon", 1);
        // Any exception from openGallery falls back to openCameraBucket. The toast follows
        // either way.
        try {
            MyWallpaperApp.openGallery(activity);
        } catch (Exception exception) {
            MyWallpaperApp.openCameraBucket(activity);
        }
        // A case-insensitive match on the lite package name picks the lite app name; any other
        // package gets the pro name.
        Toast.makeText(activity.context, (new StringBuilder()).append(activity.resources.getString(R.string.launch_gallery_toast)).append(" ").append(activity.getPackageName().equalsIgnoreCase(activity.resources.getString(R.string.lite_package_name)) ? activity.resources.getString(R.string.app_name_lite) : activity.resources.getString(R.string.app_name_pro)).toString(), 1).show();
    }
}
