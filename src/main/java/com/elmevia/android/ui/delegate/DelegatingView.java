/*
 * Hands its width and color to the delegate and forwards drawing to it. The delegate can be set
 * before layout, in which case it first gets a width of 0. onSizeChanged then passes the real
 * width once it is known.
 */
package com.elmevia.android.ui.delegate;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that leaves its drawing to a RatingDelegate sized to the view's width.
 */
public class DelegatingView extends View {

    protected RatingDelegate delegate;

    public DelegatingView(Context context) {
        super(context);
    }

    public DelegatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(RatingDelegate delegate) {
        this.delegate = delegate;
        // The delegate must not be null here, because it is used at once.
        delegate.setSize(getWidth());
        invalidate();
    }

    /**
     * Requires setDelegate to have been called first.
     */
    public void setColor(int color) {
        delegate.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A delegate set later gets its size in setDelegate, so this only covers one that is
        // already set.
        if (delegate != null) delegate.setSize(w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (delegate != null) delegate.draw(canvas);
    }
}
