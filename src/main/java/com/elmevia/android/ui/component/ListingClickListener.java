package com.elmevia.android.ui.component;

import android.app.Activity;
import android.view.View;

import com.elmevia.android.model.Listing;
import com.elmevia.android.util.AppUtils;

/**
 * Opens the detail of the listing a table row is tagged with, by its link.
 */
class ListingClickListener implements View.OnClickListener {

    private final ListingTableView owner;

    ListingClickListener(ListingTableView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Listing listing = (Listing) v.getTag();
        AppUtils.openDetail((Activity) owner.getContext(), -1, -1, listing.getProductName(), listing.link);
    }
}
