/*
 * Tests the photo download service against the test server. It covers logging in from settings,
 * downloading album and tagged photos byte for byte into album-named folders, skipping files
 * already on disk, going on past a failed photo, stopping on low free space, and giving up after
 * repeated checks without a session. The server, picture helpers, preferences, download folder and
 * service start used here come from PhotoServiceTest. The next poll is reached by moving the
 * shadow clock past 60 minutes.
 */
package com.obvoTro.wallpaperApp.pro.social;

import static com.obvoTro.wallpaperApp.Host.await;
import static com.obvoTro.wallpaperApp.Host.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookServiceTest extends PhotoServiceTest<FacebookService> {

    public FacebookServiceTest() {
        super(FacebookService.class, "fbAlbums");
    }

    @Before
    public void pointAtTheServer() {
        // Runs before each test, so that the service's requests go to the graph path of this
        // test's server.
        System.setProperty("facebook.graph.url", server.url() + "graph/");
    }

    @Test
    public void logsInFromSettingsAndDownloadsTheAlbums() throws Exception {
        File a = picture("Holidays/a.jpg", 3000), b = picture("Holidays/b.jpg", 5000);
        // A picture outside any album folder is expected back as a tagged photo.
        File me = picture("me.jpg", 2000);
        WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) screen.findPreference("facebook_login_key")).setChecked(true);
        // Checking the login preference stores an access token that starts with "token-".
        assertTrue(prefs.getString("access_token", "").startsWith("token-"));

        ((CheckBoxPreference) screen.findPreference("enable_download_tagged_images_fb_key")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("enable_download_album_images_fb_key")).setChecked(true);
        // Enabling downloads asks to start the service; the test takes that intent and starts the
        // service itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FacebookService.class.getName(), start.getComponent().getClassName());
        start(start);

        // Album photos are saved as albumN_M by album and photo order, and tagged photos as
        // tagged_M.
        await("the album and the tagged photos are downloaded byte for byte", () ->
                sameBytes(a, new File(downloads, "Holidays/album1_1.jpg")) && sameBytes(b, new File(downloads, "Holidays/album1_2.jpg"))
                        && sameBytes(me, new File(downloads, "tagged_photos/tagged_1.jpg")));
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification for the album download and one for the tagged download.
        await("album and tagged notices", () -> shadowOf(notifications).getAllNotifications().size() == 2);
        assertEquals("1 New Tagged Facebook Photos", ShadowToast.getTextOfLatestToast());
        // 61 minutes is past the hourly interval, so the next poll runs.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        await("the next poll asks the media scanner for the new photos", () -> storageScanned());

        ((CheckBoxPreference) screen.findPreference("facebook_login_key")).setChecked(false);
        // Unchecking the login preference clears the token, turns off album downloads and shows
        // the logout toast.
        idle();
        assertNull(prefs.getString("access_token", null));
        assertFalse(prefs.getBoolean("enable_download_album_images_fb_key", true));
        assertEquals("Logged out of Facebook", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Stores a token and the album download flag directly, skipping the login screen, and starts
     * the service.
     */
    private FacebookService startLoggedIn() {
        prefs.edit().putString("access_token", "token-test").putBoolean("enable_download_album_images_fb_key", true).commit();
        return start(new Intent(RuntimeEnvironment.getApplication(), FacebookService.class));
    }

    @Test
    public void longAlbumNamesAreCutTo20Characters() throws Exception {
        File picture = picture("Family gathering in the garden/c.jpg", 1000);
        startLoggedIn();
        // The expected folder keeps only the start of the long album name, cut to 20 characters.
        File folder = new File(downloads, "Family gathering in");
        await("downloaded into the shortened folder", () -> sameBytes(picture, new File(folder, "album1_1.jpg")));
    }

    @Test
    public void aPictureAlreadyOnDiskIsNotFetchedAgain() throws Exception {
        picture("Holidays/a.jpg", 3000);
        File b = picture("Holidays/b.jpg", 4000);
        // A three-byte file already sits under the first photo's name; it must stay untouched, and
        // only the second photo is downloaded and counted.
        File kept = new File(downloads, "Holidays/album1_1.jpg");
        kept.getParentFile().mkdirs();
        Files.write(kept.toPath(), new byte[] {1, 2, 3});
        startLoggedIn();
        await("the new one is downloaded and counted", () -> sameBytes(b, new File(downloads, "Holidays/album1_2.jpg"))
                && "1 New Album Facebook Photos".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(kept.toPath()));
    }

    @Test
    public void aPhotoThatFailsToDownloadLeavesNoFileAndEveryPollFetchesTheRest() throws Exception {
        // The first photo of the album fails; the assertions below need its album1_1 name to stay
        // free while later photos are still fetched.
        unsendablePicture("Autumn Vineyard Harvest/a.jpg");
        File b = picture("Autumn Vineyard Harvest/b.jpg", 3000), c = picture("Lakeside Walk/c.jpg", 2000);
        startLoggedIn();
        // "Autumn Vineyard Harvest" is cut to its first 20 characters, "Autumn Vineyard Harv", for
        // the folder name.
        await("the rest of the album and the next album follow", () -> sameBytes(b, new File(downloads, "Autumn Vineyard Harv/album1_2.jpg"))
                && sameBytes(c, new File(downloads, "Lakeside Walk/album2_1.jpg")));
        File d = picture("Lakeside Walk/d.jpg", 4000);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        await("the next poll passes the failed photo again", () -> sameBytes(d, new File(downloads, "Lakeside Walk/album2_2.jpg")));
        // Even after the second poll, no file exists under the failed photo's name.
        assertFalse("a later poll fetches it again", new File(downloads, "Autumn Vineyard Harv/album1_1.jpg").exists());
    }

    @Test
    public void lowFreeSpaceStopsTheDownloads() throws Exception {
        picture("Holidays/a.jpg", 3000);
        // The private static minimum is raised by reflection to one MB above the volume's usable
        // space, for example 5001 when 5000 MB are free, so the check fails at once; the finally
        // block restores it for later tests.
        Field limit = FacebookService.class.getDeclaredField("minFreeSpaceMb");
        limit.setAccessible(true);
        long minimum = limit.getLong(null);
        limit.setLong(null, new File(downloads.getParent()).getUsableSpace() / 1024 / 1024 + 1);
        try {
            startLoggedIn();
            await("the user is told", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                    .startsWith("Unable to download any more images due to low  memory"));
            assertFalse(new File(downloads, "Holidays/album1_1.jpg").exists());
        } finally {
            limit.setLong(null, minimum);
        }
    }

    @Test
    public void withoutASessionItRetriesThenStops() throws Exception {
        // Started with no access token stored, so there is no session.
        FacebookService service = start(new Intent(RuntimeEnvironment.getApplication(), FacebookService.class));
        // Each of the first two checks retries instead of stopping; the sleep lets the check run
        // before the clock moves 3 minutes to the next one.
        for (int check = 1; check <= 2; check++) {
            Thread.sleep(300);
            assertFalse("check " + check + " retries", shadowOf(service).isStoppedBySelf());
            ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        }
        // The third check without a session makes the service stop itself.
        await("the third failed check stops the service", () -> shadowOf(service).isStoppedBySelf());
    }
}
