/*
 * A FrameLayout that, on API 21 and later, reserves the status bar height as top padding and
 * paints that strip on top of its children, black at first and settable later. The optional
 * toolbar from inflateToolbar is laid out right under the strip, and each other child is placed
 * below the toolbar. onMeasure adds the toolbar height to the top padding only while the children
 * are measured, so they get the space that remains.
 */
package com.elmevia.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

public class StatusBarFrameLayout extends FrameLayout {

    private Paint statusBarPaint;
    private Toolbar toolbar;
    private int statusBarHeight = 0;
    private int toolbarHeight = 0;

    public StatusBarFrameLayout(Context context) {
        super(context);
        init();
    }

    public StatusBarFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusBarFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StatusBarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        if (AppUtils.apiAtLeast21) {
            statusBarHeight = AppUtils.getStatusBarHeight(getContext());
            // Below API 21, statusBarHeight stays 0 and statusBarPaint stays null, so each use of
            // the paint is behind the same API check.
            setPadding(0, statusBarHeight, 0, 0);
            statusBarPaint = new Paint();
            statusBarPaint.setColor(getResources().getColor(android.R.color.black));
        }
    }

    public Toolbar inflateToolbar(Context context) {
        toolbar = (Toolbar) LayoutInflater.from(context).inflate(R.layout.toolbar, this, false);
        addView(toolbar);
        return toolbar;
    }

    public void setStatusBarColor(int color) {
        if (AppUtils.apiAtLeast21) {
            statusBarPaint.setColor(color);
            // Only the strip area is invalidated, since nothing else depends on the color.
            invalidate(0, 0, getWidth(), statusBarHeight);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The strip is drawn after the children, so it covers any child content that reaches the
        // top edge.
        if (AppUtils.apiAtLeast21)
            canvas.drawRect(0, 0, getWidth(), statusBarHeight, statusBarPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For example, a 72 px status bar and a 168 px toolbar make the children be measured with
        // 240 px of top padding.
        toolbarHeight = toolbar == null ? 0 : AppUtils.getDimensionInt(getContext(), R.dimen.actionbar_height);
        setPadding(0, statusBarHeight + toolbarHeight, 0, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Restoring the padding keeps the toolbar height out of the padding that is seen outside
        // measuring.
        setPadding(0, statusBarHeight, 0, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            // Children are placed at x 0 at their measured size, and gravity and margins are not
            // applied. The toolbar starts at the status bar height, and the others start below it.
            if (v == toolbar)
                v.layout(0, statusBarHeight, v.getMeasuredWidth(), statusBarHeight + v.getMeasuredHeight());
            else
                v.layout(0, statusBarHeight + toolbarHeight, v.getMeasuredWidth(), statusBarHeight + toolbarHeight + v.getMeasuredHeight());
        }
    }
}
