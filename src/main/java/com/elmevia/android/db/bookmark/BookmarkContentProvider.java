/*
 * Exposes the Bookmark table of DatabaseHelper's database through content URIs. A static matcher
 * turns each URI into a numeric code, and query, insert, delete and update branch on that code to
 * build their SQL. Queries check the requested columns against BookmarkTable.columns. Every write
 * notifies the content resolver, so cursors registered on the matching URI can reload. applyBatch
 * runs a list of operations through these same methods inside one database transaction.
 */
package com.elmevia.android.db.bookmark;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.elmevia.android.db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class BookmarkContentProvider extends ContentProvider {

    /**
     * Shared by all instances. The # wildcards match only numeric segments, so the ids taken from
     * the path for codes 2 and 3 are digits.
     */
    private static final UriMatcher uriMatcher;

    static {
        // Create and initialize URI matcher.
        // Codes: 1 = all bookmarks, 2 = bookmark by id, 3 = bookmark by app and listing id, 4 = count
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.elmevia.android.alcohol.db.bookmark", "count", 4);
        uriMatcher.addURI("com.elmevia.android.alcohol.db.bookmark", "bookmarks", 1);
        uriMatcher.addURI("com.elmevia.android.alcohol.db.bookmark", "bookmarks/#", 2);
        uriMatcher.addURI("com.elmevia.android.alcohol.db.bookmark", "bookmarks/#/#", 3);
    }

    /**
     * insert notifies bookmarksUri after every row it adds.
     */
    public static final Uri bookmarksUri = Uri.parse("content://com.elmevia.android.alcohol.db.bookmark/bookmarks");
    public static final Uri countUri = Uri.parse("content://com.elmevia.android.alcohol.db.bookmark/count");

    /**
     * Set in onCreate, and every method below opens its database through it, so none of them may
     * run before onCreate.
     */
    private DatabaseHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Construct a new helper object to access the database.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        int type = uriMatcher.match(uri);
        // Runs before the switch, so an unmatched URI already fails here. For codes 1 to 3, a
        // projection naming a column outside BookmarkTable.columns also fails here.
        checkProjection(type, projection);
        sqLiteQueryBuilder.setTables("Bookmark");
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor;

        switch (type) {
            case 1:
                // Do nothing
                break;
            case 2:
                // The last segment of bookmarks/12 is 12, which gives the condition _id=12.
                sqLiteQueryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case 3:
                // Restrict to the app and listing IDs at the end of the path
                List<String> segments = uri.getPathSegments();
                // A matched bookmarks/#/# path has three segments, for example bookmarks/5/42, so
                // the two ids are the last two. The three appends join into app_id=5 AND
                // listing_id=42, which the builder combines with any caller selection.
                if (segments.size() > 2) {
                    String appId = segments.get(segments.size() - 2);
                    String listingId = segments.get(segments.size() - 1);
                    sqLiteQueryBuilder.appendWhere("app_id=" + appId);
                    sqLiteQueryBuilder.appendWhere(" AND ");
                    sqLiteQueryBuilder.appendWhere("listing_id=" + listingId);
                } else {
                    throw new IllegalArgumentException("Insufficient Arguments: " + uri);
                }
                break;
            case 4:
                // The count URI ignores the projection and returns one row with a count column.
                // The caller's selection still filters which bookmarks are counted.
                cursor = sqLiteQueryBuilder.query(db,
                        new String[]{"count(*) AS count"}, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        cursor = sqLiteQueryBuilder.query(
                db,
                projection, selection, selectionArgs, null, null,
                sortOrder);

        // Registering the URI lets the cursor hear of later notifyChange calls made on it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri url) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        long id;

        switch (uriType) {
            case 1:
                id = sqlDB.insert("Bookmark", null, values);
                getContext().getContentResolver().notifyChange(bookmarksUri, null);
                getContext().getContentResolver().notifyChange(countUri, null);
                // The returned Uri ends in the row id, for example .../bookmarks/7 for row id 7.
                // SQLiteDatabase.insert gives -1 on failure, which then ends up in the path as
                // bookmarks/-1.
                return ContentUris.withAppendedId(bookmarksUri, id);
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);

        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        int rowsDeleted;
        String id;

        switch (uriType) {
            case 2:
                // Perform a delete by id
                id = uri.getLastPathSegment();
                // Only single-row deletes are accepted. The path id is ANDed in front of any extra
                // selection, so bookmarks/3 with selection app_id=? becomes _id=3 and (app_id=?).
                rowsDeleted = sqlDB.delete("Bookmark",
                        "_id=" + id + (TextUtils.isEmpty(selection) ? "" : " and (" + selection + ")"),
                        selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(countUri, null);
                return rowsDeleted;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();

        int rowsUpdated;
        String id;

        switch (uriType) {
            // With no id in the path, the caller's selection alone picks the rows. A null
            // selection updates every bookmark.
            case 1:
                // update with selection
                rowsUpdated = sqlDB.update("Bookmark", values, selection, selectionArgs);
                break;
            case 2:
                // Perform an update by id
                id = uri.getLastPathSegment();
                // Uses the same id-plus-selection pattern as delete.
                rowsUpdated = sqlDB.update("Bookmark", values,
                        "_id=" + id
                                + (TextUtils.isEmpty(selection) ? "" : " and (" + selection + ")"),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Notifies the URI that was passed in. An update by id therefore notifies bookmarks/<id>,
        // and a bulk update notifies bookmarksUri.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Each operation calls back into insert, update or delete on this provider. If any of them
        // throws, setTransactionSuccessful is skipped and endTransaction rolls back every earlier
        // operation.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                // Passing results and i lets an operation refer back to the results of earlier
                // operations in the same batch.
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Check if the projection is correct. It is possible to define
     * which columns to return. So check that the caller does not want columns
     * which do not exist.
     */
    private void checkProjection(int type, String[] projection) {
        switch(type) {
            case 1:
            case 3:
            case 2:
                // Codes 1, 2 and 3 share this check. A null projection means all columns and is
                // accepted.
                String[] allColumns = BookmarkTable.columns;
                // Check if all columns which are requested are available
                if (projection != null) {
                    // Using sets makes the check ignore order and duplicates, so {_id, _id} passes
                    // as long as _id is in BookmarkTable.columns.
                    HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
                    HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(allColumns));
                    if (!availableColumns.containsAll(requestedColumns)) {
                        throw new IllegalArgumentException("Unknown columns in projection");
                    }
                }
            // The check above falls through to here. The count URI skips the check because query
            // replaces its projection.
            case 4:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
    }

}
