package com.elmevia.android.adapter;

import android.widget.Filter;

/**
 * An empty term shows the full (history) list, any other term clears it for server results.
 */
class SearchFilter extends Filter {

	final SearchAdapter adapter;

	SearchFilter(SearchAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		return new FilterResults();
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		if (constraint == null || constraint.length() == 0) {
			adapter.showAllItems();
		} else {
			adapter.clearItems();
		}
	}
}
