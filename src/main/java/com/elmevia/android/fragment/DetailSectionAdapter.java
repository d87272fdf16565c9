/*
 * Shows a list of strings as grid cells: each cell is inflated from grid_item_detail_section, and
 * the string at the cell's position is set as its text.
 */
package com.elmevia.android.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;

import java.util.List;

class DetailSectionAdapter extends ArrayAdapter<String> {

    final DetailFragment fragment;

    DetailSectionAdapter(DetailFragment fragment, Context context, int resource, List objects) {
        super(context, resource, objects);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated on every call with attachToRoot false, so the parent's layout params apply
        // while the adapter view adds the returned cell itself.
        View view = inflater.inflate(R.layout.grid_item_detail_section, parent, false);

        TextView label = (TextView) view.findViewById(R.id.text);
        label.setText(getItem(position));

        return view;
    }
}
