package com.elmevia.android.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reports once per page when a list that has been scrolled shows its last item.
 */
public abstract class EndScrollListener extends RecyclerView.OnScrollListener {
	private int currentPage;
	private int reportedPage;

	public void setCurrentPage(int page) {
		currentPage = page;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		int count = layoutManager.getItemCount();
		// An offset of 0 is a list still at its top, which has not been scrolled.
		if (count > 0 && reportedPage != currentPage && getScrollOffset() != 0
				&& layoutManager.findLastVisibleItemPosition() == count - 1) {
			reportedPage = currentPage;
			onScrolledToEndOfList();
		}
	}

	public abstract void onScrolledToEndOfList();

	/** The distance the list is scrolled from its top, or -1 when the first item is out of view. */
	public abstract int getScrollOffset();
}
