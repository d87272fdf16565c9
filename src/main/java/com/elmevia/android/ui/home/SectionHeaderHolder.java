/*
 * Home-feed section title row: the inflated layout's root is itself the TextView, and parse wraps
 * the JSON "label" string in a SectionHeaderItem that bind writes into it.
 */
package com.elmevia.android.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;

import org.json.JSONObject;

public class SectionHeaderHolder extends HomeViewHolder {

    private final TextView titleView;

    public SectionHeaderHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.view_home_section_header, parent, false));
    }

    public SectionHeaderHolder(View view) {
        super(view);
        // The cast holds only while view_home_section_header has a TextView as its root.
        this.titleView = (TextView)view;
    }

    public static HomeItem parse(JSONObject json) {
        return new SectionHeaderItem(json);
    }

    private static class SectionHeaderItem implements HomeItem {

        private String label;

        private SectionHeaderItem(JSONObject json) {
            // A missing label gives an empty title.
            label = json.optString("label");
        }

        @Override
        public int getViewType() {
            // View type 2 marks section headers.
            return 2;
        }

    }

    @Override
    public void bind(HomeItem item, Picasso imageLoader) {
        SectionHeaderItem header = (SectionHeaderItem)item;
        this.titleView.setText(header.label);
    }

}
