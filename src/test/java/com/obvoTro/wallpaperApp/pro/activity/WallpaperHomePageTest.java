/*
 * Tests the home screen. It starts with its controls disabled behind a licence dialog, and once a
 * licence result is delivered, each button starts the expected activity and records an analytics
 * event. Every test clears the static licensed flag, builds a fresh screen and drains the main
 * looper so that the startup dialog is shown. Licence results are fed straight into
 * HomeAdListener's allow, dontAllow and applicationError, and the looper is drained again before
 * the screen is checked.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obvoTro.wallpaperApp.R;
import com.obvoTro.wallpaperApp.pro.MyWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHomePageTest {

    private WallpaperHomePage home;

    @Before
    public void start() {
        // Static, so it would otherwise carry over from an earlier test; the finishing-screen test
        // expects it to stay false.
        MyWallpaperApp.licenseChecked = false;
        home = Robolectric.buildActivity(WallpaperHomePage.class).setup().get();
        idle();
    }

    /**
     * Runs every task queued on the main looper, such as the dialogs and toasts the screen posts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the latest dialog shown anywhere in the process; tests compare instances to tell
     * whether a new dialog appeared.
     */
    private static AlertDialog licenceDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** what the licence server would answer for a licensed copy; the stand-in never does */
    private void allow() {
        new HomeAdListener(home).allow(0x0100);
        idle();
    }

    /**
     * Returns the next activity the screen started after the click, or null if it started none.
     */
    private Intent click(int control) {
        home.findViewById(control).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Matches the tracker's recorded events by the exact slash-joined string.
     */
    private static boolean tracked(String event) {
        return GoogleAnalyticsTracker.getInstance().events.contains(event);
    }

    @Test
    public void startsBehindTheRefusedLicence() {
        // The settings button stays disabled until a licence check allows the app.
        assertFalse(home.findViewById(R.id.settings_button).isEnabled());
        AlertDialog dialog = licenceDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.buy_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        // Buy opens a VIEW intent on the store page address built from the package name.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://market.android.com/details?id=" + home.getPackageName(), store.getDataString());

        // A second screen, used to try the negative button: declining the licence dialog finishes
        // it.
        WallpaperHomePage again = Robolectric.buildActivity(WallpaperHomePage.class).setup().get();
        idle();
        licenceDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(again.isFinishing());
    }

    @Test
    public void liveWallpaperOpensTheChooserForTheService() {
        allow();
        // After allow, the disabled controls are enabled.
        assertTrue(home.findViewById(R.id.live_wallpaper_button).isEnabled());
        Intent chooser = click(R.id.live_wallpaper_button);
        // The live wallpaper chooser is pointed at the app's own wallpaper service through the
        // component extra.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(home, MyWallpaperService.class),
                chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(tracked("CAT_NAVIGATION/ToChooseWallpaper/Choose Wallpaper/1"));
    }

    @Test
    public void settingsOpensTheSettings() {
        allow();
        assertEquals(WallpaperSettings.class.getName(), click(R.id.settings_button).getComponent().getClassName());
        assertTrue(tracked("CAT_NAVIGATION/ToSettings/Edit Settings/1"));
    }

    @Test
    public void foldersOpensTheFolderListWithAHint() {
        allow();
        assertEquals(WallpaperListViewActivityB.class.getName(), click(R.id.folders_button).getComponent().getClassName());
        // Opening the folder list also shows a toast hinting that images should be added.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("add the images"));
        assertTrue(tracked("CAT_NAVIGATION/ToFolderSelection/Select Folders/1"));
    }

    @Test
    public void galleryOpensTheGallery() {
        allow();
        // The gallery is reached through a selector carrying the app gallery category, not through
        // a named component.
        assertTrue(click(R.id.gallery_button).getSelector().hasCategory(Intent.CATEGORY_APP_GALLERY));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(home.getString(R.string.launch_gallery_toast)));
        assertTrue(tracked("CAT_NAVIGATION/toGallery App/Opened/1"));
    }

    @Test
    public void shareOffersTheAppThroughAChooser() {
        allow();
        Intent chooser = click(R.id.share_button);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text ends with the package name.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getPackageName()));
        assertTrue(tracked("CAT_SHARE/SHARE/" + home.getString(R.string.app_name_pro) + "/1"));
    }

    @Test
    public void aRetryReasonOffersRetryWhichChecksAgain() {
        // A refusal with reason 291 shows the retry dialog rather than the buy dialog, as the
        // button text check confirms.
        new HomeAdListener(home).dontAllow(291);
        idle();
        AlertDialog retry = licenceDialog();
        assertEquals(home.getString(R.string.retry_button), retry.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Retry runs the check again, which here ends with a new refusing dialog and starts no
        // activity.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue("the check ran again and was refused", licenceDialog() != retry);
        assertEquals(home.getString(R.string.buy_button), licenceDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aRefusalAfterAnAllowedCheckKeepsTheControls() {
        allow();
        AlertDialog before = licenceDialog();
        // A refusal after an allowed check leaves the controls enabled and shows no new dialog, so
        // the latest dialog is still the same instance.
        new HomeAdListener(home).dontAllow(0x0231);
        idle();
        assertTrue(home.findViewById(R.id.share_button).isEnabled());
        assertEquals(before, licenceDialog());
    }

    @Test
    public void anApplicationErrorShowsTheBuyDialog() {
        AlertDialog before = licenceDialog();
        // An application error shows a new dialog with the buy button.
        new HomeAdListener(home).applicationError(3);
        idle();
        assertTrue(licenceDialog() != before);
        assertEquals(home.getString(R.string.buy_button), licenceDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void aFinishingScreenIgnoresTheResult() {
        // After finish, a late allow result enables nothing and leaves the static flag false.
        home.finish();
        new HomeAdListener(home).allow(0x0100);
        idle();
        assertFalse(home.findViewById(R.id.share_button).isEnabled());
        assertFalse(MyWallpaperApp.licenseChecked);
    }
}
