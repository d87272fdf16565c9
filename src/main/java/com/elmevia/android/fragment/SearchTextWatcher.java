/*
 * Keeps the search fragment's clear and voice buttons, result list, loading spinner and lastQuery
 * in step with the trimmed text on every edit. A non-empty query clears the old results and starts
 * owner.search. An empty query restores the full list.
 */
package com.elmevia.android.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows the recent picks while the search text is empty, and otherwise asks for suggestions.
 */
class SearchTextWatcher implements TextWatcher {

    final SearchFragment owner;

    SearchTextWatcher(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes whitespace-only input count as empty, so typing spaces neither searches
        // nor shows the clear button.
        String query = s.toString().trim();
        owner.clearButton.setVisibility(query.length() > 0 ? View.VISIBLE : View.GONE);
        // The voice button appears only for empty text and only when the fragment found a speech
        // recognizer.
        owner.voiceButton.setVisibility(query.length() == 0 && owner.hasVoiceRecognizer ? View.VISIBLE : View.GONE);
        // Until the adapter exists only the button visibility changes; lastQuery and the loading
        // state stay as they were.
        if (owner.resultsAdapter == null) {
            return;
        }
        if (query.length() == 0) {
            owner.lastQuery = "";
            owner.resultsAdapter.showAllItems();
            owner.searchBar.setLoading(false);
        } else {
            // lastQuery is set before the request starts, so it names the query now being
            // searched.
            owner.lastQuery = query;
            owner.resultsAdapter.clearItems();
            owner.searchBar.setLoading(true);
            owner.search(query);
        }
    }
}
