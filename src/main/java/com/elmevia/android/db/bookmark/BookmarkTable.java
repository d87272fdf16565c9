/*
 * Names of the Bookmark table and its columns, plus the projection and the CREATE statement built
 * from them.
 */
package com.elmevia.android.db.bookmark;

/**
 * Table and column names of the Bookmark table.
 */
public class BookmarkTable {
    public static final String TABLE = "Bookmark";
    /**
     * _id is the INTEGER PRIMARY KEY and so aliases SQLite's rowid, and new rows normally get a
     * larger id than existing ones.
     */
    public static final String ID = "_id";
    public static final String APP_ID = "app_id";
    public static final String LISTING_ID = "listing_id";

    public static final String[] columns = {ID, APP_ID, LISTING_ID};

    public static final String CREATE = "CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY, "
            + APP_ID + " INTEGER, " + LISTING_ID + " INTEGER)";
}
