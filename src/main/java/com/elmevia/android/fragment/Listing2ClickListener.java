package com.elmevia.android.fragment;

import android.view.View;

import com.elmevia.android.util.AppUtils;

/**
 * Opens the detail of the compared listing shown in header half 2.
 */
class Listing2ClickListener implements View.OnClickListener {

    final CompareFragment owner;

    Listing2ClickListener(CompareFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openDetail(owner.getActivity(), owner.appId, owner.listingId2, owner.title2, owner.listingUrl2);
    }
}
