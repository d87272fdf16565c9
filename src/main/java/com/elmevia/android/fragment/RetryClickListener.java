package com.elmevia.android.fragment;

import android.view.View;

/**
 * Retries the reviews request after a failed load.
 */
class RetryClickListener implements View.OnClickListener {

    final ReviewsFragment owner;

    RetryClickListener(ReviewsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.requestReviews();
    }
}
