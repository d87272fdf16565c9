/*
 * Represents one bookmarked appId and listingId pair, and reads, inserts and deletes its row
 * through the bookmark content provider. The cached row id links the calls: exists and save fill
 * it in, and delete uses it, first looking the row up when the id is unknown.
 */
package com.elmevia.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elmevia.android.db.bookmark.BookmarkContentProvider;
import com.elmevia.android.db.bookmark.BookmarkTable;

/**
 * A saved listing, kept through BookmarkContentProvider.
 */
public class Bookmark {
	public final int appId;
	public final int listingId;
	/** Row id, -1 until found or saved. */
	public long id = -1;

	public Bookmark(int appId, int listingId) {
		this.appId = appId;
		this.listingId = listingId;
	}

	public static int getCount(Context context) {
		int count = 0;
		// Reads the "count" column of the first row from the provider's count URI. A null cursor
		// or an empty result yields 0.
		Cursor cursor = context.getContentResolver().query(BookmarkContentProvider.countUri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}
			cursor.close();
		}
		return count;
	}

	public boolean exists(Context context) {
		// Looks up bookmarksUri/appId/listingId, so app 3 and listing 42 query .../3/42, and asks
		// for the id column alone.
		Uri uri = BookmarkContentProvider.bookmarksUri.buildUpon()
				.appendPath(String.valueOf(appId)).appendPath(String.valueOf(listingId)).build();
		Cursor cursor = context.getContentResolver().query(uri, new String[]{BookmarkTable.ID}, null, null, null);
		boolean found = false;
		if (cursor != null) {
			found = cursor.moveToFirst();
			if (found) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		return found;
	}

	public void save(Context context) {
		ContentValues values = new ContentValues();
		values.put(BookmarkTable.APP_ID, appId);
		values.put(BookmarkTable.LISTING_ID, listingId);
		Uri uri = context.getContentResolver().insert(BookmarkContentProvider.bookmarksUri, values);
		// If insert returns null, id stays -1, and a later delete will look the row up first.
		if (uri != null) {
			id = ContentUris.parseId(uri);
		}
	}

	public void delete(Context context) {
		// With no cached id, exists() checks for the row and caches its id. If no row is found
		// there is nothing to delete.
		if (id < 0 && !exists(context)) {
			return;
		}
		context.getContentResolver().delete(ContentUris.withAppendedId(BookmarkContentProvider.bookmarksUri, id), null, null);
		// Resetting id marks the object as unsaved again, so a second delete queries before
		// deleting.
		id = -1;
	}
}
