package com.elmevia.android.fragment;

import android.view.View;

/**
 * Retries the compare request after a failed load.
 */
class RetryListener implements View.OnClickListener {

    final CompareFragment owner;

    RetryListener(CompareFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.requestComparison();
    }
}
