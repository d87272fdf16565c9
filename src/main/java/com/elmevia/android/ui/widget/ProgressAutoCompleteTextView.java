/*
 * An AutoCompleteTextView that delays filtering and shows a small spinning indicator inside its
 * right edge while a filter is pending. Each performFiltering call cancels any queued message and
 * queues a new one 500 ms later. The handler then runs the base class filtering, and
 * onFilterComplete hides the indicator again. The ProgressBar is never added as a child view:
 * onLayout places it by hand and dispatchDraw paints it onto this view's canvas, taking its
 * animation time from this view.
 */
package com.elmevia.android.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

public class ProgressAutoCompleteTextView extends AutoCompleteTextView {

    private ProgressBar progressBar;
    // Runs the actual filtering once the delayed message arrives
    private final Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obtainMessage(what, obj) leaves arg1 at 0, so the key code passed on here is 0, not
            // the one given to performFiltering.
            ProgressAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };
    private int indicatorSize;

    public ProgressAutoCompleteTextView(Context context) {
        super(context);
        setup(context);
    }

    public ProgressAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public ProgressAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Removing the queued message first restarts the 500 ms wait on every keystroke, so only
        // the text left after a pause in typing gets filtered.
        filterHandler.removeMessages(100);
        filterHandler.sendMessageDelayed(filterHandler.obtainMessage(100, text), 500);
        setLoading(true);
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        setLoading(false);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setup(Context context) {
        // The bar is created with null attrs and never attached to a parent, which is why layout,
        // drawing and the drawing time below are all supplied by this view.
        progressBar = new DelegatingProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        if (AppUtils.apiAtLeast21) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.ftb_pink)));
        }
        progressBar.setIndeterminate(true);
        setLoading(false);
        indicatorSize = (int) AppUtils.dpToPx(context, 32);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centers the indicator in this view's height and puts it just inside the right padding.
        // For example, a height of 120 px and a size of 96 px give a top of 12 and a bottom of
        // 108.
        final int indicatorTop = (bottom - top - indicatorSize) / 2;
        final int indicatorRight = getMeasuredWidth() - getPaddingRight();
        final int indicatorLeft = indicatorRight - indicatorSize;
        final int indicatorBottom = indicatorTop + indicatorSize;
        progressBar.layout(indicatorLeft, indicatorTop, indicatorRight, indicatorBottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (progressBar.getVisibility() == VISIBLE) {
            canvas.save();
            // Adding getScrollX keeps the indicator fixed in the visible area when the text is
            // scrolled sideways.
            canvas.translate(progressBar.getLeft() + getScrollX(), progressBar.getTop());
            progressBar.draw(canvas);
            canvas.restore();
            // Asking for another frame over just the indicator's bounds keeps the indeterminate
            // animation running while it is visible.
            ViewCompat.postInvalidateOnAnimation(this, progressBar.getLeft(), progressBar.getTop(), progressBar.getRight(), progressBar.getBottom());
        }
    }

    private class DelegatingProgressBar extends ProgressBar {

        public DelegatingProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public long getDrawingTime() {
            // The detached bar takes its drawing time from the host, so its animation follows this
            // view's draws.
            return ProgressAutoCompleteTextView.this.getDrawingTime();
        }
    }

}
