/*
 * Opens bookmarks.db at schema version 1 through SQLiteOpenHelper, creating the Bookmark table on
 * first open.
 */
package com.elmevia.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elmevia.android.db.bookmark.BookmarkTable;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "bookmarks.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(BookmarkTable.CREATE);
    }

    /**
     * No upgrade steps exist, so a version bump leaves the existing table unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
