/*
 * A click listener that calls dismissSearch(true) on the owning SearchFragment when the view it is
 * set on is tapped.
 */
package com.elmevia.android.fragment;

import android.view.View;

class RootClickListener implements View.OnClickListener {

    final SearchFragment owner;

    RootClickListener(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dismissSearch(true);
    }
}
