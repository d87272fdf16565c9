/*
 * A container for one or two children placed side by side, with a RefreshIndicator drawn over
 * them. With one child, that child fills the view. With two children, the second is a fixed
 * filter_min_width panel on the left and the first fills the rest on the right. setRefreshing
 * starts or stops the indicator only on a change of state, and dispatchDraw paints the indicator
 * after the children.
 */
package com.elmevia.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.ui.widget.RefreshIndicator;

public class SrpRootView extends ViewGroup {

    private RefreshIndicator progressBar;
    private int filterWidth;
    /**
     * The last requested state, so repeated calls with the same value do not restart or re-stop
     * the indicator.
     */
    private boolean refreshing;

    public SrpRootView(Context context) {
        super(context);
        initProgressBar(context);
    }

    public SrpRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBar(context);
    }

    public SrpRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProgressBar(context);
    }

    private void initProgressBar(Context context) {
        progressBar = new RefreshIndicator(this);
        progressBar.setColorScheme(getResources().getColor(R.color.progress_bar_1),
                getResources().getColor(R.color.progress_bar_2),
                getResources().getColor(R.color.progress_bar_3),
                getResources().getColor(R.color.progress_bar_4)
        );
        // The fixed width of the second child, used by both onMeasure and onLayout.
        filterWidth = AppUtils.getDimensionInt(getContext(), R.dimen.filter_min_width);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h, w;
        h = MeasureSpec.getSize(heightMeasureSpec);
        w = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(w, h);
        // Only "exactly one child" is checked; otherwise the first two children are measured and
        // any further child is left unmeasured.
        if(getChildCount() == 1) {
            // filter hidden
            getChildAt(0).measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Example: a width of 1080 with filterWidth 300 measures the first child at exactly
            // 780 and the second at 300.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(w-filterWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(filterWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The indicator spans the full width at progress_bar_height from the top, so it overlaps
        // the top edge of the children.
        progressBar.setBounds(0, 0, r - l,
                AppUtils.getDimensionInt(getContext(), R.dimen.progress_bar_height));
        // The first child is right-aligned, with left = width minus its measured width; that is 0
        // with one child, and 1080-780 = 300 in the two-child example, just after the panel.
        getChildAt(0).layout(r - l - getChildAt(0).getMeasuredWidth(), 0, r - l, getChildAt(0).getMeasuredHeight());
        if(getChildCount() > 1) {
            getChildAt(1).layout(0, 0, filterWidth, getChildAt(1).getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super.dispatchDraw so it appears above the children.
        progressBar.draw(canvas);
    }

    public void setRefreshing(boolean isRefreshing) {
        if(refreshing != isRefreshing) {
            refreshing = isRefreshing;
            if(refreshing) {
                progressBar.start();
            } else {
                progressBar.stop();
            }
        }
    }

}
