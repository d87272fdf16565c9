/*
 * Handles a tap on a search suggestion: saves it as a recent suggestion, opens it, then closes the
 * search with dismissSearch(false).
 */
package com.elmevia.android.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.elmevia.android.model.SearchSuggestion;
import com.elmevia.android.util.LastLocationProvider;

/**
 * Keeps the tapped suggestion as a recent pick, opens it and closes the search.
 */
class ResultItemClickListener implements AdapterView.OnItemClickListener {

    final SearchFragment owner;

    ResultItemClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchSuggestion suggestion = owner.resultsAdapter.itemAt(position);
        // The pick is saved before it is opened, so it is recorded whatever openResult does next.
        LastLocationProvider.saveRecentSuggestion(owner.getActivity(), suggestion);
        owner.openResult(suggestion);
        // Dismissal comes last, after openResult, and passes false where the cancel button passes
        // true.
        owner.dismissSearch(false);
    }
}
