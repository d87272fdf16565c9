/*
 * Opens DetailSectionActivity for the tapped grid cell, passing the section at the same index in
 * the owner's sections list as the "section" extra.
 */
package com.elmevia.android.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elmevia.android.activity.DetailSectionActivity;

/**
 * Opens the tapped grid section full screen in DetailSectionActivity.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {

    final DetailFragment owner;

    GridItemClickListener(DetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(owner.getActivity(), DetailSectionActivity.class);
        // The list position must index owner.sections, so the grid has to show the sections in
        // that list's order.
        intent.putExtra("section", owner.sections.get(position));
        owner.startActivity(intent);
    }
}
