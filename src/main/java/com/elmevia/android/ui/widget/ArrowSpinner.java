/*
 * Draws a spinner with a gray underline and a dropdown arrow drawable at its right edge. onMeasure
 * lays out the spinner's own content in the width left of the arrow, then claims the full width
 * and places the arrow in the freed strip. dispatchDraw paints the line and the arrow over the
 * children. The arrow bounds are set only in onMeasure, so drawing relies on a measure pass having
 * run first.
 */
package com.elmevia.android.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Spinner;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

/**
 * A custom spinner class that adds a dropdown arrow icon at the right side of
 * the widget.
 *
 */
public class ArrowSpinner extends Spinner
{

    // Horizontal line
    private final Paint linePaint;
    private final int lineColor;
    private final int lineBottomMargin;
    private final int lineStart;
    private final int lineWidth;
    
    private final Drawable arrowIcon;

    public ArrowSpinner(Context context)
    {
        super(context);
        
        lineColor = context.getResources().getColor(R.color.ftb_gray);
        lineStart = (int) AppUtils.dpToPx(context, 16);
        lineBottomMargin = (int) AppUtils.dpToPx(context, 4);
        lineWidth = (int) AppUtils.dpToPx(getContext(), 1);
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
        
        arrowIcon = context.getResources().getDrawable(R.drawable.ic_dropdown_arrow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The content is measured at EXACTLY the given width minus the arrow width, so the
        // selected item never runs under the icon: a 300 px spec with a 24 px arrow gives content
        // 276 px.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(
                width - arrowIcon.getIntrinsicWidth(), 
                View.MeasureSpec.EXACTLY),
                heightMeasureSpec);
        // The measured width is put back to the full spec size, which leaves the arrow strip
        // inside the view; the height is whatever super computed.
        setMeasuredDimension(width, getMeasuredHeight());

        // Centers the arrow vertically: a 48 px height and a 24 px icon give top 12 and bottom 36,
        // in the rightmost intrinsic-width pixels.
        int offsetTop = (getMeasuredHeight() - arrowIcon.getIntrinsicHeight()) / 2;
        arrowIcon.setBounds(width - arrowIcon.getIntrinsicWidth()
                ,offsetTop
                ,width
                ,offsetTop + arrowIcon.getIntrinsicHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children are drawn first, so the line and arrow end up on top of them.
        super.dispatchDraw(canvas);
        // The underline runs from lineStart to the right padding edge, lineBottomMargin pixels
        // above the bottom.
        canvas.drawLine(lineStart, getHeight() - lineBottomMargin, getWidth() - getPaddingRight(), getHeight() - lineBottomMargin, linePaint);
        
        arrowIcon.draw(canvas);
    }

}
