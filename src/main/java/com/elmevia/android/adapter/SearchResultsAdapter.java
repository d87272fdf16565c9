/*
 * Builds a ResultsGrid for each Listing, taking the grid's field layout from the shared
 * SearchState singleton. A recycled grid is reused only when its tag matches the current layout
 * id, so changing the layout in SearchState forces new grids. Every image load carries the "srp"
 * tag so setRequestsActive can pause or cancel them together. comparingIds marks which listings
 * show as being compared.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.Listing;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.ui.grid.ResultsGrid;

import java.util.HashSet;

public class SearchResultsAdapter extends ArrayAdapter<Listing> {
	
	/**
	 * Listing ids currently being compared; setComparingIds replaces the whole set.
	 */
	private HashSet<Integer> comparingIds = new HashSet<Integer>();
	
	private final Picasso imageLoader;
	private SearchState searchState;
	private Drawable placeholder;
	
	public SearchResultsAdapter(Context context, int resource) {
		super(context, resource);
		
		imageLoader = Picasso.with(context);
		// Read on every getView, so layout changes made through SearchState apply to rows bound
		// afterwards.
		searchState = SearchState.getInstance();
		
		placeholder = new ColorDrawable(getContext().getResources().getColor(R.color.ftb_gray));
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// a recycled grid is only reused if it was built for the current layout
		ResultsGrid grid;
		// A null tag, or a layout id other than the current one, means the view was built for
		// another layout and is rebuilt. For example, tag 3 with current id 4 creates a new grid.
		if (convertView == null || convertView.getTag() == null || searchState.getGridLayoutId() != (Integer)convertView.getTag()) {
			grid = ResultsGrid.create(getContext(), searchState.getTitleSpec(), searchState.getImageSpec(), searchState.getPrimarySpec(),
					searchState.getSecondarySpec(), searchState.getTertiarySpec());
			grid.setTag(searchState.getGridLayoutId());
		} else {
			grid = (ResultsGrid)convertView;
		}
		
		
		Listing entry = getItem(position);
		grid.setListing(entry);
		grid.setComparing(comparingIds.contains(entry.id));
		
		// Images load only when the layout has an image spec; imageUrl must be non-null, since
		// length() is called on it.
		if (searchState.getImageSpec() != null) {
			if (entry.imageUrl.length() > 0) {
				imageLoader.load(entry.imageUrl)
					.resizeDimen(R.dimen.srp_img_width, R.dimen.srp_img_width)
					.centerInside()
					.tag("srp")
					.placeholder(placeholder)
					.into(grid.getImageView());
			} else {
				// An empty URL loads the placeholder drawable, replacing any image left from a
				// recycled grid.
				imageLoader.load(R.drawable.img_placeholder)
					.resizeDimen(R.dimen.srp_img_width, R.dimen.srp_img_width)
					.centerInside()
					.tag("srp")
					.placeholder(placeholder)
					.into(grid.getImageView());
			}
		}
		
		return grid;
	}


	
	/**
	 * true resumes and false cancels the "srp" requests. The string must match the one in getView.
	 */
	public void setRequestsActive(boolean active) {
		if (active) {
			imageLoader.resumeTag("srp");
		} else {
			imageLoader.cancelTag("srp");
		}
	}


	/**
	 * The set is stored, not copied, and no refresh is triggered; rows pick it up the next time
	 * they are bound.
	 */
	public void setComparingIds(HashSet<Integer> comparingIds) {
		this.comparingIds = comparingIds;
	}
	

}
