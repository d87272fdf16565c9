/*
 * Filter for FilterListAdapter. performFiltering, which Filter runs off the UI thread, asks the
 * adapter's source to search the term. publishResults, on the UI thread, replaces the adapter's
 * items with the hits.
 */
package com.elmevia.android.adapter;

import android.widget.Filter;

import java.util.List;

/**
 * Asks the adapter's ResultProvider for the typed term off the UI thread and swaps the rows in.
 */
class ListFilter<T> extends Filter {

	final FilterListAdapter<T> adapter;

	ListFilter(FilterListAdapter<T> adapter) {
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// A null term is searched as the empty string.
		List<T> list = adapter.source.search(constraint == null ? "" : constraint.toString());
		FilterResults results = new FilterResults();
		results.values = list;
		// A null list counts as zero hits.
		results.count = list == null ? 0 : list.size();
		return results;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.items.clear();
		if (results.values != null) {
			adapter.items.addAll((List<T>) results.values);
		}
		// With zero hits the adapter is invalidated rather than changed.
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		}
	}
}
