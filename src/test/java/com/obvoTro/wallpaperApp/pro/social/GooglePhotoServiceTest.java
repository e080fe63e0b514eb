/*
 * Robolectric tests that run GooglePhotoService against the local PhotoServer and check what lands
 * under Pictures/GAlbums. The base class's @Before runs first and starts the server;
 * pointAtTheServer then sends the feed address to it and adds one Google account to the shadow
 * AccountManager. One test logs in through the settings screen. The rest write the login
 * preferences directly with loggedIn, start the service, and read files, preference counters,
 * notifications and toasts. Between polls, nextPoll gives the service's thread real time and then
 * moves the shadow clock.
 */
package com.obvoTro.wallpaperApp.pro.social;

import static com.obvoTro.wallpaperApp.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePhotoServiceTest extends PhotoServiceTest<GooglePhotoService> {

    /**
     * The one account on the device: pointAtTheServer adds it, and loggedIn stores its name as the
     * chosen account.
     */
    private final Account account = new Account("someone@example.com", "com.google");

    public GooglePhotoServiceTest() {
        super(GooglePhotoService.class, "GAlbums");
    }

    @Before
    public void pointAtTheServer() {
        System.setProperty("google.feed.url", server.url() + "picasa/");
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
    }

    private void loggedIn(String token) {
        // This skips the settings screen. commit() writes synchronously, so the keys are in place
        // before start() creates the service.
        prefs.edit().putBoolean("google_login_key", true).putString(GooglePhotoService.accountPrefKey, account.name)
                .putString(GooglePhotoService.authTokenPrefKey, token)
                .putBoolean("enable_download_album_images_google_key", true).commit();
    }

    /** lets the service's thread end its cycle, then moves the clock to the next poll */
    private static void nextPoll() throws InterruptedException {
        Thread.sleep(300);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
    }

    @Test
    public void anAccountChosenInSettingsGetsItsAlbumsAndTheFeaturedPhotos() throws Exception {
        // The sizes differ, so sameBytes cannot match the wrong file. top.jpg sits at the top of
        // the served folder, which PhotoServer lists as /picasa/featured. a and b make up the
        // album "Holidays".
        File a = picture("Holidays/a.jpg", 3000), b = picture("Holidays/b.jpg", 4000), top = picture("top.jpg", 2000);
        // The test expects the settings to take this token from AccountManager for auth type
        // "lh2". The server accepts the same string, so the service's feed requests succeed.
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, "lh2", "token-google");
        server.acceptGoogleToken("token-google");

        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) screen.findPreference("google_login_key")).setChecked(true);
        // The chooser lists the accounts; item 0 is the only one added.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        await("the account's token is stored", () -> "token-google".equals(prefs.getString(GooglePhotoService.authTokenPrefKey, null)));
        assertEquals(account.name, prefs.getString(GooglePhotoService.accountPrefKey, null));

        ((CheckBoxPreference) screen.findPreference("enable_download_album_images_google_key")).setChecked(true);
        // Robolectric only records the start the settings request, so the test checks its target
        // and then starts the service itself, through the base class, which ends it after the
        // test.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GooglePhotoService.class.getName(), start.getComponent().getClassName());
        start(start);
        await("the album's photos are downloaded byte for byte", () ->
                sameBytes(a, new File(downloads, "Holidays/a.jpg")) && sameBytes(b, new File(downloads, "Holidays/b.jpg")));

        ((CheckBoxPreference) screen.findPreference("enable_download_featured_images_google_key")).setChecked(true);
        // The featured photos are expected only after the shadow clock moves on. They go to
        // feat_photos rather than an album folder.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        await("the featured photos follow", () -> sameBytes(top, new File(downloads, "feat_photos/top.jpg")));
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications in all: one for the album, one for the featured photos.
        await("album and featured notices", () -> shadowOf(notifications).getAllNotifications().size() == 2);
        // storageScanned checks for the whole external storage path, not the single files.
        assertTrue("the media scanner is asked for the new photos", storageScanned());
    }

    @Test
    public void refusedTokensAreCountedAndTheThirdAsksToLogInAgain() throws Exception {
        picture("Holidays/a.jpg", 3000);
        loggedIn("token-old");
        start();
        // The server does not yet accept "token-old", so the first poll is refused.
        await("a refused token is counted", () -> prefs.getLong("google_login_attempts_counter_key", 0) == 1);
        nextPoll();
        await("and counted again", () -> prefs.getLong("google_login_attempts_counter_key", 0) == 2);

        // Once the token is accepted, the next poll must reset the counter and download the album.
        server.acceptGoogleToken("token-old");
        nextPoll();
        // The default -1 keeps a missing key from passing as 0.
        await("an accepted token resets the count", () -> prefs.getLong("google_login_attempts_counter_key", -1) == 0
                && new File(downloads, "Holidays/a.jpg").isFile());

        loggedIn("token-revoked");
        for (long refused = 1; refused <= 2; refused++) {
            // A final copy, since the lambda cannot capture the loop variable, which changes.
            final long count = refused;
            nextPoll();
            await("refusal " + count, () -> prefs.getLong("google_login_attempts_counter_key", 0) == count);
        }
        // This is the third refusal of "token-revoked". The test expects notification 5, login
        // turned off, the account name removed and the counter back at 0.
        nextPoll();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await("the third refusal asks to log in again", () -> shadowOf(notifications).getNotification(5) != null);
        // A default of true makes a removed key fail the check too.
        assertFalse(prefs.getBoolean("google_login_key", true));
        assertNull(prefs.getString(GooglePhotoService.accountPrefKey, null));
        assertEquals(0, prefs.getLong("google_login_attempts_counter_key", -1));
    }

    @Test
    public void anAlbumGivesAtMost52Photos() throws Exception {
        // Sixty photos named 10 to 69. Every name has two digits, so PhotoServer's sort by name
        // keeps numeric order.
        for (int i = 10; i < 70; i++)
            picture("Big/" + i + ".jpg", 10);
        server.acceptGoogleToken("token-google");
        loggedIn("token-google");
        start();
        await("the limit stops the album", () -> new File(downloads, "Big").list() != null
                && new File(downloads, "Big").list().length == 52);
        // After the count reaches 52, the sleep gives the service time to fetch more. The second
        // check shows it stopped.
        Thread.sleep(300);
        assertEquals(52, new File(downloads, "Big").list().length);
    }

    @Test
    public void aPhotoThatFailsToDownloadLeavesNoFile() throws Exception {
        File a = picture("Holidays/a.jpg", 3000);
        // The server lists this folder as a photo but cannot send it, so the album holds one good
        // photo and one failing one.
        unsendablePicture("Holidays/b.jpg");
        server.acceptGoogleToken("token-google");
        loggedIn("token-google");
        start();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 2 is the album notice. Once it is posted, the album's pass is expected to
        // be over.
        await("the album's notice", () -> shadowOf(notifications).getNotification(2) != null);
        assertTrue(sameBytes(a, new File(downloads, "Holidays/a.jpg")));
        assertFalse("a later poll fetches it again", new File(downloads, "Holidays/b.jpg").exists());
    }

    @Test
    public void lowFreeSpaceStopsTheDownloads() throws Exception {
        picture("Holidays/a.jpg", 3000);
        server.acceptGoogleToken("token-google");
        loggedIn("token-google");
        // A private static field, changed by reflection. setLong only works because the field is
        // not final. The finally block restores it for later tests.
        Field limit = GooglePhotoService.class.getDeclaredField("MIN_FREE_SPACE_MB");
        limit.setAccessible(true);
        long minimum = limit.getLong(null);
        // The free megabytes plus one is above what is free, e.g. 5000 MB usable gives 5001, so
        // the space check fails on the first download.
        limit.setLong(null, Environment.getExternalStorageDirectory().getUsableSpace() / 1024 / 1024 + 1);
        try {
            start();
            // String.valueOf turns a missing toast into "null" instead of throwing.
            await("the user is told", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                    .startsWith("Unable to download any more images due to low  memory"));
            assertFalse(new File(downloads, "Holidays/a.jpg").exists());
        } finally {
            limit.setLong(null, minimum);
        }
    }
}
