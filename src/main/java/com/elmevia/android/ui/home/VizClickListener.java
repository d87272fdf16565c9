/*
 * Handles a tap on a visualization card by starting WebActivity with the "url" and "title" extras.
 * Both are read from the owning view holder at tap time, so the holder's current values are sent.
 */
package com.elmevia.android.ui.home;

import android.content.Intent;
import android.view.View;

import com.elmevia.android.activity.WebActivity;

/**
 * Opens the tapped visualization's page in WebActivity.
 */
class VizClickListener implements View.OnClickListener {

    final VizViewHolder owner;

    VizClickListener(VizViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(v.getContext(), WebActivity.class);
        intent.putExtra("url", owner.url);
        intent.putExtra("title", owner.title);
        v.getContext().startActivity(intent);
    }
}
