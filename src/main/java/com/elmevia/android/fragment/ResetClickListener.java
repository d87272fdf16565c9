package com.elmevia.android.fragment;

import android.view.View;

/**
 * Resets every filter and the sort, then sends one query for the cleared state.
 */
class ResetClickListener implements View.OnClickListener {

    final FilterFragment owner;

    ResetClickListener(FilterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.updatingFilters = true;
        for (int i = 0; i < owner.filters.length; i++) {
            owner.filters[i].reset();
        }
        owner.sortView.reloadFromPrefs();
        owner.updatingFilters = false;
        owner.onFilterChanged();
    }
}
