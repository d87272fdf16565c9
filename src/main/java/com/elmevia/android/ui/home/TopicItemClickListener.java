package com.elmevia.android.ui.home;

import android.view.View;

/**
 * Opens the results tab of a topic tapped in a topic strip.
 */
class TopicItemClickListener implements View.OnClickListener {

    final TopicListViewHolder.TopicItemViewHolder holder;
    final TopicListViewHolder owner;

    TopicItemClickListener(TopicListViewHolder.TopicItemViewHolder holder, TopicListViewHolder owner) {
        this.holder = holder;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        UrlHelper.openTopic(v.getContext(), holder.topicId);
    }
}
