/*
 * Robolectric tests of the bookmark content provider, used through the resolver and through
 * Bookmark's own helpers. Rows are read back with list, which formats each row as app/listing with
 * the newest id first, so insert order and each update or delete show in one string. The tests
 * cover lookup by id and by app/listing path, and updates and deletes where an id in the URI and a
 * selection must both match. They also cover the count URI, batches that roll back when one
 * operation is refused, and the URIs and columns the provider rejects.
 */
package com.elmevia.android.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.elmevia.android.db.bookmark.BookmarkContentProvider;
import com.elmevia.android.db.bookmark.BookmarkTable;
import com.elmevia.android.model.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Bookmark storage through the ContentResolver, as DetailFragment and BookmarksFragment reach it. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	/**
	 * The base URI; appending an id, or an /app/listing path, narrows it to one row.
	 */
	private final Uri all = BookmarkContentProvider.bookmarksUri;

	private static ContentValues row(int appId, int listingId) {
		ContentValues values = new ContentValues();
		values.put(BookmarkTable.APP_ID, appId);
		values.put(BookmarkTable.LISTING_ID, listingId);
		return values;
	}

	/** Rows as "app/listing", newest first, as BookmarksFragment lists them. */
	private String list(Uri uri, String selection, String... args) {
		StringBuilder rows = new StringBuilder();
		// A selection with no args passes null rather than an empty array, and sorting by id
		// descending puts the newest row first.
		try (Cursor c = resolver.query(uri, BookmarkTable.columns, selection, args.length == 0 ? null : args, BookmarkTable.ID + " DESC")) {
			while (c.moveToNext()) {
				// Columns 1 and 2 of BookmarkTable.columns are read as the app id and the listing
				// id; a space separates rows, with none before the first.
				rows.append(rows.length() > 0 ? " " : "").append(c.getInt(1)).append('/').append(c.getInt(2));
			}
		}
		return rows.toString();
	}

	@Test
	public void bookmarkSavedFoundCountedListedAndDeleted() {
		Bookmark wine = new Bookmark(1, 101);
		// Before saving, exists is false and the count is 0.
		assertFalse(wine.exists(context));
		assertEquals(0, Bookmark.getCount(context));
		wine.save(context);
		new Bookmark(2, 201).save(context);
		// save sets the row id on the object, and exists on a fresh Bookmark with the same pair
		// fills in that same id.
		assertTrue(wine.id > 0);
		Bookmark found = new Bookmark(1, 101);
		assertTrue(found.exists(context));
		assertEquals(wine.id, found.id);
		assertFalse(new Bookmark(1, 201).exists(context));
		assertEquals(2, Bookmark.getCount(context));
		assertEquals("2/201 1/101", list(all, null));
		// Three read paths are checked: the whole table, one row by id, and one row by the /2/201
		// app and listing path.
		assertEquals("1/101", list(ContentUris.withAppendedId(all, wine.id), null));
		assertEquals("2/201", list(all.buildUpon().appendPath("2").appendPath("201").build(), null));
		// The id and the selection are both applied: row 1/101 has app 1, so app_id=2 leaves
		// nothing.
		assertEquals("", list(ContentUris.withAppendedId(all, wine.id), "app_id=?", "2"));
		found.delete(context);
		assertEquals("2/201", list(all, null));
		assertEquals(1, Bookmark.getCount(context));
		// Deleting a pair that was never saved removes nothing.
		new Bookmark(9, 9).delete(context);
		assertEquals(1, Bookmark.getCount(context));
	}

	@Test
	public void updateByIdOrSelectionAndDeleteById() {
		long id = ContentUris.parseId(resolver.insert(all, row(1, 1)));
		resolver.insert(all, row(1, 2));
		resolver.insert(all, row(2, 3));
		// The row with this id changes from 1/1 to 3/4. The next update adds app_id=1, which that
		// row no longer has, so 0 rows change.
		assertEquals(1, resolver.update(ContentUris.withAppendedId(all, id), row(3, 4), null, null));
		assertEquals(0, resolver.update(ContentUris.withAppendedId(all, id), row(5, 5), "app_id=?", new String[]{"1"}));
		// Without an id, the selection alone picks row 1/2, which becomes 1/7.
		assertEquals(1, resolver.update(all, row(1, 7), "listing_id=?", new String[]{"2"}));
		assertEquals("2/3 1/7 3/4", list(all, null));
		String[] otherApps = {"9", "2"};
		// The OR selection stays inside the id match: app 2 has row 2/3, but the id row is 3/4, so
		// nothing is updated or deleted.
		assertEquals(0, resolver.update(ContentUris.withAppendedId(all, id), row(5, 5), "app_id=? OR app_id=?", otherApps));
		assertEquals(0, resolver.delete(ContentUris.withAppendedId(all, id), "app_id=? OR app_id=?", otherApps));
		assertEquals("2/3 1/7 3/4", list(all, null));
		assertEquals(0, resolver.delete(ContentUris.withAppendedId(all, id), "app_id=?", new String[]{"1"}));
		// Only with the id alone is row 3/4 deleted.
		assertEquals(1, resolver.delete(ContentUris.withAppendedId(all, id), null, null));
		assertEquals("2/3 1/7", list(all, null));
		// The count URI honours a selection; for app 2 the column named count holds 1.
		try (Cursor c = resolver.query(BookmarkContentProvider.countUri, null, "app_id=?", new String[]{"2"}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(c.getColumnIndex("count")));
		}
	}

	@Test
	public void applyBatchCommitsAllOrNothing() throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>(Arrays.asList(
				ContentProviderOperation.newInsert(all).withValues(row(1, 1)).build(),
				ContentProviderOperation.newInsert(all).withValues(row(1, 2)).build()));
		// applyBatch returns one result per operation.
		assertEquals(2, resolver.applyBatch(BookmarkContentProvider.bookmarksUri.getAuthority(), ops).length);
		assertEquals("1/2 1/1", list(all, null));
		// A delete on the base URI without an id makes the whole batch throw.
		ops.add(ContentProviderOperation.newDelete(all).build());
		try {
			resolver.applyBatch(all.getAuthority(), ops);
			fail("a delete without an id is refused");
		} catch (IllegalArgumentException expected) {
		}
		// The list is unchanged, so the two inserts ahead of the refused delete in the same batch
		// did not remain.
		assertEquals("1/2 1/1", list(all, null));
	}

	@Test
	public void unknownUriOrColumnRefused() {
		Uri unknown = Uri.parse("content://" + all.getAuthority() + "/listings");
		// Each call must throw IllegalArgumentException: an unknown path, an unknown column, an
		// insert into the count URI, an update of an unknown path, and a delete of the whole table
		// with no id.
		Runnable[] calls = {
				() -> resolver.query(unknown, null, null, null, null),
				() -> resolver.query(all, new String[]{"name"}, null, null, null),
				() -> resolver.insert(unknown, row(1, 1)),
				() -> resolver.insert(BookmarkContentProvider.countUri, row(1, 1)),
				() -> resolver.update(unknown, row(1, 1), null, null),
				() -> resolver.delete(all, null, null),
		};
		for (Runnable call : calls) {
			try {
				call.run();
				fail("accepted");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
