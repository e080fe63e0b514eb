/*
 * Runs MyWallpaperService under Robolectric with native graphics, so drawn frames can be read back
 * pixel by pixel. Pictures are written as solid-color JPEGs and recorded as selected through
 * WallpaperDbAdapter. They reach the engine through the service's itemCache, which fills on
 * another thread and so is polled with real sleeps. attach starts the engine through the service's
 * binder, and showWallpaper swaps in a 720x1280 bitmap holder and makes the engine visible. Tests
 * then advance the main looper's clock in slices and check transitions, due times, crop bounds,
 * reactions to preference changes and frame limits.
 */
package com.obvoTro.wallpaperApp.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.WindowManager;

import com.obvoTro.wallpaperApp.BitmapSurfaceHolder;
import com.obvoTro.wallpaperApp.pro.activity.WallpaperSettings;
import com.obvoTro.wallpaperApp.transition.FadeInTransition;
import com.obvoTro.wallpaperApp.transition.FlipTransition;
import com.obvoTro.wallpaperApp.transition.ScaleInTransition;
import com.obvoTro.wallpaperApp.transition.SweepingTransition;
import com.obvoTro.wallpaperApp.transition.Transition;
import com.obvoTro.wallpaperApp.transition.TransitionType;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SharedPreferences prefs;
    private WallpaperDbAdapter db;
    private MyWallpaperService service;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        db = new WallpaperDbAdapter(RuntimeEnvironment.getApplication());
        // lastChangeTime and startTime are static and outlive a test, so each test resets them to
        // zero instead of inheriting what the previous one left.
        MyWallpaperService.lastChangeTime = 0;
        MyWallpaperService.startTime = 0;
    }

    /**
     * Writes a single-color picture at JPEG quality 90 into the temporary folder. A flat color
     * keeps the red and blue thresholds in redAndBlue clear of compression noise.
     */
    private File jpeg(String name, int width, int height, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * addFolder returns the existing id for a known path, so calling this twice files every
     * picture under the same folder row for the temporary root.
     */
    private void select(File... pictures) {
        long folder = db.addFolder(tmp.getRoot().getPath(), null);
        for (File picture : pictures)
            db.addImageItem(picture.getName(), picture.getPath(), folder, true);
    }

    /**
     * Moves the looper clock forward in whole 100 ms slices, rounding up: 250 ms runs the slices
     * at 0, 100 and 200, so 300 ms pass. A zero or negative value runs none. The 5 ms real sleep
     * per slice gives work on other threads a chance to run between slices.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Starts the wallpaper as the system does: the service is created and bound, and its engine
     * attached to a window.
     */
    private WallpaperEngine attach() throws Exception {
        service = Robolectric.buildService(MyWallpaperService.class).create().get();
        // Binding with the wallpaper service action yields the IWallpaperService binder, which is
        // then driven as the system would drive it.
        IWallpaperService binder = IWallpaperService.Stub.asInterface(
                service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        // The connection's callbacks do nothing, so the test observes the engine only through its
        // fields, not through anything reported back over the connection.
        binder.attach(new IWallpaperConnection.Stub() {
            @Override public void attachEngine(IWallpaperEngine engine, int displayId) { }
            @Override public void engineShown(IWallpaperEngine engine) { }
            @Override public android.os.ParcelFileDescriptor setWallpaper(String name) { return null; }
            @Override public void onWallpaperColorsChanged(android.app.WallpaperColors colors, int displayId) { }
            @Override public void onLocalWallpaperColorsChanged(RectF area, android.app.WallpaperColors colors, int displayId) { }
        }, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false, 1440, 1280, new Rect(), 0,
                WallpaperManager.FLAG_SYSTEM, null);
        // The engine is created through the main looper, so the looper must be idled before
        // service.engine is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Reports a 720x1280 surface, the same size as the bitmap holders used in these tests.
        service.engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 720, 1280);
        return service.engine;
    }

    /**
     * Hands the attached engine the device's surface, a 720x1280 bitmap, and shows it once the
     * loader has read the selected pictures.
     */
    private BitmapSurfaceHolder showWallpaper(int expectedItems) throws Exception {
        WallpaperEngine engine = attach();
        BitmapSurfaceHolder holder = new BitmapSurfaceHolder(720, 1280);
        // mSurfaceHolder is private in WallpaperService.Engine, so it is replaced by reflection.
        // From then on the engine draws into the holder's bitmap instead of a window surface.
        Field surface = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        surface.setAccessible(true);
        surface.set(engine, holder);
        // Waits up to about 3 s, 300 rounds of 10 ms, for itemCache to reach the expected count.
        // With 0 expected it does not wait at all.
        for (int i = 0; i < 300 && service.itemCache.size() < expectedItems; i++)
            Thread.sleep(10);
        idle(1000);
        engine.onVisibilityChanged(true);
        return holder;
    }

    /** The shares of mostly red and mostly blue pixels on the surface. */
    private static float[] redAndBlue(Bitmap surface) {
        int red = 0, blue = 0, all = 0;
        for (int x = 0; x < surface.getWidth(); x += 8)
            for (int y = 0; y < surface.getHeight(); y += 8, all++) {
                int pixel = surface.getPixel(x, y);
                if (Color.red(pixel) > 150 && Color.blue(pixel) < 100) red++;
                if (Color.blue(pixel) > 150 && Color.red(pixel) < 100) blue++;
            }
        return new float[] {red / (float) all, blue / (float) all};
    }

    @Test
    public void showsTheSelectedPicturesOneAfterAnother() throws Exception {
        File red = jpeg("red.jpg", 800, 600, Color.RED);
        select(red);
        // The duration value is a string of milliseconds. The scheduling asserts elsewhere show
        // that "30000" puts the next change 30000 ms ahead.
        prefs.edit().putBoolean("FADE_IN", true).putString("wallpaper_duration_key", "10000").commit();

        BitmapSurfaceHolder holder = showWallpaper(1);
        WallpaperEngine engine = service.engine;
        // engine.bitmap is set once the loader has decoded the picture. Until then there is
        // nothing to fade in.
        for (int i = 0; i < 300 && engine.bitmap == null; i++)
            Thread.sleep(10);
        assertTrue(engine.currentTransition instanceof FadeInTransition);
        idle(2000);

        assertTrue(holder.posted > 10);
        // (360, 640) is the center of the 720x1280 surface.
        assertTrue("the picture reaches the surface", Color.red(holder.bitmap.getPixel(360, 640)) > 200);
        assertTrue(engine.currentTransition.isFinished());

        Transition shown = engine.currentTransition;
        // lastChangeTime holds the elapsedRealtime at which the next picture is due. The
        // difference is therefore the time left, which cannot exceed the 10000 ms duration.
        long due = MyWallpaperService.lastChangeTime - SystemClock.elapsedRealtime();
        assertTrue(due > 0 && due <= 10000);
        // Meanwhile a blue picture is selected in place of the red one, and the radial reveal ticked.
        File blue = jpeg("blue.jpg", 600, 800, Color.BLUE);
        db.deleteImageItemByFilePath(red.getPath());
        select(blue);
        // The loop below waits for itemCache to hold the blue picture, and it relies on this
        // hide-and-show cycle to bring the changed selection into the cache.
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        for (int i = 0; i < 300 && !service.itemCache.containsKey(blue.getPath()); i++)
            Thread.sleep(10);
        prefs.edit().putBoolean("FADE_IN", false).putBoolean("RADIAL_REVEAL", true).commit();
        // Stops 200 ms short of the due time, so the transition just shown must still be the
        // current one.
        idle(due - 200);
        assertSame("the picture stays for the set duration", shown, engine.currentTransition);

        // both keeps the best frame for showing two pictures at once, the largest of the per-frame
        // minimum of the red and blue shares. 100 steps of 33 ms cover 3.3 s of clock past the
        // point reached above.
        float both = 0;
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(5);
            float[] shares = redAndBlue(holder.bitmap);
            both = Math.max(both, Math.min(shares[0], shares[1]));
        }
        assertNotSame("then the next one comes", shown, engine.currentTransition);
        assertTrue(engine.currentTransition instanceof SweepingTransition);
        // Above 0.2 means that in some frame at least a fifth of the samples were red and a fifth
        // were blue.
        assertTrue("a mid frame of the reveal shows both pictures: " + both, both > 0.2f);
        assertTrue("the reveal ends on the new picture", redAndBlue(holder.bitmap)[1] > 0.9f);
    }

    @Test
    public void withoutSelectedPicturesNothingIsDrawnAndRetriesStop() throws Exception {
        // With nothing selected, showWallpaper does not wait on itemCache.
        BitmapSurfaceHolder holder = showWallpaper(0);
        // Sixty rounds of idling with 20 ms sleeps give the engine's retries time to run out.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, holder.posted);
        // allowFrame turning false shows the engine has stopped asking for frames. Becoming hidden
        // hands it new ones.
        assertFalse("the retries end at the frame limit", service.engine.allowFrame());
        service.engine.onVisibilityChanged(false);
        assertTrue("hiding the wallpaper grants new frames", service.engine.allowFrame());
    }

    @Test
    public void cropFollowsTheCropSetting() throws Exception {
        File landscape = jpeg("landscape.jpg", 800, 600, Color.RED);
        File portrait = jpeg("portrait.jpg", 600, 800, Color.BLUE);
        WallpaperEngine engine = attach();
        // Only a transition is set here. The engine is never made visible and gets no surface
        // holder, so just the loading and cropping are exercised.
        engine.currentTransition = new FadeInTransition(new BitmapSurfaceHolder(720, 1280));

        // Rows hold a picture, a crop setting and the expected bounds in the picture's own pixels.
        // Setting 1 keeps the whole picture, and 2 and 3 trim the longer side from both ends, 3
        // more than 2. The 800-wide landscape loses 30 and 31 px at 2 (width 739) and 61 and 62 px
        // at 3 (width 677). The 800-high portrait keeps heights of 642 and 535.
        Object[][] expected = {
            {landscape, 1, new Rect(0, 0, 800, 600)},
            {landscape, 2, new Rect(30, 0, 769, 600)},
            {landscape, 3, new Rect(61, 0, 738, 600)},
            {portrait, 1, new Rect(0, 0, 600, 800)},
            {portrait, 2, new Rect(0, 79, 600, 721)},
            {portrait, 3, new Rect(0, 132, 600, 667)},
        };
        for (Object[] row : expected) {
            File picture = (File) row[0];
            // Only the row's picture is left in itemCache and bitmap is cleared, so
            // BitmapLoadTask, run directly on the test thread, loads exactly that picture with the
            // row's setting.
            service.itemCache.clear();
            service.itemCache.put(picture.getPath(), new ItemData(picture.getPath(), true));
            engine.cropSetting = (Integer) row[1];
            engine.bitmap = null;
            new BitmapLoadTask(engine).run();
            assertEquals(picture.getName() + " crop " + row[1], row[2], engine.bounds);
            Rect crop = (Rect) row[2];
            // The loaded bitmap's width must match the crop width within a delta of 1 pixel.
            assertEquals(crop.width(), engine.bitmap.getWidth(), 1);
        }
    }

    @Test
    public void readsItsSettingsAndFollowsTheirChanges() throws Exception {
        // These values are stored before attach, so the engine reads them when it starts.
        prefs.edit().putBoolean("SCALE_IN", true).putString("image_quality_key", "2")
                .putString("crop_settings_key", "3").putString("wallpaper_duration_key", "30000").commit();
        WallpaperEngine engine = attach();
        assertEquals(Integer.valueOf(2), engine.imageQuality);
        assertEquals(3, engine.cropSetting);
        // transitionQueue is a static in WallpaperSettings and holds only the transition types
        // whose preference is ticked.
        assertTrue(WallpaperSettings.transitionQueue.contains(TransitionType.SCALE_IN));
        assertFalse(WallpaperSettings.transitionQueue.contains(TransitionType.FADE_IN));

        engine.onVisibilityChanged(true);
        engine.drawRandomBitmap();
        assertTrue(engine.currentTransition instanceof ScaleInTransition);
        // Robolectric's clock does not move between these calls, so the difference is exactly the
        // 30000 ms duration.
        assertEquals(30000, MyWallpaperService.lastChangeTime - SystemClock.elapsedRealtime());

        // A non-zero value makes the reset to 0 caused by the preference change observable.
        MyWallpaperService.lastChangeTime = 1;
        prefs.edit().putString("image_quality_key", "1").commit();
        assertEquals(Integer.valueOf(1), engine.imageQuality);
        assertEquals("any change asks for a new picture", 0, MyWallpaperService.lastChangeTime);
        // After unticking SCALE_IN and ticking FLIP_LEFT, the next draw must use a flip. The new
        // duration must apply to the next change.
        prefs.edit().putBoolean("SCALE_IN", false).putBoolean("FLIP_LEFT", true).commit();
        prefs.edit().putString("wallpaper_duration_key", "5000").commit();
        engine.drawRandomBitmap();
        assertTrue(engine.currentTransition instanceof FlipTransition);
        assertEquals(5000, MyWallpaperService.lastChangeTime - SystemClock.elapsedRealtime());
    }

    @Test
    public void withNoTransitionTickedOneOfTheDefaultFourIsUsed() throws Exception {
        // No transition preference is set in this test.
        WallpaperEngine engine = attach();
        engine.onVisibilityChanged(true);
        // Twenty draws make it likely that several picks from the default set are seen, and each
        // one must be of an accepted class.
        for (int i = 0; i < 20; i++) {
            engine.drawRandomBitmap();
            Transition t = engine.currentTransition;
            assertTrue(t.toString(), t instanceof FadeInTransition || t instanceof FlipTransition
                    || t instanceof SweepingTransition);
        }
    }

    @Test
    public void aTransitionPausedPastTheRetryLimitIsForcedToFinish() throws Exception {
        WallpaperEngine engine = attach();
        // drawTransition only sets paused, so this transition never finishes on its own. Only the
        // retry limit can end it.
        engine.currentTransition = new Transition(new BitmapSurfaceHolder(720, 1280)) {
            @Override
            public void drawTransition() {
                paused = true;
            }
        };
        // lastChangeTime starts at 5 so that the reset to 0 on the forced finish can be seen.
        MyWallpaperService.retryCount = 0;
        MyWallpaperService.lastChangeTime = 5;
        engine.updateUI();
        // The loop runs refreshInterval + 2 times. With the call above that makes refreshInterval
        // + 3 updates, and the transition must still be unfinished before each loop update.
        for (int i = 0; i <= MyWallpaperService.refreshInterval + 1; i++) {
            assertFalse(engine.currentTransition.isFinished());
            engine.updateUI();
        }
        assertTrue(engine.currentTransition.isFinished());
        assertEquals(0, MyWallpaperService.lastChangeTime);

        // No duration preference is stored here, so the next change is scheduled 5000 ms ahead.
        engine.updateUI();
        assertEquals("the finished transition schedules the next picture", 5000,
                MyWallpaperService.lastChangeTime - SystemClock.elapsedRealtime());
    }

    @Test
    public void aSettingsChangeDuringAFlipStillEndsOnTheNewPicture() throws Exception {
        select(jpeg("red.jpg", 800, 600, Color.RED));
        prefs.edit().putBoolean("FLIP_LEFT", true).putString("wallpaper_duration_key", "10000").commit();
        BitmapSurfaceHolder holder = showWallpaper(1);
        for (int i = 0; i < 300 && service.engine.bitmap == null; i++)
            Thread.sleep(10);
        // After 200 ms the flip is under way when the setting changes.
        idle(200);
        // a change of the settings lets go of the outgoing picture
        prefs.edit().putBoolean("pan_option_key", true).commit();
        idle(3000);
        assertTrue(service.engine.currentTransition.isFinished());
        // Only the red picture is selected, so above 90% red means the flip ended on a complete
        // picture rather than a blank or half-drawn frame.
        assertTrue("the flip ends on the new picture", redAndBlue(holder.bitmap)[0] > 0.9f);
    }

    @Test
    public void aFrameTheSurfaceCannotTakeIsSkipped() throws Exception {
        select(jpeg("red.jpg", 800, 600, Color.RED));
        prefs.edit().putBoolean("FADE_IN", true).putString("wallpaper_duration_key", "10000").commit();
        BitmapSurfaceHolder holder = showWallpaper(1);
        for (int i = 0; i < 300 && service.engine.bitmap == null; i++)
            Thread.sleep(10);
        idle(2000);
        assertTrue(service.engine.currentTransition.isFinished());
        // The holder is set to refuse a frame, as a surface that cannot be locked would.
        holder.unavailable = 1;
        idle(500);
        // Counting posted frames before and after a further 500 ms shows drawing resumed after the
        // refused frame.
        int posted = holder.posted;
        idle(500);
        assertTrue("the picture's frames go on", holder.posted > posted);
    }
}
