package com.elmevia.android.fragment;

import android.view.View;

/**
 * Retries the detail request after a failed load.
 */
class DetailRetryListener implements View.OnClickListener {

    final DetailFragment owner;

    DetailRetryListener(DetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.requestDetail();
    }
}
