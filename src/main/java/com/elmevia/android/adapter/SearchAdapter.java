/*
 * Backs a search suggestion list whose rows come from items. setItems replaces that list, and
 * showAllItems switches it to the shared allItems list. Suggestions of type 5 use a footer layout
 * and are not enabled. All others are clickable rows with a label, an optional header, a history
 * marker and a Picasso thumbnail. getFilter returns a SearchFilter around this adapter, and each
 * state change calls notifyDataSetChanged so the list redraws.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.SearchSuggestion;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter implements Filterable {

	/**
	 * Package-visible list that every row method reads; it may be the same object as allItems.
	 */
	ArrayList<SearchSuggestion> items = new ArrayList<SearchSuggestion>();
	/**
	 * True while items refers to allItems.
	 */
	private boolean showingAllItems;
	private ArrayList<SearchSuggestion> allItems;
	
	
	@Override
	public Object getItem(int pos) {
		// Returns the SearchSuggestion at pos from items, not from ArrayAdapter's storage.
		return itemAt(pos);
	}

	private final LayoutInflater inflater;
	private final Picasso imageLoader;
	private final int imageSize;
	
	public SearchAdapter(Context context) {
		super(context, 0);
		
		inflater = LayoutInflater.from(context);
		
		imageLoader = Picasso.with(context);
		imageSize = AppUtils.getDimensionInt(context, R.dimen.search_img_height);
	}
	
	@Override
	public Filter getFilter() {
		return new SearchFilter(this);
	}
	
	public SearchSuggestion itemAt(int pos) {
		return items.get(pos);
	}
	
    @Override
    public long getItemId(int position) {
            return position;
    }
    
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType returns only 1 or 2, both below this count.
		return 3;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Only normal rows (type 1) can be selected; the footer cannot.
		return getItemViewType(position) == 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// type 5 entries are shown as the footer row
		return (itemAt(position).type == 5 ? 2 : 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			SearchHolder holder;
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.list_item_search, parent,
						false);
				holder = new SearchHolder();

				holder.label = (TextView) view.findViewById(R.id.search_label);
				holder.image = (ImageView) view.findViewById(R.id.search_image);
				holder.historyView = view.findViewById(R.id.search_history);
				holder.header = (TextView) view.findViewById(R.id.search_label_header);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (SearchHolder) view.getTag();
			}

			SearchSuggestion suggestion = items.get(position);

			// A null or empty URL loads the placeholder drawable itself, so a recycled row never
			// keeps an old thumbnail.
			if (suggestion.imageUrl != null && suggestion.imageUrl.length() > 0) {
				
				imageLoader.load(suggestion.imageUrl).resize(imageSize, imageSize).centerInside().placeholder(R.drawable.img_placeholder).into(holder.image);
			} else {
				imageLoader.load(R.drawable.img_placeholder).resize(imageSize, imageSize).into( holder.image);
			}
			
			holder.label.setText(suggestion.label);
			// header must be non-null; an empty header hides the header view.
			holder.header.setVisibility(suggestion.header.length() > 0 ? View.VISIBLE : View.GONE);
			holder.header.setText(suggestion.header);
			// INVISIBLE rather than GONE keeps the history marker's space in the row layout.
			holder.historyView.setVisibility(suggestion.fromHistory ? View.VISIBLE : View.INVISIBLE);
			return view;
		} else {
			// Footer rows carry no data, so a recycled footer is returned unchanged.
			if (convertView == null) {
				return inflater.inflate(R.layout.list_footer_search, parent, false);
			} else {
				return convertView;
			}
			
		}
	}
	
	/**
	 * A single placeholder suggestion is kept and reused across empty results until a non-empty
	 * list arrives.
	 */
	private SearchSuggestion placeholderItem;
	public void setItems(ArrayList<SearchSuggestion> items) {
		this.items = items;
		// An empty list gets the placeholder appended, so the caller's own list object grows to
		// one element and getCount returns 1.
		if (items.size() > 0) {
			placeholderItem = null;
		} else {
			if (placeholderItem == null) {
				placeholderItem = new SearchSuggestion();
			}
			this.items.add(placeholderItem);
		}
		notifyDataSetChanged();
	}
	
	public void clearItems() {
		// Swaps in a new empty list only while showing all items, but always notifies.
		if (showingAllItems) {
			items = new ArrayList<SearchSuggestion>();
			showingAllItems = false;
		}
		notifyDataSetChanged();
	}
	public void showAllItems() {
		if (!showingAllItems) {
			// Shares allItems without copying. This runs only once until clearItems or
			// setAllItems resets showingAllItems.
			items = allItems;
			showingAllItems = true;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Stores the list without copying it, so later changes to it show up while it is displayed.
	 */
	public void setAllItems(ArrayList<SearchSuggestion> allItems) {
		this.allItems = allItems;
		// The reset makes showAllItems below always switch to the new list.
		this.showingAllItems = false;
		showAllItems();
	}

	class SearchHolder {
		public TextView label;
		public TextView header;
		public ImageView image;
		public View historyView;
	}
}
