/*
 * A click listener made for one drawer topic. It starts MainActivity with tab "topic" and the
 * topic's id as appId, then logs the topic label under the Drawer analytics category.
 */
package com.elmevia.android.fragment;

import android.content.Intent;
import android.view.View;

import com.elmevia.android.activity.MainActivity;
import com.elmevia.android.model.SearchOption;
import com.elmevia.android.util.Analytics;

/**
 * Opens the topic tab of MainActivity on the tapped topic.
 */
class TopicClickListener implements View.OnClickListener {

    final DrawerFragment owner;
    final SearchOption option;

    TopicClickListener(DrawerFragment owner, SearchOption option) {
        this.owner = owner;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), MainActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already in the task and hands
        // it this intent, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("tab", "topic");
        intent.putExtra("appId", option.id);
        // The flag passed is true only when the drawer's host activity is something other than
        // MainActivity.
        owner.startIntent(intent, !owner.getActivity().getClass().equals(MainActivity.class));
        Analytics.trackEvent("Drawer", "Topic selected", option.label);
    }
}
