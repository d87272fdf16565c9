/*
 * Shows a static map image for a location. The constructor builds the image URL from the address,
 * or from lat/lng when the address is empty, and loads it with Picasso into a single ImageView. It
 * fixes that view's height at 300 dp and attaches a click listener that holds the location data.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.MapAddressFormatter;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class MapComponent extends BaseComponent {

	private final int mapHeight;

	public MapComponent(Context context, JSONObject compData) {
		super(context);
		ImageView image = new ImageView(context);
		String address = compData.optString("address");
		// optDouble returns NaN when lat or lng is missing; these values feed the URL only when
		// the address is empty.
		double lat = compData.optDouble("lat");
		double lng = compData.optDouble("lng");
		String full_address = compData.optString("full_address");
		int zoom = compData.optInt("zoom");

		MapAddressFormatter formatter = new MapAddressFormatter();
		String mapUrl = address.length() > 0 ? formatter.getAddressMapUrl(address) : formatter.getCoordinateMapUrl(lat, lng);

		ColorDrawable placeHolder = new ColorDrawable(getContext().getResources().getColor(R.color.ftb_gray));
		// fit() sizes the request to the ImageView's laid-out bounds and centerCrop fills them;
		// the grey colour drawable shows until the image arrives.
		Picasso.with(getContext()).load(mapUrl).fit().centerCrop().placeholder(placeHolder).into(image);

		image.setOnClickListener(new MapClickListener(address, lat, lng, full_address));
		mapHeight = (int) AppUtils.dpToPx(getContext(), 300f);
		addView(image);
	}

	/**
	 * Holds the location values captured at construction for the image's click handling.
	 */
	class MapClickListener implements OnClickListener {

		String address;
		double lat;
		double lng;
		String full_address;

		public MapClickListener(String address, double lat, double lng, String full_address) {
			this.address = address;
			this.lat = lat;
			this.lng = lng;
			this.full_address = full_address;
		}

		@Override
		public void onClick(View view) {

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		int h =  0;

		for(int i=0; i<getChildCount(); i++) {
			// Each child gets the full width and exactly mapHeight, so a single image makes the
			// view 300 dp tall.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mapHeight, MeasureSpec.EXACTLY));
			h+=getChildAt(i).getMeasuredHeight();
		}

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = 0;
		for(int i=0; i<getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, y, child.getMeasuredWidth(), y+child.getMeasuredHeight());
			y+=child.getMeasuredHeight();
		}

	}

}
