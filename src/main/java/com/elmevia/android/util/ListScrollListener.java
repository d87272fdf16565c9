package com.elmevia.android.util;

import android.widget.AbsListView;

/**
 * Asks for more rows when a list gets near its end, once for each number of rows.
 */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {
	private static final int THRESHOLD = 5;

	private int extraRowCount;
	private int fetchedCount;

	public void reset() {
		fetchedCount = 0;
	}

	/** Rows that are not data, i.e. headers plus footers. */
	public void setExtraRowCount(int count) {
		extraRowCount = count;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int dataCount = totalItemCount - extraRowCount;
		if (dataCount > 0 && dataCount != fetchedCount && firstVisibleItem + visibleItemCount >= totalItemCount - THRESHOLD) {
			fetchedCount = dataCount;
			fetch();
		}
	}

	protected abstract void fetch();
}
