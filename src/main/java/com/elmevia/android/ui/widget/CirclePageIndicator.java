/*
 * Draws one dot per pager page, with the current one in the accent colour, and redraws whenever
 * the pager reports a newly selected page. No dots appear until setViewPager supplies a pager with
 * an adapter, since the count is zero otherwise. The count is read again at each draw.
 */
package com.elmevia.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

/**
 * A row of dots, one per page of the pager, with the current page filled in the accent colour.
 */
public class CirclePageIndicator extends View {

    private final Paint pagePaint = new Paint();
    private final Paint currentPaint = new Paint();
    private final float radius;
    private ViewPager pager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 4dp radius in pixels gives dots 8dp across and a view 16dp tall plus padding.
        radius = AppUtils.dpToPx(context, 4);
        pagePaint.setAntiAlias(true);
        pagePaint.setColor(getResources().getColor(R.color.ftb_gray));
        currentPaint.setAntiAlias(true);
        currentPaint.setColor(getResources().getColor(R.color.ftb));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Seeds the page first, because the listener only reports later selections.
        currentPage = viewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        setVisibility(VISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is two dot diameters plus padding. The width takes the offered size whatever
        // the measure mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (radius * 4) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // Dots are 4 radii apart, centred in the width.
        float x = getWidth() / 2f - (count - 1) * radius * 2;
        // Dot centres sit one diameter below the top padding, in the middle of the content height.
        float y = getPaddingTop() + radius * 2;
        // With 3 pages, radius 10 and width 200, x starts at 100 − 2·20 = 60, giving dots at 60,
        // 100 and 140.
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * radius * 4, y, radius, i == currentPage ? currentPaint : pagePaint);
        }
    }
}
