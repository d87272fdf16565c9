/*
 * Measures from the width alone once a positive ratio is set. For example, width 300 with ratio
 * 1.5 gives height 200.
 */
package com.elmevia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Takes the width it is given and a height of width / ratio (width over height).
 */
public class FixedRatioImageView extends ImageView {

    private float ratio;

    public FixedRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero (the default) or negative ratio leaves measuring to ImageView and never divides
        // by it.
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The cast truncates, so width 100 with ratio 3 gives 33.
            setMeasuredDimension(width, (int) (width / ratio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
