/*
 * Robolectric tests that run YahooPhotoService against PhotoServer's Flickr endpoints and check
 * what lands under Pictures/YAlbums. pointAtTheServer points the REST, static-photo and OAuth
 * addresses at the server. The server accepts only access tokens it issued, so logIn runs the full
 * OAuth exchange through OAuthHelper; authorize plays the browser. loggedIn then stores the token,
 * the secret and the user id. One test logs in through the settings screen, with the browser round
 * trip done by hand through the activity's new intent.
 */
package com.obvoTro.wallpaperApp.pro.social;

import static com.obvoTro.wallpaperApp.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import com.obvoTro.utils.OAuthHelper;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class YahooPhotoServiceTest extends PhotoServiceTest<YahooPhotoService> {

    public YahooPhotoServiceTest() {
        super(YahooPhotoService.class, "YAlbums");
    }

    @Before
    public void pointAtTheServer() {
        // Three separate addresses; PhotoServer routes each by its prefix under /flickr/.
        System.setProperty("flickr.rest.url", server.url() + "flickr/rest/");
        System.setProperty("flickr.static.url", server.url() + "flickr/static/");
        System.setProperty("flickr.oauth.url", server.url() + "flickr/oauth/");
    }

    /** the user's browser: opens the authorization address and comes back with the callback address */
    private static String authorize(String authUrl) throws IOException {
        HttpURLConnection browser = (HttpURLConnection) new URL(authUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read. The callback
        // address uses the app's own scheme, which cannot be fetched over HTTP.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        return browser.getHeaderField("Location");
    }

    /** logs in as the settings do, through the helper; returns the access token and secret */
    private static String[] logIn() throws Exception {
        OAuthHelper helper = new OAuthHelper("wallpaperapp-oauth://flickr");
        String callback = authorize(helper.requestAuthUrl());
        // The verifier must match the one the server stored for this request token, or the access
        // token step is rejected with 401.
        return helper.retrieveAccessToken(Uri.parse(callback).getQueryParameter("oauth_verifier"));
    }

    private void loggedIn(String token, String secret) {
        // The user id is the one the server's access token answer names, so the preferences look
        // like those of a real login.
        prefs.edit().putBoolean("yahoo_login_key", true).putString(WallpaperSettings.yahooAccessTokenKey, token)
                .putString(WallpaperSettings.consumerSecretKey, secret).putString("user_nsid", "10000001@N01")
                .putBoolean("enable_download_album_images_yahoo_key", true).commit();
    }

    @Test
    public void logsInThroughTheBrowserAndDownloadsThePhotosets() throws Exception {
        File a = picture("Holidays/a.jpg", 3000), b = picture("Holidays/b.jpg", 4000), me = picture("me.jpg", 2000);
        ActivityController<WallpaperSettings> controller = Robolectric.buildActivity(WallpaperSettings.class).setup();
        WallpaperSettings settings = controller.get();
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) screen.findPreference("yahoo_login_key")).setChecked(true);
        // Ticking Log in is expected to open the authorization address with ACTION_VIEW.
        // Robolectric records the activity instead of opening it.
        await("the authorization address opens in the browser", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // The redirect address comes back to the settings as a new VIEW intent, the way the
        // browser would return through the callback scheme.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize(browser.getDataString()))));
        await("the access token is stored", () -> prefs.getString(WallpaperSettings.yahooAccessTokenKey, null) != null);
        assertNotNull(prefs.getString(WallpaperSettings.consumerSecretKey, null));
        // The server answers with "10000001%40N01"; the test expects it stored decoded.
        assertEquals("10000001@N01", prefs.getString("user_nsid", null));

        ((CheckBoxPreference) screen.findPreference("enable_download_album_images_yahoo_key")).setChecked(true);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(YahooPhotoService.class.getName(), start.getComponent().getClassName());
        start(start);
        await("the photoset's photos are downloaded byte for byte", () ->
                sameBytes(a, new File(downloads, "Holidays/a.jpg")) && sameBytes(b, new File(downloads, "Holidays/b.jpg")));
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        await("its notice", () -> shadowOf(notifications).getNotification(2) != null);
        assertTrue("the media scanner is asked for the new photos", storageScanned());

        ((CheckBoxPreference) screen.findPreference("enable_download_tagged_images_yahoo_key")).setChecked(true);
        ((CheckBoxPreference) screen.findPreference("enable_download_recent_images_yahoo_key")).setChecked(true);
        // The tagged and recent photos are expected only after the shadow clock moves on.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(16));
        // me.jpg is at the top of the served folder, which the server gives for getPhotosOf.
        // getRecent adds the albums too, so a.jpg from Holidays must also appear under
        // recent_photos.
        await("the other categories follow", () -> sameBytes(me, new File(downloads, "tagged_photos/me.jpg"))
                && sameBytes(a, new File(downloads, "recent_photos/a.jpg")));

        ((CheckBoxPreference) screen.findPreference("yahoo_login_key")).setChecked(false);
        // Unticking must remove each key, not just empty it.
        for (String key : new String[] {WallpaperSettings.yahooAccessTokenKey, WallpaperSettings.consumerSecretKey, "user_nsid"})
            assertFalse("unticking Log in logs out: " + key, prefs.contains(key));
    }

    @Test
    public void aFolderTakesAtMost51Photos() throws Exception {
        // Sixty two-digit names, so the server's sort by name keeps numeric order. The expected
        // limit here is 51.
        for (int i = 10; i < 70; i++)
            picture("Big/" + i + ".jpg", 10);
        String[] access = logIn();
        loggedIn(access[0], access[1]);
        start();
        await("the limit stops the photoset", () -> new File(downloads, "Big").list() != null
                && new File(downloads, "Big").list().length == 51);
        Thread.sleep(300);
        assertEquals(51, new File(downloads, "Big").list().length);
    }

    @Test
    public void aPhotoThatFailsToDownloadLeavesNoFile() throws Exception {
        File a = picture("Holidays/a.jpg", 3000);
        unsendablePicture("Holidays/b.jpg");
        // A real login is needed: REST calls with any token the server did not issue are refused.
        String[] access = logIn();
        loggedIn(access[0], access[1]);
        start();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        await("the photoset's notice", () -> shadowOf(notifications).getNotification(2) != null);
        assertTrue(sameBytes(a, new File(downloads, "Holidays/a.jpg")));
        // The server answers this photo with a 404 text body. Neither that body nor an empty file
        // may be left.
        assertFalse("neither the error answer nor an empty file is kept", new File(downloads, "Holidays/b.jpg").exists());
    }

    @Test
    public void aTitleLeadingOutOfItsFolderIsSkipped() throws Exception {
        // The service is started so its instance can be driven directly; the test calls the two
        // methods itself rather than waiting for a poll.
        YahooPhotoService service = start();
        service.createAlbumsRoot();
        new File(downloads, "Holidays").mkdirs();
        List<YahooPhotoEntry> photos = Arrays.asList(
                new YahooPhotoEntry("../../escaped", "p1", null, null, null, null, "s", "1", "a1"));
        // The test expects 0 from downloadPhotoList2 for this list.
        assertEquals(0, service.downloadPhotoList2("Holidays", 0, photos));
        assertFalse(new File(downloads.getParentFile(), "escaped.jpg").exists());
    }

    @Test
    public void refusedTokensAreCountedAndTheThirdAsksToLogInAgain() throws Exception {
        picture("Holidays/a.jpg", 3000);
        // The server never issued "token-unknown", so every REST call fails with code 98.
        loggedIn("token-unknown", "secret");
        start();
        for (long refused = 1; refused <= 2; refused++) {
            final long count = refused;
            await("refusal " + count, () -> prefs.getLong("yahoo_login_attempts_counter_key", 0) == count);
            // The same step as the Google test's nextPoll. The clock moved after the second
            // refusal triggers the third poll.
            Thread.sleep(300);
            ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        }
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 16 is expected to ask the user to log in again after the third refusal.
        await("the third refusal asks to log in again", () -> shadowOf(notifications).getNotification(16) != null);
        assertFalse(prefs.getBoolean("yahoo_login_key", true));
        assertEquals(0, prefs.getLong("yahoo_login_attempts_counter_key", -1));
    }
}
