/*
 * Builds a review summary with a large average number, a star row and a review count stacked on
 * the left, category texts below them in two columns, and five colored horizontal bars to the
 * right of the average. setJsonData turns a reviews JSON object into bar ratios and styled
 * category labels, then passes them to setSummary. setSummary updates the fixed children, rebuilds
 * the category views and requests a new layout. onMeasure and onLayout walk the same vertical
 * stack, and onLayout also works out the bar position and width that dispatchDraw uses. Because of
 * that, the bars only appear in the right place after a layout pass.
 */
package com.elmevia.android.ui.widget;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.ui.delegate.StarRatingView;

import org.json.JSONArray;
import org.json.JSONObject;

public class OverviewStarRatingView extends ViewGroup {

    private TextView averageView;
    private StarRatingView starView;
    /**
     * Replaced on every setSummary call. It starts empty so that measuring and layout work before
     * any data arrives.
     */
    private TextView[] categoryViews = new TextView[0];
    private TextView countView;

    private int padding;
    /**
     * barOffset, barWidth and barTop are only set in onLayout.
     */
    private int barOffset;
    private int barWidth;

    private Paint barPaint;
    private float barHeight;
    private int barInset, maxBarWidth;

    private float barTop;
    /**
     * Index 0 is the five-star bar, and each value is relative to the largest star count. The
     * array starts empty, so no bars are drawn until data is set.
     */
    private float barRatios[] = new float[0];
    /**
     * dispatchDraw indexes this array with each bar index, green for five stars through red for
     * one star, so it needs one color per bar.
     */
    private int barColors[];


    public OverviewStarRatingView(Context context) {
        super(context);
        initViews();
    }

    public OverviewStarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OverviewStarRatingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OverviewStarRatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews(){
        Context context = getContext();
        padding = AppUtils.getDimensionInt(context, R.dimen.keyline);

        averageView = new TextView(context);
        averageView.setTextColor(getResources().getColor(R.color.text_gray_dark));
        averageView.setTextSize(COMPLEX_UNIT_DIP, 48);
        addView(averageView);

        starView = new StarRatingView(context);
        addView(starView);

        countView = new TextView(context);
        countView.setTextColor(getResources().getColor(R.color.text_gray));
        countView.setTextSize(COMPLEX_UNIT_DIP, AppUtils.getDimensionDp(context, R.dimen.text_size_body_1));
        addView(countView);


        barColors = new int[]{ getResources().getColor(R.color.ftb_green),
                getResources().getColor(R.color.ftb_green_yellow),
                getResources().getColor(R.color.ftb_yellow),
                getResources().getColor(R.color.ftb_yellow_red),
                getResources().getColor(R.color.ftb_red)};
        // Keeps the bars from stretching across wide screens.
        maxBarWidth = (int) AppUtils.dpToPx(context, 300);
        // Even a bar with ratio 0 is drawn this long, so every star level stays visible.
        barInset = (int) AppUtils.dpToPx(context, 4);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);
        barPaint.setStrokeWidth(AppUtils.getDimensionInt(context, R.dimen.keyline));

        barHeight = AppUtils.dpToPx(context, 8);
        // Bars are spaced barHeight apart, so a stroke one pixel thicker makes neighboring bars
        // overlap slightly and leaves no gap between them.
        barPaint.setStrokeWidth(barHeight+1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Layout only puts one padding above the average, so the second padding becomes extra
        // space below the last row.
        int currentY = padding*2;

        // The average and the stars are measured at their natural size, and the star view forces
        // its own fixed size anyway.
        averageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        currentY += averageView.getMeasuredHeight();

        starView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        currentY += starView.getMeasuredHeight() + padding/2;

        countView.measure(MeasureSpec.makeMeasureSpec(specWidthSize, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        currentY += countView.getMeasuredHeight() + padding;

        // Measure children
        int rowHeight = 0;
        for (int i = 0; i < categoryViews.length; ++i) {
            // Each category gets exactly half the width, two per row, and a row is as tall as its
            // taller view. For example, five categories make rows (0,1) and (2,3), and view 4 is
            // added after the loop.
            categoryViews[i].measure(MeasureSpec.makeMeasureSpec(specWidthSize/2, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, categoryViews[i].getMeasuredHeight());

            // After every second view, advance to the next row
            if (i % 2 == 1) {
                currentY += rowHeight;
                rowHeight = 0;
            }
        }
        // An odd last view still needs its row.
        currentY += rowHeight;

        // The width is taken straight from the spec size, whatever its mode.
        setMeasuredDimension(specWidthSize, currentY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int currentY = padding;
        int leftBound = padding;

        averageView.layout(leftBound, currentY, leftBound + averageView.getMeasuredWidth(), currentY + averageView.getMeasuredHeight());
        // The bars start to the right of the average text, separated from it by four paddings.
        barOffset = averageView.getMeasuredWidth() + padding * 4;
        // getHeight reads the size just applied by layout above, so this line must come after it.
        // For example, with a height of 100, barHeight 16 and padding 16, the result is 16 + (100
        // - 80) / 2 + 16 = 42.
        barTop = currentY + (averageView.getHeight() - (barHeight * 5)) / 2f+padding ; // Move it below the center
        // The width is capped at maxBarWidth and leaves two paddings on the right.
        barWidth = Math.min(maxBarWidth, getMeasuredWidth() - barOffset - padding * 2);
        currentY += averageView.getMeasuredHeight();

        starView.layout(leftBound, currentY, leftBound + starView.getMeasuredWidth(), currentY + starView.getMeasuredHeight());
        currentY += starView.getMeasuredHeight() + padding/2;

        countView.layout(leftBound, currentY, leftBound + countView.getMeasuredWidth(), currentY + countView.getMeasuredHeight());
        currentY += countView.getMeasuredHeight() + padding;

        // Layout children
        int rowHeight = 0;
        for (int i = 0; i < categoryViews.length; ++i) {
            // Even indices go in the left column and odd indices start at half of this view's
            // width.
            int left = leftBound + ((getWidth()/2) * (i % 2));
            categoryViews[i].layout(left, currentY, left + categoryViews[i].getMeasuredWidth(), currentY + categoryViews[i].getMeasuredHeight());
            rowHeight = Math.max(rowHeight, categoryViews[i].getMeasuredHeight());

            // After every second view, advance to the next row and reset height
            if (i % 2 == 1) {
                currentY += rowHeight;
                rowHeight = 0;
            }
        }
    }

    /**
     * @param average Average overall rating, on a scale of 0-5
     * @param count   Count of user reviews
     * @param barRatios Array of ratios, in order of 5-star to 1-star, drawn as horizontal bars
     * @param categories Array of category texts to be set into TextViews
     */
    public void setSummary(float average, int count, float[] barRatios, Spannable[] categories) {
        // A count of zero hides the whole view and returns without touching the children. A
        // negative count still shows the view, with "-" as the average.
        if (count == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        String averageStr = "-";
        if (count > 0) {
            averageStr = AppUtils.decimalFormat.format(average);
        }
        averageView.setText(averageStr);

        // The caller's array is kept as is and read later by dispatchDraw.
        this.barRatios = barRatios;

        // For example, 1 gives "(1 user review)" and 3 gives "(3 user reviews)".
        countView.setText("(" + count + " user review" + (count == 1 ? "" : "s") + ")");

        // Converts the 0 to 5 average to a fraction, so 3.7 becomes 0.74, which is green with
        // seven half stars.
        starView.setStars(average/5.0f);

        // Old category views are removed first so that repeated calls don't pile up children.
        for (int i = 0; i < categoryViews.length; ++i) {
            removeView(categoryViews[i]);
        }
        categoryViews = new TextView[categories.length];
        for (int i = 0; i < categories.length; ++i) {
            TextView categoryView = new TextView(getContext());
            categoryView.setTextColor(getResources().getColor(R.color.text_gray_dark));
            categoryView.setTextSize(COMPLEX_UNIT_DIP, AppUtils.getDimensionDp(getContext(), R.dimen.text_size_title));
            categoryView.setPadding(0, padding, padding, padding);
            categoryView.setText(categories[i]);
            categoryViews[i] = categoryView;
            addView(categoryView);
        }

        // The number of category rows may have changed, so both measuring and layout have to run
        // again.
        requestLayout();
    }

    public void setJsonData(JSONObject reviews) {
        // Expects "stars" to map the keys "5" down to "1" to counts. A missing key reads as 0, and
        // without "stars" every ratio stays 0 and the bars show only their inset.
        JSONObject starsJson = reviews.optJSONObject("stars");
        float[] ratios = new float[5];
        if (starsJson != null) {
            int maxCount = 0;
            for (int i = 5; i >= 1; --i) {
                int count = starsJson.optInt(""+i);
                // The order is reversed so that index 0 holds the five-star count. For example,
                // counts 8, 4, 0, 1, 0 divided by the maximum 8 give 1, 0.5, 0, 0.125, 0.
                ratios[5-i] = count;
                maxCount = Math.max(maxCount, count);
            }
            for (int i = 0; i < ratios.length; i++) {
                ratios[i] /= maxCount;
            }
        }

        JSONArray categories = reviews.optJSONArray("categories");
        Spannable[] categoryStrings = {};
        if (categories != null) {
            categoryStrings = new Spannable[categories.length()];
            for (int i = 0; i < categories.length(); ++i) {
                JSONObject category = categories.optJSONObject(i);
                SpannableStringBuilder categoryString = new SpannableStringBuilder();
                categoryString.append(category.optString("name") + ": ");
                // The gray span covers only the "name: " prefix. Because it is exclusive at its
                // end, the percentage appended next keeps the default color.
                categoryString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), 0, categoryString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Converts 0 to 5 stars to a percentage, so 4.35 * 20 = 87 gives "87%".
                categoryString.append(Math.round(category.optDouble("stars")*20) + "%");
                categoryStrings[i] = categoryString;
            }
        }

        // A missing "count" reads as 0, which hides the view in setSummary.
        setSummary((float)reviews.optDouble("average"),
                reviews.optInt("count"),
                ratios,
                categoryStrings);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bars are painted on top of them.
        super.dispatchDraw(canvas);

        canvas.translate(barOffset, barTop);
        // Bar i sits barHeight * i below barTop, and its length runs from barInset at ratio 0 up
        // to barWidth at ratio 1. For example, barWidth 300, inset 8 and ratio 0.5 give 8 + 292 *
        // 0.5 = 154.
        for (int i = barRatios.length-1; i >= 0; i--) {
            barPaint.setColor(barColors[i]);
            canvas.drawLine(0, barHeight*(i), barInset + (barWidth-barInset)*barRatios[i], barHeight*(i), barPaint);
        }
    }
}
