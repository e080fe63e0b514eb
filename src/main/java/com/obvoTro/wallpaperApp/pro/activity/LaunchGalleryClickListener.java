/*
 * Gallery-icon handler for WallpaperSettings. It logs an action-bar event through the static
 * trackEvent, opens the gallery (or the camera bucket if that fails) and shows a long toast naming
 * the app.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import android.view.View;
import android.widget.Toast;

import com.obvoTro.wallpaperApp.R;

class LaunchGalleryClickListener implements View.OnClickListener {

    final WallpaperSettings settings;

    LaunchGalleryClickListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View view) {
        // The category is navigationCategoryKey plus "_ACTION_BAR", so it takes whatever that
        // static field holds at click time.
        WallpaperSettings.trackEvent(WallpaperSettings.navigationCategoryKey + "_ACTION_BAR", "GalleryApp", "GalleryIcon", 1);
        // Any exception from openGallery falls back to openCameraBucket. The toast is shown
        // either way.
        try {
            MyWallpaperApp.openGallery(settings);
        } catch (Exception exception) {
            MyWallpaperApp.openCameraBucket(settings);
        }
        // The toast uses settings.activityContext. It names the lite app only when the package
        // name matches lite_package_name, ignoring case, and the pro app otherwise.
        Toast.makeText(settings.activityContext, settings.resources.getString(R.string.launch_gallery_toast) + " " + (settings.getPackageName().equalsIgnoreCase(settings.resources.getString(R.string.lite_package_name)) ? settings.resources.getString(R.string.app_name_lite) : settings.resources.getString(R.string.app_name_pro)), Toast.LENGTH_LONG).show();
    }

}
