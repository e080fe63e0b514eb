/*
 * Keeps an in-memory SQLite table of image rows, which addPicture fills once register has created
 * the provider and run onCreate. Queries go to that table whatever the URI. openFile takes the id
 * from the URI's last path segment and opens the listed file read-only. Inserts, updates and
 * deletes through the provider throw, so rows come in only through addPicture.
 */
package com.obvoTro.wallpaperApp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore for tests and tries: the "media" provider over real image files, with
 * the image columns the app reads, queries in SQL and each picture's file as its thumbnail.
 */
public class DeviceMediaStore extends ContentProvider {

    /**
     * Set in onCreate, so addPicture must come after register, or it fails on a null table.
     */
    private SQLiteDatabase images;

    public static DeviceMediaStore register() {
        return Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
    }

    /** writes a picture of one colour as a JPEG file and lists it in the store; returns its id */
    public long addPicture(File file, int color, long modified) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(modified);
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", file.getName());
        row.put("title", file.getName());
        // The store keeps seconds while the file keeps milliseconds, so a modified time of 1500000
        // becomes 1500 here.
        row.put("date_modified", modified / 1000);
        // The integer primary key gives the new row's id, which is returned; insert returns -1 if
        // the row could not be added.
        return images.insert("images", null, row);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database held only in memory, so each provider starts empty.
        images = SQLiteDatabase.create(null);
        images.execSQL("create table images (_id integer primary key, _data text, _display_name text,"
                + " title text, date_modified integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The URI is ignored, so every query reads the one images table, with no grouping.
        return images.query("images", projection, selection, args, null, null, order);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // For a URI ending in /7 this looks up the row with _id 7, and an id with no row raises
        // FileNotFoundException.
        try (Cursor row = images.query("images", new String[] {"_data"}, "_id = ?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            if (!row.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every entry is reported as a JPEG, which matches what addPicture writes.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
