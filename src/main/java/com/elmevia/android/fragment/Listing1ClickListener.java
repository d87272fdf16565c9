package com.elmevia.android.fragment;

import android.view.View;

import com.elmevia.android.util.AppUtils;

/**
 * Opens the detail of the compared listing shown in header half 1.
 */
class Listing1ClickListener implements View.OnClickListener {

    final CompareFragment owner;

    Listing1ClickListener(CompareFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openDetail(owner.getActivity(), owner.appId, owner.listingId1, owner.title1, owner.listingUrl1);
    }
}
