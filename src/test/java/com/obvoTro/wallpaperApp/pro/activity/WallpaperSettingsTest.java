/*
 * Tests the settings screen. It checks that preference changes are stored under their keys, that
 * there is one transition checkbox per TransitionType, that a folder scan is keyed by the root
 * folder setting, and that the gallery button falls back to a content view of the camera folder
 * when no gallery app resolves. Scan results land in the static folderSelection map, which one
 * test replaces with an empty map before starting and then polls with sleeps.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.transition.TransitionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

    /**
     * Builds and resumes the activity, then drains the main looper so that work the screen posted
     * on start has run.
     */
    private WallpaperSettings start() {
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * The preferences live in a platform PreferenceFragment in the content frame, found through
     * the platform fragment manager rather than the support one.
     */
    private static PreferenceFragment fragment(WallpaperSettings settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Polls up to 300 times at 10 ms, about 3 seconds, for the root to appear. It then drains the
     * looper and asserts that the root is the only key, so a new root must replace the old one
     * rather than sit beside it.
     */
    private static void awaitRoot(String root) throws InterruptedException {
        for (int i = 0; i < 300 && !WallpaperSettings.folderSelection.containsKey(root); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton(root), WallpaperSettings.folderSelection.keySet());
    }

    @Test
    public void preferenceChangesLandUnderTheKeysTheEngineReads() {
        WallpaperSettings settings = start();
        PreferenceFragment prefs = fragment(settings);
        // The transitions category holds exactly one preference per TransitionType value.
        assertEquals(TransitionType.values().length, ((PreferenceGroup) prefs.findPreference("transitions_category")).getPreferenceCount());

        ((ListPreference) prefs.findPreference("wallpaper_duration_key")).setValue("30000");
        // Checking and then unchecking must leave false stored; reading with a default of true
        // shows the key was actually written.
        CheckBoxPreference fadeIn = (CheckBoxPreference) prefs.findPreference("FADE_IN");
        fadeIn.setChecked(true);
        fadeIn.setChecked(false);

        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("30000", stored.getString("wallpaper_duration_key", null));
        assertFalse(stored.getBoolean("FADE_IN", true));
    }

    @Test
    public void scanFindsTheRootFolderSetting() throws Exception {
        // A fresh empty map, so awaitRoot sees only the keys from this test's scans.
        WallpaperSettings.folderSelection = new HashMap<String, Boolean>();
        WallpaperSettings settings = start();
        // The scan on start is expected to use the camera folder path as its root.
        awaitRoot(MyWallpaperApp.cameraDirPath);
        assertFalse("the scan's progress dialog is dismissed", ShadowDialog.getLatestDialog().isShowing());

        ((EditTextPreference) fragment(settings).findPreference("wallpaper_root_folder_key")).setText("/sdcard/Pictures");
        // Changing the root folder setting starts a new scan, whose key replaces the camera path.
        awaitRoot("/sdcard/Pictures");
    }

    @Test
    public void galleryButtonOpensTheGalleryOrTheCameraFolder() {
        WallpaperSettings settings = start();
        ArrayList<View> found = new ArrayList<View>();
        settings.getWindow().getDecorView().findViewsWithText(found, settings.getString(R.string.gallery), View.FIND_VIEWS_WITH_TEXT);
        // The button is found by its visible gallery text, searched through the whole window.
        View button = found.get(0);

        button.performClick();
        Intent gallery = shadowOf(settings).getNextStartedActivity();
        assertTrue(gallery.getSelector().hasCategory(Intent.CATEGORY_APP_GALLERY));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(settings.getString(R.string.app_name_pro)));
        assertTrue(GoogleAnalyticsTracker.getInstance().events.contains("CAT_SETTINGS_ACTION_BAR/GalleryApp/GalleryIcon/1"));

        // no gallery app: the camera folder opens in whatever views pictures
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A fake viewer that takes VIEW on content URIs in the default category, giving the
        // fallback intent something to resolve to.
        ComponentName viewer = new ComponentName("viewer", "viewer.Viewer");
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataScheme("content");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(viewer, views);
        button.performClick();
        Intent fallback = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        // The bucketId query parameter is String.hashCode of the lowercased camera path.
        assertEquals(String.valueOf(MyWallpaperApp.cameraDirPath.toLowerCase().hashCode()),
                fallback.getData().getQueryParameter("bucketId"));
        // The second click recorded only the fallback; the failed gallery attempt left no started
        // activity.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
