/*
 * Forwards the SearchTextView back-press callback to the owning SearchFragment, which then calls
 * dismissSearch(true) on itself.
 */
package com.elmevia.android.fragment;

import com.elmevia.android.ui.SearchTextView;

/**
 * Back closes the search dialog.
 */
class SearchBarCallback implements SearchTextView.Callback {

    final SearchFragment owner;

    SearchBarCallback(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onBackPressed() {
        owner.dismissSearch(true);
    }
}
