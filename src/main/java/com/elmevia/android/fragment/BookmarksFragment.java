/*
 * Lists saved bookmarks in a ListView, reloading them from the bookmark content provider each time
 * the fragment resumes or is shown again. Two lists are kept in step: bookmarks holds the rows,
 * and adapter holds one display string per row at the same index, so a tapped position maps back
 * to its Bookmark. Each row names the topic whose search option id matches the bookmark's appId,
 * falling back to the app name. A tap opens the listing's detail under that name.
 */
package com.elmevia.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.elmevia.android.db.bookmark.BookmarkContentProvider;
import com.elmevia.android.db.bookmark.BookmarkTable;
import com.elmevia.android.model.Bookmark;
import com.elmevia.android.model.SearchOption;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;

/**
 * The bookmarks tab: the saved listings, newest first. A tap opens the listing's detail.
 */
public class BookmarksFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ArrayAdapter<String> adapter;
    /**
     * Must stay index-aligned with adapter; loadBookmarks clears and fills both together.
     */
    private final ArrayList<Bookmark> bookmarks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        ListView list = (ListView) view.findViewById(R.id.bookmarks_list);
        // The empty view shows whenever the adapter has no rows, including when the query returns
        // a null cursor.
        list.setEmptyView(view.findViewById(R.id.bookmarks_empty));
        adapter = new ArrayAdapter<>(getContext(), R.layout.list_item_bookmark, R.id.text);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume lets bookmarks added elsewhere appear here.
        loadBookmarks();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tabs are shown again without a resume, and bookmarks may have changed meanwhile.
        if (!hidden) {
            loadBookmarks();
        }
    }

    private void loadBookmarks() {
        // Both lists are cleared first, so a reload replaces the rows rather than appending to
        // them.
        bookmarks.clear();
        adapter.clear();
        // Sorting by _id descending puts the most recently inserted bookmark first.
        Cursor cursor = getContext().getContentResolver().query(BookmarkContentProvider.bookmarksUri,
                BookmarkTable.columns, null, null, BookmarkTable.ID + " DESC");
        // A null cursor leaves both lists empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Bookmark bookmark = new Bookmark(cursor.getInt(cursor.getColumnIndex(BookmarkTable.APP_ID)),
                        cursor.getInt(cursor.getColumnIndex(BookmarkTable.LISTING_ID)));
                bookmark.id = cursor.getLong(cursor.getColumnIndex(BookmarkTable.ID));
                bookmarks.add(bookmark);
                // The row text comes from the bookmark_row string, with the topic name and listing
                // id as its arguments.
                adapter.add(getString(R.string.bookmark_row, topicName(bookmark.appId), bookmark.listingId));
            }
            cursor.close();
        }
    }

    private String topicName(int appId) {
        // Each call scans all options in order and the first matching id wins; with no match, e.g.
        // an appId absent from the options, the app name is returned.
        for (SearchOption option : FtbApplication.getModelManager().searchOptions) {
            if (option.id == appId) {
                return option.label;
            }
        }
        return getString(R.string.app_name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes bookmarks, which holds the same order as the adapter's rows.
        Bookmark bookmark = bookmarks.get(position);
        AppUtils.openDetail(getActivity(), bookmark.appId, bookmark.listingId, topicName(bookmark.appId), "");
    }
}
