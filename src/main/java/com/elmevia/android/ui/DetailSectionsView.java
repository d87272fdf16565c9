/*
 * A vertical stack of DetailSectionView children, one per DetailSection, laid out top to bottom
 * below a keyline-high top margin. sectionViews holds the same views in child order, and the
 * index-based helpers address sections through it. dispatchDraw draws a 1px gray divider at the
 * top of a section when that section or the one above it is expanded. onMeasure adds extra bottom
 * space when the last section is collapsed.
 */
package com.elmevia.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.model.DetailSection;

import java.util.ArrayList;

public class DetailSectionsView extends ViewGroup {

    /**
     * Kept in step with the child list, because setSections rebuilds both together.
     */
    private ArrayList<DetailSectionView> sectionViews = new ArrayList<>();

    private final int dividerHeight;
    private final Paint dividerPaint = new Paint();
    private final int keyline;

    public DetailSectionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.ftb_gray));
        // This is 1 pixel, not 1dp.
        dividerHeight = 1;
        dividerPaint.setStrokeWidth(dividerHeight);
        keyline = AppUtils.getDimensionInt(context, R.dimen.keyline);
    }

    /**
     * Replaces every existing section, so earlier expansion state is lost and the new sections
     * start collapsed.
     */
    public void setSections(ArrayList<DetailSection> sections) {
        sectionViews.clear();
        removeAllViews();
        for(int i = 0; i < sections.size(); i++) {
            DetailSectionView sectionView = new DetailSectionView(getContext(), sections.get(i));
            sectionViews.add(sectionView);
            addView(sectionView);
        }
    }

    public void setSectionOpen(int i, boolean open) {
        // Out-of-range indexes are ignored.
        if(i < sectionViews.size() && i >= 0) {
            sectionViews.get(i).setOpen(open);
        }
    }

    public void showSections() {
        for(int i = 0; i < sectionViews.size(); i++) {
            setSectionOpen(i, true);
        }
    }

    public void disableAllToggles() {
        for(int i = 0; i < sectionViews.size(); i++) {
            sectionViews.get(i).setToggleEnabled(false);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Starting true gives the first section a divider. Example: states collapsed, collapsed,
        // expanded, collapsed draw dividers on sections 0 and 2 (itself expanded) and 3 (previous
        // expanded), but not on 1.
        boolean prevExpanded = true;
        for(int i = 0; i < sectionViews.size(); i++) {
            DetailSectionView sectionView = sectionViews.get(i);
            canvas.save();
            canvas.translate(0, sectionView.getTop());

            // draw divider
            if(prevExpanded || sectionView.isExpanded()) {
                // After the translate, y = dividerHeight is 1px below the section's top edge.
                canvas.drawLine(0,dividerHeight,getMeasuredWidth(),dividerHeight,dividerPaint);
            }

            prevExpanded = sectionView.isExpanded();
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The top keyline margin is counted here to match the starting top in onLayout.
        int height = keyline;
        for(int i = 0; i < getChildCount(); i++) {
            // Each child gets exactly the full width and an unspecified height, so it reports its
            // natural height whether collapsed or expanded.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
            height += getChildAt(i).getMeasuredHeight();
        }

        // add two keylines at end if last section is collapsed
        if(sectionViews.size() > 0) {
            DetailSectionView sectionView = sectionViews.get(sectionViews.size()-1);
            if(sectionView != null && !sectionView.isExpanded()) {
                height += keyline * 2;
            }
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = keyline;
        for(int i = 0; i < getChildCount(); i++) {
            int height = getChildAt(i).getMeasuredHeight();
            int width = getChildAt(i).getMeasuredWidth();
            // Children are placed at x = 0 with their measured width, which onMeasure set to this
            // view's full width.
            getChildAt(i).layout(0,top,width,top+height);
            top += height;
        }
    }

}
