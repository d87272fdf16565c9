/*
 * Shows sort options in a spinner; the closed row shows the option label plus the text for the
 * current sort direction. setAscending stores the direction and notifies the spinner. The
 * direction text is then re-read from ascendingText or descendingText on the next bind.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.SortOption;

import java.util.List;

public class SortAdapter extends ArrayAdapter<SortOption> {

	/**
	 * Defaults to false, so descendingText is shown until setAscending(true) is called.
	 */
	private boolean ascending;
	private final LayoutInflater inflater;

	public SortAdapter(Context context, int textViewResourceId, List<SortOption> objects) {
		super(context, textViewResourceId, objects);
		
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Dropdown rows use ArrayAdapter's own binding of the resource passed to the constructor,
		// not the sort layout.
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortHolder holder;
		View v;

		if (convertView == null) {
			// The closed row always uses spinner_item_sort, whatever resource the constructor
			// received.
			v = inflater.inflate(R.layout.spinner_item_sort, parent, false);

			holder = new SortHolder();

			holder.label = (TextView) v.findViewById(R.id.sort_label);
			holder.directionText = (TextView) v.findViewById(R.id.sort_dir_text);

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (SortHolder) convertView.getTag();
		}

		holder.label.setText(getItem(position).label);
		holder.directionText.setText(ascending ? getItem(position).ascendingText : getItem(position).descendingText );
		return v;
	}
	
	public void setAscending(boolean ascending) {
		this.ascending = ascending;
		// Notifying makes the spinner rebind, so the direction text changes right away.
		notifyDataSetChanged();
	}

	private class SortHolder {
		public TextView label;
		public TextView directionText;
	}

}
