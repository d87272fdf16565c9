/*
 * Handles a tap on a topic card. It logs an analytics event with the topic's name, then opens that
 * topic's results tab by its id.
 */
package com.elmevia.android.ui.home;

import android.view.View;

import com.elmevia.android.util.Analytics;

/**
 * Opens the tapped topic's results tab.
 */
class TopicClickListener implements View.OnClickListener {

    final TopicViewHolder owner;

    TopicClickListener(TopicViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Analytics.trackEvent("Story", "Clicked on topic", owner.topicName);
        UrlHelper.openTopic(v.getContext(), owner.topicId);
    }
}
