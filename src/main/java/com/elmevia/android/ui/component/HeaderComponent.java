/*
 * Stacks an optional header text view and then each child component built from "children" in one
 * full-width column; onLayout places them in the same order that onMeasure sized them.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeaderComponent extends BaseComponent {

	public HeaderComponent(Context context, JSONObject compData) throws JSONException {
		super(context);
		String header = null;
		if(!compData.isNull("header")) {
			header = compData.optString("header", null);
		}

		if((header != null) && (header.length() > 0)) {
			TextView headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.component_header_header, this, false);
			headerView.setText(header);
			addView(headerView);
		}

		JSONArray children = compData.optJSONArray("children");
		if(children != null) {
			for(int i=0; i<children.length(); i++) {
				// getJSONObject throws JSONException for a non-object entry, which fails the whole
				// construction; an unknown style returns null and is skipped.
				BaseComponent view = createComponent(context, children.getJSONObject(i));
				if(view != null) addView(view);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		int h =  0;

		for(int i=0; i<getChildCount(); i++) {
			LayoutParams layoutParams = getChildAt(i).getLayoutParams();
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(layoutParams.height, (layoutParams.height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED)));
			h+=getChildAt(i).getMeasuredHeight();
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = 0;

		for(int i=0; i<getChildCount(); i++) {
			int h = getChildAt(i).getMeasuredHeight();
			int w = getChildAt(i).getMeasuredWidth();
			getChildAt(i).layout(0, y, w, y+h);
			y+=h;
		}

	}

}
