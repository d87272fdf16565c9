/*
 * Flips the collapsed state that the owning table reads while laying out and drawing its rows.
 */
package com.elmevia.android.ui.component;

import android.view.View;

import com.elmevia.android.alcohol.R;

/**
 * Expands a collapsed listing table or collapses it again.
 */
class ShowMoreClickListener implements View.OnClickListener {

    private final ListingTableView owner;

    ShowMoreClickListener(ListingTableView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.collapsed = !owner.collapsed;
        // The button reads "show more" while collapsed and "show less" while expanded.
        owner.showMoreButton.setText(owner.collapsed ? R.string.show_more : R.string.show_less);
        // The row count shown changes the table's height, so it needs a new layout and not only a
        // redraw.
        owner.requestLayout();
        owner.invalidate();
    }
}
