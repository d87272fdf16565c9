/*
 * Shows a row of five stars by installing a StarRatingDelegate, and colors it green, yellow or red
 * by the rating band. The view always measures itself to five star widths by one star height,
 * whatever its parent asks for.
 */
package com.elmevia.android.ui.delegate;

import android.content.Context;
import android.util.AttributeSet;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

public class StarRatingView extends DelegatingView {

    private int starSize;

    public StarRatingView(Context context) {
        super(context);
        init(context);
    }
    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context) {
        setDelegate(new StarRatingDelegate(context));
        starSize = AppUtils.getDimensionInt(context, R.dimen.home_card_review_star_width);
    }

    /**
     * Expects a 0 to 1 rating. The color is set from the same value, and invalidate makes the new
     * fill and color show up on screen.
     */
    public void setStars(float stars) {
        setColor(colorForRating(stars));
        ((StarRatingDelegate)delegate).setRating(stars);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored, so a star size of 20 px always gives a 100 x 20 view.
        super.onMeasure(MeasureSpec.makeMeasureSpec(5 * starSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(starSize, MeasureSpec.EXACTLY));
    }

    /**
     * For example, 0.74 gives green, 0.5 gives yellow and 0.1 gives red, while a negative rating
     * falls through to -1.
     */
    private int colorForRating(float normalizedRating) {
        if (normalizedRating >= 0.7f) {
            return getResources().getColor(R.color.ftb_green);
        }
        if (normalizedRating >= 0.3f) {
            return getResources().getColor(R.color.ftb_yellow);
        }
        if (normalizedRating >= 0) {
            return getResources().getColor(R.color.ftb_red);
        }
        return -1;
    }

}
