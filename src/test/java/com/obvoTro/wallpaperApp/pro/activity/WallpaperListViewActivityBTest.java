/*
 * Tests the licence gate of the folder list screen. Its menu is not handled until a licence check
 * allows the app, after which help and about open as dialog fragments; refusals and errors show
 * the retry or buy dialog. Results are fed straight into a LicenseCheckCallback for the screen,
 * and the main looper is drained before each check.
 */
package com.obvoTro.wallpaperApp.pro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.obvoTro.wallpaperApp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListViewActivityBTest {

    private WallpaperListViewActivityB list;

    @Before
    public void start() {
        MyWallpaperApp.licenseChecked = false;
        list = Robolectric.buildActivity(WallpaperListViewActivityB.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The positive button text tells the buy dialog from the retry dialog.
     */
    private static String positiveButton() {
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString();
    }

    @Test
    public void helpAndAboutOpenFromTheMenuOnceLicensed() {
        assertEquals(list.getString(R.string.buy_button), positiveButton());
        // While unlicensed, the menu item click is reported as not handled.
        assertFalse("the menu waits for the licence", shadowOf(list).clickMenuItem(R.id.help_actionbar));

        new LicenseCheckCallback(list).allow(0x0100);
        idle();
        assertTrue(shadowOf(list).clickMenuItem(R.id.help_actionbar));
        idle();
        // Help is looked up by its fragment tag in the support fragment manager.
        assertTrue(list.getSupportFragmentManager().findFragmentByTag("HelpDialogFragment") instanceof HelpDialogFragment);
        assertTrue(shadowOf(list).clickMenuItem(R.id.about_actionbar));
        idle();
        assertTrue(((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("AboutUsDialogFragment")).getDialog().isShowing());
    }

    @Test
    public void licenceRefusalsOfTheListScreens() {
        // A refusal with reason 291 swaps the buy dialog for the retry dialog.
        new LicenseCheckCallback(list).dontAllow(291);
        idle();
        assertEquals(list.getString(R.string.retry_button), positiveButton());
        // An application error arriving after that leaves the retry dialog as the latest one.
        new LicenseCheckCallback(list).applicationError(3);
        idle();
        assertEquals("an application error changes nothing", list.getString(R.string.retry_button), positiveButton());

        // Setting the static flag stands for an earlier allowed check; the following refusal then
        // leaves the menu working.
        MyWallpaperApp.licenseChecked = true;
        new LicenseCheckCallback(list).dontAllow(0x0231);
        idle();
        assertTrue("an earlier allowed check enables the screen", shadowOf(list).clickMenuItem(R.id.about_actionbar));
    }
}
