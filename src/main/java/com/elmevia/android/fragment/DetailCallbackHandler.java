/*
 * Implements DetailFragment's callback by starting activities from the owning fragment.
 * showReviews opens ReviewsActivity with the listing's appId, listingId and title, and writeReview
 * opens WebActivity on the fragment's url with the title.
 */
package com.elmevia.android.fragment;

import android.content.Intent;

import com.elmevia.android.activity.ReviewsActivity;
import com.elmevia.android.activity.WebActivity;

/**
 * Opens the full review list for the shown listing, or its page to write a review.
 */
class DetailCallbackHandler implements DetailFragment.DetailCallback {

    final DetailFragment owner;

    DetailCallbackHandler(DetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void showReviews() {
        Intent intent = new Intent(owner.getActivity(), ReviewsActivity.class);
        // These extra keys are the names the started activity has to read to find the values.
        intent.putExtra("appId", owner.appId);
        intent.putExtra("listingId", owner.listingId);
        intent.putExtra("title", owner.title);
        owner.startActivity(intent);
    }

    @Override
    public void writeReview() {
        Intent intent = new Intent(owner.getActivity(), WebActivity.class);
        intent.putExtra("title", owner.title);
        intent.putExtra("url", owner.url);
        owner.startActivity(intent);
    }
}
