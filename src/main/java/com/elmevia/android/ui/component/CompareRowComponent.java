/*
 * Shows two child components side by side under an optional centred header, with a vertical line
 * between them. The constructor builds at most two children, from the first two entries of
 * "children" with titles off, and ignores later entries. onMeasure fixes each column at half the
 * width minus the side gap, and onLayout starts the right column at the midpoint plus half the
 * gap. dispatchDraw paints the separator after the children, so it lies on top of them.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareRowComponent extends BaseComponent {

	private final Paint linePaint = new Paint();
	private BaseComponent leftChild;
	private BaseComponent rightChild;
	private final int headerGap;
	private final int bottomGap;
	private final int sideGap;
	private TextView headerView;

	public CompareRowComponent(Context context, JSONObject compData) throws JSONException {
		super(context);
		String header = null;
		// A missing or JSON-null header leaves header null, so no header view is created.
		if(!compData.isNull("header")) {
			header = compData.optString("header", null);
		}
		headerGap = AppUtils.getDimensionInt(context, R.dimen.keyline);
		bottomGap = AppUtils.getDimensionInt(context, R.dimen.keyline);
		sideGap = AppUtils.getDimensionInt(context, R.dimen.keyline);

		if((header != null) && (header.length() > 0)) {
			headerView = (TextView) LayoutInflater.from(context).inflate(R.layout.component_header_header, this, false);
			headerView.setText(header);
			headerView.setGravity(Gravity.CENTER);
			addView(headerView);
		}

		JSONArray children = compData.optJSONArray("children");
		if(children != null) {
			// Either child can still be null when its entry is absent or has an unknown style;
			// every later use checks for null.
			leftChild = children.length() > 0 ? createComponent(context, children.optJSONObject(0), false) : null;
			rightChild = children.length() > 1 ? createComponent(context, children.optJSONObject(1), false) : null;

			if(leftChild != null) addView(leftChild);
			if(rightChild != null) addView(rightChild);
		}

		linePaint.setAntiAlias(true);
		linePaint.setColor(context.getResources().getColor(R.color.ftb_gray));
		linePaint.setStrokeWidth(1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// The line runs at x = width/2 from the bottom of the header, not counting headerGap, to
		// the full height; for width 500 that is x 250, in the middle of the gap between the
		// columns.
		canvas.drawLine(getMeasuredWidth()/2, (headerView != null ? headerView.getMeasuredHeight() : 0),
                getMeasuredWidth()/2, getMeasuredHeight(), linePaint);
	}

	/*
	 * Layout
	 */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		int h =  0;

		if(headerView != null) {
			headerView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h +=  headerView.getMeasuredHeight() + headerGap;
		}

		// With w 500 and sideGap 16, each column is 242 wide; the band is as tall as the taller
		// column, followed by bottomGap.
		int column_width = (w-sideGap)/2;
		int height = 0;
		if(leftChild != null) {
			leftChild.measure(MeasureSpec.makeMeasureSpec(column_width, MeasureSpec.EXACTLY),
			        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = leftChild.getMeasuredHeight();
		}
		if(rightChild != null) {
			rightChild.measure(MeasureSpec.makeMeasureSpec(column_width, MeasureSpec.EXACTLY),
			        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, rightChild.getMeasuredHeight());
		}
		h +=  height + bottomGap;
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = 0;

		if(headerView != null) {
			int h = headerView.getMeasuredHeight();
			int w = headerView.getMeasuredWidth();
			headerView.layout(0, y, w, y+h);
			y+= h + headerGap;
		}

		if(leftChild != null) {
			int h = leftChild.getMeasuredHeight();
			int w = leftChild.getMeasuredWidth();
			leftChild.layout(0, y, w, y+h);
		}
		if(rightChild != null) {
			int h = rightChild.getMeasuredHeight();
			int w = rightChild.getMeasuredWidth();
			// Half of the width plus the gap places the right column after the gap: (500 + 16) / 2
			// = 258, and 258 + 242 = 500 reaches the right edge.
			int x = (getMeasuredWidth()+sideGap)/2;
			rightChild.layout(x, y, x+w, y+h);
		}
	}

}
