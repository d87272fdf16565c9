package com.elmevia.android.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;

/**
 * The content is cut to maxRows out of numRows, with a button at the bottom that expands it to
 * full height.
 */
public class ShowMoreLayout extends FrameLayout {

	private int numRows;
	private int maxRows = 6;
	int fullHeight = -1;
	int visibleHeight;
	int maxHeight;
	final TextView showMoreButton;

	public ShowMoreLayout(Context context) {
		super(context);
		
		// The button is child 0. onMeasure expects the content to be added afterwards as child 1.
		showMoreButton = (TextView) LayoutInflater.from(context).inflate(R.layout.view_show_more, null, false);
		addView(showMoreButton);
		
		LayoutParams lp = (LayoutParams) showMoreButton.getLayoutParams();
		lp.gravity = Gravity.BOTTOM;
		showMoreButton.setLayoutParams(lp);
		
		showMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Expanding shows the full measured content height.
				visibleHeight = fullHeight;
				requestLayout();
				showMoreButton.setVisibility(View.GONE);
			}
		});
		
    }

    public void setNumRows(int numRows) {
        this.numRows = numRows;
    }
    
    public void setMaxRows(int maxRows) {
    	this.maxRows  = maxRows;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);

        //measure the show more button to determine it's height
        getChildAt(0).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        //measure the child view so we can get its full height
        getChildAt(1).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        // The full height is measured once. Later changes to the content are not re-measured.
        if (fullHeight == -1) {
            //remember the full height, then derive the maximum and visible height from it
            fullHeight = getChildAt(1).getMeasuredHeight();
        	// setNumRows must be called with a nonzero value first. For example, 600px over 10
        	// rows with maxRows 6 gives 360px.
        	maxHeight = (fullHeight / numRows) * maxRows;
        	visibleHeight = maxHeight;
        }

        // Content shorter than the limit is shown whole.
        visibleHeight = Math.min(fullHeight, visibleHeight);
        
        //re-measure the heigth of the child view with the correct height
        getChildAt(1).measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(visibleHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, visibleHeight + (getChildAt(0).getVisibility() == GONE ? 0 : getChildAt(0).getMeasuredHeight()));
    }
}
