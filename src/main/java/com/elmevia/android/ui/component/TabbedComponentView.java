/*
 * Shows a horizontally scrollable strip of tab titles above a set of child components, and
 * displays only the child whose Integer tag equals selectedTab. The constructor adds the scroll
 * view as child 0, then each created child tagged with its index in "children". onMeasure makes
 * the selected child visible and sets all the others to GONE, and onLayout places just that child
 * below the strip. The inner TabStrip reads selectedTab to colour its labels and to underline the
 * selected title. TabClickListener is given the strip and the clicked label.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View that divides its children into a list of tabs.
 */
public class TabbedComponentView extends BaseComponent {
    /**
     * It is a non-static inner class, so it reads the enclosing view's selectedTab directly.
     */
    class TabStrip extends LinearLayout {
        private final int unselectedColor;
        private final int selectedColor;
        private final Paint indicatorPaint;
        private final int indicatorStroke;

        public TabStrip(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            unselectedColor = getResources().getColor(R.color.ftb_gray);
            selectedColor = getResources().getColor(R.color.ftb);
            indicatorStroke = (int)AppUtils.dpToPx(getContext(), 2);
            indicatorPaint = new Paint();
            indicatorPaint.setColor(selectedColor);
            indicatorPaint.setAntiAlias(true);
            indicatorPaint.setStrokeWidth(indicatorStroke);
        }

        /**
         * Only the label at selectedTab starts in the selected colour; the rest use the gray.
         */
        public void addTabs(JSONArray tabs) {
            for (int i = 0; i < tabs.length(); ++i) {
                TextView label = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.component_tab_header, null);
                label.setTextColor(i == selectedTab ? selectedColor : unselectedColor);
                label.setText(tabs.optString(i));

                label.setOnClickListener(new TabClickListener(this, label));

                addView(label);
            }
        }

        /**
         * This changes only the text colour. The underline moves on the next draw, because
         * dispatchDraw reads selectedTab.
         */
        final void setTabSelected(int pos, boolean selected) {
            ((TextView) getChildAt(pos)).setTextColor(selected ? selectedColor : unselectedColor);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // The underline spans the selected label's left and right edges and sits
            // indicatorStroke above the strip's bottom, so selectedTab must index an existing
            // label.
            canvas.drawLine(getChildAt(selectedTab).getLeft(), getMeasuredHeight() - indicatorStroke,
                    getChildAt(selectedTab).getRight(), getMeasuredHeight() - indicatorStroke,
                    indicatorPaint);
        }
    }

    private final HorizontalScrollView tabScroll;

    int selectedTab = 0;

    public TabbedComponentView(Context context, JSONObject jsonObject) throws JSONException {
        super(context);

        // The "title" array supplies the tab names, one label per entry, in order.
        JSONArray tabs = jsonObject.optJSONArray("title");

        tabScroll = new HorizontalScrollView(context);
        TabStrip tabStrip = new TabStrip(context);
        tabStrip.addTabs(tabs);
        tabScroll.addView(tabStrip);
        tabScroll.setHorizontalScrollBarEnabled(false);
        addView(tabScroll);

        JSONArray children = jsonObject.optJSONArray("children");
        if (children != null) {
            for (int i = 0; i < children.length(); ++i) {
                BaseComponent component = createComponent(context, children.getJSONObject(i));
                if (component != null) {
                    // The tag is the position in "children". A child skipped because
                    // createComponent returned null leaves a gap, and its tab shows no content.
                    component.setTag(i);
                    addView(component);
                }
            }
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        int height = 0;

        // The strip is measured first at full width, and its height starts the total.
        tabScroll.measure(
                MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        height += tabScroll.getMeasuredHeight();

        // Starting at 1 skips the strip. Visibility is switched here, so a change to selectedTab
        // takes effect on the next measure pass.
        for(int i = 1; i < getChildCount(); ++i) {
            if(getChildAt(i).getTag() != null && (Integer)getChildAt(i).getTag() == selectedTab) {
                // Measure only the selected view.
                getChildAt(i).setVisibility(View.VISIBLE);
                getChildAt(i).measure(
                        MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height += getChildAt(i).getMeasuredHeight();
            } else {
                // Hide all other children.
                getChildAt(i).setVisibility(View.GONE);
            }
        }
        setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        int curTop = 0;

        // The strip takes this view's full width.
        tabScroll.layout(0, curTop, right - left, curTop + tabScroll.getMeasuredHeight());
        curTop += tabScroll.getMeasuredHeight();

        for (int i = 1; i < getChildCount(); ++i) {
            if (getChildAt(i).getTag() != null && (Integer)getChildAt(i).getTag() == selectedTab) {
                final int height = getChildAt(i).getMeasuredHeight();
                final int width = getChildAt(i).getMeasuredWidth();
                getChildAt(i).layout(0, curTop, width, curTop + height);
                // Only the first child with a matching tag is placed; the GONE children are left
                // unlaid.
                break;
            }
        }
    }
}
