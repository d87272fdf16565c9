/*
 * Shows each compare entry as a chip with a label, an optional Picasso thumbnail and a delete
 * button. getView tags each delete button with its row position. The shared onClick reads that
 * position back, looks up the entry and passes its listingId to the registered ChipRemoveListener.
 * The listener may be set at any time and is read on each click.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;

public class ChipAdapter extends ArrayAdapter<CompareEntry> implements View.OnClickListener {

	/**
	 * Callback that receives the listingId of the chip whose delete button was clicked.
	 */
	public static interface ChipRemoveListener {
		public void onRemove(int itemId);
	}
	
	private ChipRemoveListener listener;
	
	private final LayoutInflater inflater;
	private final Picasso imageLoader;
	private final int imageSize;
	
	public ChipAdapter(Context context) {
		super(context, 0);
		inflater = LayoutInflater.from(context);
		
		imageLoader = Picasso.with(context);
		// Thumbnails are resized to a square with this many pixels on each side.
		imageSize = AppUtils.getDimensionInt(context, R.dimen.search_img_height);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChipHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_chip, parent, false);
			holder = new ChipHolder();
			holder.label = (TextView)convertView.findViewById(R.id.chip_label);
			holder.image = (ImageView)convertView.findViewById(R.id.chip_image);
			holder.deleteButton = convertView.findViewById(R.id.chip_delete);
			// One listener, the adapter itself, serves every row; the button's tag tells the rows
			// apart.
			holder.deleteButton.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ChipHolder)convertView.getTag();
		}
		
		CompareEntry entry = getItem(position);
		holder.label.setText(entry.label);
		
		// Set on every bind, not only on inflate, because a recycled view may now show a different
		// position.
		holder.deleteButton.setTag(position);
		
		// A null URL hides the image, so a recycled row does not keep a previous entry's picture.
		if (entry.imageUrl != null) {
			holder.image.setVisibility(View.VISIBLE);
			imageLoader.load(entry.imageUrl)
				.resize(imageSize, imageSize)
				.centerInside()
				.placeholder(R.drawable.img_placeholder).into(holder.image);
		} else {
			holder.image.setVisibility(View.GONE);
		}
		
		return convertView;
	}


	@Override
	public void onClick(View v) {
		// The tag is the Integer position set in getView, and getItem(index) must still be in
		// range when the click arrives.
		int index = (Integer)v.getTag();
		
		if (listener != null) {
			listener.onRemove(getItem(index).listingId);
		}
		// The event is recorded even when no listener is set.
		Analytics.trackEvent("Srp", "Minor queue interactions", "Removed listing by queue");
	}
	
	public void setListener(ChipRemoveListener listener) {
		this.listener = listener;
	}

	
	/**
	 * Caches the row's child views in the row tag, so findViewById runs once per inflated view.
	 */
	private class ChipHolder {
		TextView label;
		ImageView image;
		View deleteButton;
	}
}
