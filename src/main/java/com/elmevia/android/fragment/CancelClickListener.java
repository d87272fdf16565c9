/*
 * Closes the search through SearchFragment.dismissSearch(true) on click, whereas picking a result
 * passes false.
 */
package com.elmevia.android.fragment;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final SearchFragment owner;

    CancelClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismissSearch(true);
    }
}
