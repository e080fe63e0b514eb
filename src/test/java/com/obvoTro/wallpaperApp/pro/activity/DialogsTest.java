/*
 * Drives the home page and folder list dialogs through real activity lifecycles under Robolectric.
 * press finds a DialogFragment by its tag and clicks one button of its AlertDialog. Each test then
 * checks the intent that was started, whether the screen finishes, and the event string recorded
 * by the analytics tracker. setUp clears the static licenseChecked flag so every test starts
 * unlicensed.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import static com.obvoTro.wallpaperApp.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obvoTro.wallpaperApp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Before
    public void setUp() {
        MyWallpaperApp.licenseChecked = false;
    }

    /**
     * Idling before lets the fragment transaction that shows the dialog complete. Idling after
     * runs whatever the click posted.
     */
    private static void press(FragmentActivity screen, String dialog, int button) {
        idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(dialog);
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        idle();
    }

    private static boolean tracked(String event) {
        return GoogleAnalyticsTracker.getInstance().events.contains(event);
    }

    /**
     * checkActivities(true) makes Robolectric fail startActivity for intents no registered
     * activity handles. The gallery button therefore behaves as on a device without a gallery app.
     */
    private static WallpaperHomePage homeWithoutGallery() {
        WallpaperHomePage home = Robolectric.buildActivity(WallpaperHomePage.class).setup().get();
        idle();
        new HomeAdListener(home).allow(0x0100);
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.gallery_button).performClick();
        return home;
    }

    @Test
    public void noGalleryAtAllOffersToGetOne() {
        // A store activity for VIEW intents with the market scheme is registered, so the positive
        // button's intent resolves under the strict activity check.
        ComponentName store = new ComponentName("store", "store.Details");
        IntentFilter details = new IntentFilter(Intent.ACTION_VIEW);
        details.addCategory(Intent.CATEGORY_DEFAULT);
        details.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, details);

        WallpaperHomePage home = homeWithoutGallery();
        press(home, "MissingGalleryDialogFragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + home.getString(R.string.suitable_gallery_app),
                shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        assertTrue(tracked("CAT_DIALOG/GET_APP/GET_APP/1"));

        // A second home page is needed because the first one finished after its button was
        // pressed.
        WallpaperHomePage other = homeWithoutGallery();
        press(other, "MissingGalleryDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
        assertTrue(tracked("CAT_DIALOG/GET_APP/CANCEL/2"));
    }

    @Test
    public void feedbackAndUpgradeOpenFromTheFolderListMenu() {
        WallpaperListViewActivityB list = Robolectric.buildActivity(WallpaperListViewActivityB.class).setup().get();
        new LicenseCheckCallback(list).allow(0x0100);
        idle();

        assertTrue(shadowOf(list).clickMenuItem(R.id.feedback_actionbar));
        press(list, "FeedbackDialogFragment", DialogInterface.BUTTON_POSITIVE);
        // The mail intent travels inside the started intent's EXTRA_INTENT extra, so it is
        // unpacked before its action, address and subject are checked.
        Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + list.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("feedback " + list.getPackageName() + " Model:" + Build.MODEL, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(tracked("CAT_DIALOG/FEEDBACK/SEND/1"));
        // The dialog closed after the press, so the menu item is clicked again to bring it back
        // for the negative button.
        shadowOf(list).clickMenuItem(R.id.feedback_actionbar);
        press(list, "FeedbackDialogFragment", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(tracked("CAT_DIALOG_FB/FEEDBACK/CANCEL/2"));

        assertTrue(shadowOf(list).clickMenuItem(R.id.upgrade_actionbar));
        press(list, "UpgradeAppDialog", DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + list.getString(R.string.pro_package_name),
                shadowOf(list).getNextStartedActivity().getDataString());
        assertTrue(tracked("CAT_DIALOG/UPGRADE/APPSTORE/1"));
        shadowOf(list).clickMenuItem(R.id.upgrade_actionbar);
        press(list, "UpgradeAppDialog", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(tracked("CAT_DIALOG_UPGRADE/UPGRADE/CANCEL/2"));
    }
}
