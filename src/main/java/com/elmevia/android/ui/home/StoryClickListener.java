package com.elmevia.android.ui.home;

import android.view.View;

/**
 * Hands a tapped story to the adapter's card click listener.
 */
class StoryClickListener implements View.OnClickListener {

    final StoryViewHolder owner;

    StoryClickListener(StoryViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.cardClickListener != null) {
            owner.cardClickListener.onStoryClicked(owner.url, owner.title, owner.graphiq, StoryViewHolder.storyType);
        }
    }
}
