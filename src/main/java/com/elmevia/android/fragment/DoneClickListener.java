/*
 * On click, tells the owner's topicCallback that the filters were toggled.
 */
package com.elmevia.android.fragment;

import android.view.View;

/**
 * Closes the filters through the topic callback.
 */
class DoneClickListener implements View.OnClickListener {

    final FilterFragment owner;

    DoneClickListener(FilterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // While topicCallback is unset, the click does nothing.
        if (owner.topicCallback != null) {
            owner.topicCallback.onFiltersToggled();
        }
    }
}
