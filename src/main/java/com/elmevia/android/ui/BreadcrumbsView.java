/*
 * Draws one line of text in the form "Showing <value>  Ordered by <value>", with labels and values
 * in two colors. setValues and onMeasure both call layoutText. layoutText measures the four
 * strings, ellipsizes the two values when the line is wider than the view, and stores the x
 * positions and baseline. onDraw only reads those stored values. The view's height comes from a
 * dimension resource rather than from the measure spec.
 */
package com.elmevia.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

public class BreadcrumbsView extends View {

    /**
     * The fields from here to orderTextX are written only by layoutText and read by onDraw.
     */
    private int viewHeight;
    private int viewWidth;
    private String showingText;
    private String orderText;
    private float baseline;
    private float showingLabelX;
    private float showingTextX;
    private float orderedByX;
    private float orderTextX;
    /**
     * These defaults are shown until setValues is called.
     */
    private String showingValue = "All";
    private String orderValue = "Smart Rating";
    private final TextPaint labelPaint;
    private final TextPaint valuePaint;
    private final float gap;
    private final int padding;

    public BreadcrumbsView(Context context) {
        super(context);
        // gap is 8dp in pixels and also sets the text size, at twice that value (16dp), so the
        // spacing scales with the text.
        gap = AppUtils.dpToPx(context, 8);
        float textSize = gap * 2;
        padding = AppUtils.getDimensionInt(context, R.dimen.breadcrumbs_padding_left);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(textSize);
        labelPaint.setColor(context.getResources().getColor(R.color.text_translucent));
        valuePaint = new TextPaint();
        valuePaint.setAntiAlias(true);
        valuePaint.setTextSize(textSize);
        valuePaint.setColor(context.getResources().getColor(R.color.ftb));
    }

    public void setValues(String showingValue, String orderValue) {
        this.showingValue = showingValue;
        this.orderValue = orderValue;
        // Uses the last measured viewWidth; before the first measure it is 0, and onMeasure redoes
        // the layout.
        layoutText();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText("Showing", showingLabelX, baseline, labelPaint);
        canvas.drawText(showingText, showingTextX, baseline, valuePaint);
        canvas.drawText("Ordered by", orderedByX, baseline, labelPaint);
        canvas.drawText(orderText, orderTextX, baseline, valuePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Replaces the height taken from the spec, so the view always uses breadcrumbs_height
        // whatever the parent asks for.
        viewHeight = AppUtils.getDimensionInt(getContext(), R.dimen.breadcrumbs_height);
        setMeasuredDimension(viewWidth, viewHeight);

        layoutText();
    }

    private void layoutText() {
        float showingLabelWidth = labelPaint.measureText("Showing");
        float orderLabelWidth = labelPaint.measureText("Ordered by");
        float orderValueWidth = valuePaint.measureText(orderValue);
        float showingValueWidth = valuePaint.measureText(showingValue);
        // The total is both labels, both values, three gaps (label to value, value to label, label
        // to value) and padding on both sides.
        float totalWidth = showingLabelWidth + orderLabelWidth + orderValueWidth + showingValueWidth + gap * 3 + 2 * padding;
        if(totalWidth > viewWidth) {
            // split the remaining width between both values, giving a short one's leftover to the other
            float sizeForEach = (viewWidth - showingLabelWidth - orderLabelWidth - 3 * gap - 2 * padding) / 2f;
            // Example: viewWidth 400, labels 60 and 80 wide, gap 8, padding 16 gives sizeForEach
            // (400-60-80-24-32)/2 = 102. A showing value 50 wide keeps 50, and the order value
            // gets 204-50 = 154.
            if(showingValueWidth < sizeForEach) {
                orderValueWidth = sizeForEach*2 - showingValueWidth;
            } else if(orderValueWidth < sizeForEach) {
                showingValueWidth = sizeForEach*2 - orderValueWidth;
            } else {
                orderValueWidth = sizeForEach;
                showingValueWidth = sizeForEach;
            }
            showingText = TextUtils.ellipsize(showingValue, valuePaint, showingValueWidth, TextUtils.TruncateAt.END).toString();
            orderText = TextUtils.ellipsize(orderValue, valuePaint, orderValueWidth, TextUtils.TruncateAt.END).toString();
        } else {
            showingText = showingValue;
            orderText = orderValue;
        }
        // ascent is negative, so this centers the text band vertically. Example: height 48, ascent
        // -15, descent 4 gives (48-4+15)/2 = 29.5.
        baseline = (viewHeight - labelPaint.descent() - labelPaint.ascent())/2;
        
        showingLabelX = padding;
        showingTextX = showingLabelX + showingLabelWidth + gap;
        // Positions use the allotted value width, not the width of the ellipsized text, so the gap
        // after a truncated value stays fixed.
        orderedByX = showingTextX + showingValueWidth + gap;
        orderTextX = orderedByX + orderLabelWidth + gap;
    }
}
