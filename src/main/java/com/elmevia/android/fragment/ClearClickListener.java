/*
 * Sets the owning SearchFragment's searchBar text to the empty string when the view is clicked.
 */
package com.elmevia.android.fragment;

import android.view.View;

class ClearClickListener implements View.OnClickListener {

    final SearchFragment owner;

    ClearClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.searchBar.setText("");
    }
}
