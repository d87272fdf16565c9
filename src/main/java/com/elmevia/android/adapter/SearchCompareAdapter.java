/*
 * Shows CompareEntry search results as rows with a label and an optional thumbnail, built on
 * FilterListAdapter's items list and filtering. Only getView is replaced; items, counts and the
 * filter come from the base class.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.util.AppUtils;

public class SearchCompareAdapter extends FilterListAdapter<CompareEntry> {

	private final Picasso imageLoader;
	private final int imageSize;
	
	public SearchCompareAdapter(Context context, ResultProvider<CompareEntry> source) {
		super(context, source);

		imageLoader = Picasso.with(context);
		// Thumbnails are resized to a square of this size, the same dimension ChipAdapter uses.
		imageSize = AppUtils.getDimensionInt(context, R.dimen.search_img_height);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		View view;
		if (convertView == null) {
			view = inflater.inflate(R.layout.list_item_search_compare, parent,
					false);
			holder = new ViewHolder();

			holder.label = (TextView) view.findViewById(R.id.search_label);
			holder.image = (ImageView) view.findViewById(R.id.search_image);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		CompareEntry entry = getItem(position);

		// A null URL hides the image; any other value shows and loads it. Visibility is therefore
		// reset on every bind of a recycled row.
		if (entry.imageUrl == null) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			imageLoader.load(entry.imageUrl).resize(imageSize, imageSize).centerInside().placeholder(R.drawable.img_placeholder).into(holder.image);
		}
		
		holder.label.setText(entry.label);
		
		return view;
	}
	
	/**
	 * Holds the row's child views in the row tag, so lookups happen once per inflated view.
	 */
	class ViewHolder {
		public TextView label;
		public ImageView image;
	}
	
}
