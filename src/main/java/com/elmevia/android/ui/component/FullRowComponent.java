/*
 * Arranges child components in three bands: a top stack with an optional header first, a middle
 * band of up to three stacks (left, mid, right), and a bottom stack. The middle stacks sit side by
 * side as columns when fitsColumns accepts the width, and otherwise follow one another at full
 * width. onMeasure sizes every child at an exact width through measureStack. onLayout must run
 * after it, because layoutStack places views purely from their measured sizes.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FullRowComponent extends BaseComponent {
	private ArrayList<View> topViews = new ArrayList<View>();
	private ArrayList<View> midLeftViews = new ArrayList<View>();
	private ArrayList<View> midMidViews = new ArrayList<View>();
	private ArrayList<View> midRightViews = new ArrayList<View>();
	private ArrayList<View> bottomViews = new ArrayList<View>();
	private final int columnMinWidth;
	private final int columnGap;
	private final int sectionGap;
	/**
	 * Number of non-empty middle stacks, 0 to 3; it is fixed at construction and feeds both the
	 * column width and fitsColumns.
	 */
	private int columnCount;

	public FullRowComponent(Context context, JSONObject compData) throws JSONException {
		// Missing children_* keys become empty arrays through createComponents, so the other
		// constructor gets no null groups; the header is read only when it is present and not JSON
		// null.
		this(context, !compData.isNull("header") ? compData.optString("header", null) : null,
				createComponents(context, compData.optJSONArray("children_top")),
				createComponents(context, compData.optJSONArray("children_left")),
				createComponents(context, compData.optJSONArray("children_mid")),
				createComponents(context, compData.optJSONArray("children_right")),
				createComponents(context, compData.optJSONArray("children_bottom")));
	}
	public FullRowComponent(Context context, String header,
	                        BaseComponent[] topChildren,
	                        BaseComponent[] midLeftChildren,
	                        BaseComponent[] midMidChildren,
	                        BaseComponent[] midRightChildren,
	                        BaseComponent[] bottomChildren) {
		super(context);

		// The minimum column width is twenty times the title text size dimension; for a size of 20
		// that gives 400.
		columnMinWidth = AppUtils.getDimensionInt(context, R.dimen.text_size_title)*20;
		columnGap = AppUtils.getDimensionInt(context, R.dimen.keyline);
		sectionGap = AppUtils.getDimensionInt(context, R.dimen.keyline);

		// Header
		if((header != null) && (header.length() > 0)) {
			TextView headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.component_header_header, this, false);
			headerView.setText(header);
			addView(headerView);
			topViews.add(headerView);
		}

		for(int i=0; i<topChildren.length; i++) {
			addView(topChildren[i]);
			topViews.add(topChildren[i]);
		}

		for(int i=0; i<midLeftChildren.length; i++) {
			addView(midLeftChildren[i]);
			midLeftViews.add(midLeftChildren[i]);
		}
		for(int i=0; i<midMidChildren.length; i++) {
			addView(midMidChildren[i]);
			midMidViews.add(midMidChildren[i]);
		}
		for(int i=0; i<midRightChildren.length; i++) {
			addView(midRightChildren[i]);
			midRightViews.add(midRightChildren[i]);
		}
		for(int i=0; i<bottomChildren.length; i++) {
			addView(bottomChildren[i]);
			bottomViews.add(bottomChildren[i]);
		}

		// Empty middle groups are not counted, so two non-empty groups in any positions share the
		// width as two columns.
		columnCount = 0;
		if(midLeftViews.size() > 0) columnCount++;
		if(midMidViews.size() > 0) columnCount++;
		if(midRightViews.size() > 0) columnCount++;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		int h;

		h = measureStack(topViews, w);
		// The gap after the top band counts only when the band has height, so an empty top band
		// adds nothing.
		int topHeight = h > 0 ? h + sectionGap : 0;

		h =  measureStack(bottomViews, w);
		h +=  topHeight;

		if(fitsColumns(w)) {
			// The first column gets w/columnCount, and each column after a non-empty one loses
			// columnGap. For example, w 900 with 3 columns and gap 16 gives 300, 284 and 284.
			int columnWidth = w / columnCount;

			int leftHeight = Math.max(0, measureStack(midLeftViews, columnWidth));

			columnWidth = midLeftViews.size() > 0 ? w / columnCount - columnGap : columnWidth;
			int midHeight = measureStack(midMidViews, columnWidth);

			leftHeight = Math.max(leftHeight, midHeight);
			columnWidth = midMidViews.size() > 0 ? w / columnCount - columnGap : columnWidth;
			int rightHeight = measureStack(midRightViews, columnWidth);

			leftHeight = Math.max(leftHeight, rightHeight);
			h +=  leftHeight > 0 ? sectionGap + leftHeight : 0;
		} else {
			// Stacked vertically
			int leftHeight = measureStack(midLeftViews, w);
			h +=  leftHeight > 0 ? sectionGap + leftHeight : 0;
			int midHeight = measureStack(midMidViews, w);
			h += midHeight > 0 ? sectionGap + midHeight : 0;
			int rightHeight = measureStack(midRightViews, w);
			h +=  rightHeight > 0 ? sectionGap + rightHeight : 0;
		}

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int w = getMeasuredWidth();
		int y = 0;

		// layoutStack returns the height it placed, which sets the offset for the next band.
		int topHeight = layoutStack(topViews, y, 0);
		y +=  topHeight > 0 ? topHeight + sectionGap : 0;

		// Columns share the same top y. Each starts its left neighbour's width + columnGap further
		// right. The section ends below the tallest column.
		if(fitsColumns(w)) {
			int leftHeight = layoutStack(midLeftViews, y, 0);
			leftHeight = Math.max(0, leftHeight);

			int x = 0;
			if(midLeftViews.size() > 0) {
				// The offset comes from the first view's measured width, which measureStack set to
				// the column width for every view in that stack.
				x+= midLeftViews.get(0).getMeasuredWidth() + columnGap;
			}

			int midHeight =  layoutStack(midMidViews, y, x);
			leftHeight = Math.max(leftHeight, midHeight);
			if(midMidViews.size() > 0) {
				x+= midMidViews.get(0).getMeasuredWidth() + columnGap;
			}
			int rightHeight = layoutStack(midRightViews, y, x);
			leftHeight = Math.max(leftHeight, rightHeight);
			y +=  leftHeight > 0 ? leftHeight + sectionGap : 0;
		} else {
			// Stacked vertically
			int leftHeight = layoutStack(midLeftViews, y, 0);
			y+= leftHeight > 0 ? leftHeight + sectionGap : 0;
			int midHeight = layoutStack(midMidViews, y, 0);
			y+= midHeight > 0 ? midHeight + sectionGap : 0;
			int rightHeight = layoutStack(midRightViews, y, 0);
			y+= rightHeight > 0 ? rightHeight + sectionGap : 0;
		}

		layoutStack(bottomViews, y, 0);
	}

	/**
	 * Columns are used only when the width exceeds columnCount min widths plus the gaps between
	 * them. For example, 2 columns of 400 with gap 16 need more than 816. With no middle children
	 * this is always false.
	 */
	private boolean fitsColumns(final int w) {
		return columnCount != 0 && w > columnCount*columnMinWidth + (columnCount-1)*columnGap;
	}

	/**
	 * Each view gets an exact width and unlimited height; the result is the plain sum of heights
	 * with no gaps, or 0 for an empty list.
	 */
	private int measureStack(ArrayList<View> stack, int w) {
		int h = 0;
		for(int i=0; i<stack.size(); i++) {
			stack.get(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
			        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h+=stack.get(i).getMeasuredHeight();
		}
		return h;
	}
	/**
	 * Places views top to bottom from (x, y) at their measured sizes and returns the summed
	 * height, or 0 for an empty list.
	 */
	private int layoutStack(ArrayList<View> stack, int y, int x) {
		int stackHeight = 0;
		for(int i=0; i<stack.size(); i++) {
			int h = stack.get(i).getMeasuredHeight();
			int w = stack.get(i).getMeasuredWidth();
			stack.get(i).layout(x, y+stackHeight, x+w, y+stackHeight+h);
			stackHeight+=h;
		}
		return stackHeight;
	}

}
