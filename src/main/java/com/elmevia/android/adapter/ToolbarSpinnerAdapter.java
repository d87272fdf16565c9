/*
 * Adapts SearchOption entries for a toolbar spinner, with separate layouts for the closed row and
 * the dropdown list. Each view is tagged with the layout it came from, so a recycled view of the
 * other kind is inflated again. The dropdown highlights the row at selectedPosition, which callers
 * set and can find by option id with findPositionById.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.SearchOption;

import java.util.List;

public class ToolbarSpinnerAdapter extends ArrayAdapter<SearchOption> {

	private final LayoutInflater inflater;
	/**
	 * Starts at 0. Setting it does not notify, so the highlight changes the next time dropdown
	 * rows are bound.
	 */
	private int selectedPosition;

	public ToolbarSpinnerAdapter(Context context, List<SearchOption> objects) {
		super(context, 0, objects);

		inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	public int findPositionById(int appId) {
		for (int i = 0; i < getCount(); i++) {
			// Returns the first position whose id matches, or -1 when none does; the scan is
			// linear in the count.
			if (getItem(i).id == appId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The tag must be a non-null string marker; a view tagged for the closed row is replaced
		// by a dropdown one.
		if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
			convertView = inflater.inflate(R.layout.toolbar_spinner_item_dropdown, parent, false);
			convertView.setTag("DROPDOWN");
		}

		SearchOption item = getItem(position);
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);

		text.setText(item.label);

		// Only the selected row gets the pink color; other rows are reset to dark gray, since
		// views are recycled.
		if (position == selectedPosition) {
			text.setTextColor(ContextCompat.getColor(getContext(), R.color.ftb_pink));
		} else {
			text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray_dark));
		}

		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
			convertView = inflater.inflate(R.layout.toolbar_spinner_item, parent, false);
			convertView.setTag("NON_DROPDOWN");
		}

		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(getItem(position).label);

		return convertView;
	}

}
