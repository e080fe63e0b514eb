/*
 * Creates and versions the SQLite file behind the wallpaper lists: a folders table and an images
 * table whose _folder_id points at a folder row. onCreate drops any old copies before creating
 * them, and any version change wipes both tables and rebuilds them, so stored paths and selections
 * are lost on upgrade.
 */
package com.obvoTro.wallpaperApp.pro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DbHelper extends SQLiteOpenHelper {
	
	DbHelper(Context context) {
        // Version 2; raising this number makes the framework call onUpgrade and its full wipe.
        super(context, "wallpaper_DB", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       db.execSQL("DROP TABLE IF EXISTS wallpaper_folders");
       db.execSQL("create table wallpaper_folders (_folder_id integer primary key autoincrement, "
       		+ "item_folder_path text not null, folder_selected bool ); ");
       db.execSQL("DROP TABLE IF EXISTS wallpaper_images");
       db.execSQL("create table wallpaper_images (_image_id integer primary key autoincrement, "
    		   + "item_filename text not null, item_filepath text not null, "
               + "item_selected bool not null,  _folder_id integer not null, "
               + "FOREIGN KEY(_folder_id) REFERENCES wallpaper_folders(_folder_id));"
               );
    }

    
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("WallpaperDbAdapter", "Upgrading database from version "
                + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // The images table, which references folder ids, is dropped before the folders table it
        // points at.
        db.execSQL("DROP TABLE IF EXISTS wallpaper_images");
        db.execSQL("DROP TABLE IF EXISTS wallpaper_folders");
        onCreate(db);
    }
    
}
