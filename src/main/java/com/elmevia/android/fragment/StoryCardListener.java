/*
 * Handles taps on story cards for a StoryFragment: opens the story in StoryWebActivity with a
 * slide transition, logs three analytics events and then records the click count; the other two
 * callbacks do nothing.
 */
package com.elmevia.android.fragment;

import android.content.Intent;

import com.elmevia.android.activity.StoryWebActivity;
import com.elmevia.android.adapter.ListingAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.LastLocationProvider;

class StoryCardListener implements ListingAdapter.CardClickListener {

    final StoryFragment owner;

    StoryCardListener(StoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStoryClicked(String url, String title, boolean isGraphiq, String storyType) {
        Intent intent = new Intent(owner.getContext(), StoryWebActivity.class);
        // StoryWebActivity reads these extras under these exact keys.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("is_graphiq_domain", isGraphiq);
        owner.getActivity().startActivity(intent);
        owner.getActivity().overridePendingTransition(R.anim.slide_right_enter, R.anim.fade_leave);

        // The stored count is read before saveStoryClick records this click, so one is added to
        // the logged value.
        Analytics.trackEvent("Story", "Story click count",
                LastLocationProvider.getStoryClickCount(owner.getContext()) + 1 + "");
        Analytics.trackEvent("Story", "Clicked on card (by type)", storyType);
        Analytics.trackEvent("Story", "Clicked on card", title);

        LastLocationProvider.saveStoryClick(owner.getContext());
    }

    @Override
    public void onEventTracked(int category, int event, String eventate, String itemPosition, String title) {

    }

    @Override
    public void onLoadFailed(int reason, String url, String description) {

    }
}
