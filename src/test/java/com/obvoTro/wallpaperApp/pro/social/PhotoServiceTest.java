/*
 * Shared base for the photo service tests. Its @Before runs ahead of the subclasses' own @Before
 * methods, so server, served, downloads and prefs are set when they run. Subclasses fill served
 * with picture() and unsendablePicture(), start the service with start(), and check downloads.
 * Each controller start() creates goes into a list, and @After destroys every one and then stops
 * the server.
 */
package com.obvoTro.wallpaperApp.pro.social;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystemClock;

import photoserver.PhotoServer;

/**
 * What the tests of the photo services share: the photo server on a folder of the test, the
 * device's Pictures folder, and the services a test starts, ended with it so that none polls into
 * the next test.
 */
abstract class PhotoServiceTest<S extends Service> {

    /**
     * The folder is deleted after each test, so each server starts from an empty served folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected PhotoServer server;
    protected File served;
    protected File downloads;
    protected SharedPreferences prefs;
    private final Class<S> service;
    private final String folder;
    private final List<ServiceController<S>> started = new ArrayList<ServiceController<S>>();

    PhotoServiceTest(Class<S> service, String folder) {
        this.service = service;
        this.folder = folder;
    }

    @Before
    public void startServer() throws Exception {
        served = tmp.newFolder("served");
        // Port 0 takes any free port; url() reports the one chosen.
        server = PhotoServer.start(served, 0);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // Not created here. The service is expected to make it, and tests only read paths under
        // it.
        downloads = new File(pictures, folder);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the device has been running for a while; the service's state of an earlier test is gone
        ShadowSystemClock.advanceBy(Duration.ofHours(2));
        // Both names must be static fields of the service class, or getDeclaredField fails the
        // setup. set(null, 0L) boxes a Long, so each field must be a long or a Long.
        for (String counter : new String[] {"invalidSessionCounter", "lastPollingTime"}) {
            Field field = service.getDeclaredField(counter);
            field.setAccessible(true);
            field.set(null, 0L);
        }
    }

    @After
    public void endServices() throws Exception {
        for (ServiceController<S> controller : started)
            end(controller);
        server.stop();
    }

    protected void end(ServiceController<S> controller) throws Exception {
        controller.destroy();
    }

    protected S start(Intent intent) {
        // The service is created, then given one start command with flags 0 and start id 1.
        ServiceController<S> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        started.add(controller);
        return controller.get();
    }

    protected S start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), service));
    }

    protected File picture(String path, int size) throws IOException {
        // path is relative to served: "Holidays/a.jpg" makes an album picture, "top.jpg" a
        // top-level one.
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++)
            bytes[i] = (byte) (i * 31 + path.length());
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** a photo the server lists but cannot send */
    protected void unsendablePicture(String path) {
        // A folder with a picture's name. PhotoServer.pictures filters by name only, so the folder
        // is listed, but /files/ answers 404 because it is not a regular file.
        new File(served, path).mkdirs();
    }

    /** whether the media scanner was asked to scan the device's storage */
    protected static boolean storageScanned() {
        return ShadowMediaScannerConnection.getSavedPaths().contains(Environment.getExternalStorageDirectory().toString());
    }

    protected static boolean sameBytes(File expected, File actual) {
        try {
            // A missing file or a folder gives false instead of an error. Failing to read either
            // file fails the test.
            return actual.isFile() && Arrays.equals(Files.readAllBytes(expected.toPath()), Files.readAllBytes(actual.toPath()));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
