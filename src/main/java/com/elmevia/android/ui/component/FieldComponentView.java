/*
 * Builds a row that pairs an optional label with one or more value views described by a JSON
 * component, and positions them itself: the label takes the left third and the values stack in the
 * remaining width. The constructor decides which children exist and in what order. onMeasure and
 * onLayout both rely on the label, when present, being child 0, and on labelView being null
 * exactly when no label was added. keylinePadding is added above and below the content.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.ui.component.value.FieldValue;
import com.elmevia.android.ui.widget.HtmlTextView;
import com.elmevia.android.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldComponentView extends BaseComponent {
    // Padding at the top and bottom of the component.
    private final int keylinePadding;
    // The label associated with the fields.
    private TextView labelView;

    public FieldComponentView(Context context, JSONObject compData, boolean showLabel) {
        super(context);

        keylinePadding = AppUtils.getDimensionInt(context, R.dimen.keyline);

        // A JSON null "label" becomes Java null, so no label is added. showLabel false also
        // suppresses it; labelView then stays null, which gives the values the full width later.
        String label = compData.isNull("label") ? null : compData.optString("label");
        if (label != null && showLabel) {
            labelView = (TextView) LayoutInflater.from(context).inflate(R.layout.component_field_label, this, false);
            labelView.setText(label);
            addView(labelView);
        }

        // The "Html" style wins over any "value" array: the html string is rendered by a single
        // NarrativeComponent.
        if (compData.optString("style").equals("Html")) {
            String html = compData.optString("html");
            addView(new NarrativeComponent(context, html));
        } else {
            JSONArray values = compData.optJSONArray("value");
            if (values != null) { // Multiple values need their own views.
                // Each array entry becomes its own HtmlTextView, stacked vertically in onLayout;
                // an empty array adds no value views at all.
                for (int i=0; i<values.length(); i++) {
                    final String valueHtml = values.optString(i);
                    final HtmlTextView valueView = new HtmlTextView(context);
                    valueView.setHtmlText(valueHtml);
                    addView(valueView);
                }
            } else { // Add the single value.
                FieldValue fieldValue = FieldValue.from(compData);

                // Only the single-value path can be clickable, and the listener and selectable
                // background go on the whole component rather than on the value view.
                if (fieldValue.isClickable()) {
                    setOnClickListener(new FieldClickListener(this, fieldValue));
                    AppUtils.setBackground(this, getContext().getResources().getDrawable(R.drawable.bg_selectable_light));
                }

                View valueView = fieldValue.createView(context);
                addView(valueView);
            }
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Example: parentWidth 900 gives a label 300 wide and values 600 wide; with no label the
        // values take all 900.
        int labelWidth = parentWidth / 3;
        int valueWidth = parentWidth * 2 / 3;

        int labelHeight = 0;
        int valuesHeight = 0;

        if (labelView != null) {
            labelView.measure(
                    MeasureSpec.makeMeasureSpec(labelWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Child 0 is the label here because the constructor adds it before any value view.
            labelHeight = getChildAt(0).getMeasuredHeight();
        } else {
            valueWidth = parentWidth;
        }

        int i = labelView == null ? 0 : 1;

        for(; i < getChildCount(); ++i) {
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(valueWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            valuesHeight += getChildAt(i).getMeasuredHeight();
        }

        // The taller of label and stacked values sets the height, so a tall label isn't clipped by
        // a short value. Example: label 60, values 40 and padding 16 give 92.
        setMeasuredDimension(parentWidth, Math.max(labelHeight, valuesHeight) + 2 * keylinePadding);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        int labelWidth = getMeasuredWidth() / 3;
        int curTop = keylinePadding;

        if (labelView != null) {
            labelView.layout(0, curTop, labelWidth,
                    curTop + getChildAt(0).getMeasuredHeight());
        } else {
            labelWidth = 0;
        }

        // Centering applies only when there is exactly one value view; several values stack from
        // the top in the else branch.
        if (labelView != null && getChildCount() == 2 && labelView.getMeasuredHeight() > getChildAt(1).getMeasuredHeight()) {
            // Centers the view if the label view is taller than the value view.
            int childTop = (labelView.getMeasuredHeight() - getChildAt(1).getMeasuredHeight()) / 2;
            // Example: a label of 60 and a value of 40 give childTop 10, so the value spans
            // keylinePadding+10 to keylinePadding+50.
            getChildAt(1).layout(labelWidth, curTop + childTop, labelWidth + getChildAt(1).getMeasuredWidth(),
                    curTop + childTop + getChildAt(1).getMeasuredHeight());
        } else {
            // Values start at child 1 when the label holds child 0, and each sits below the
            // previous one at the label's right edge.
            int i = labelView == null ? 0 : 1;
            for (; i < getChildCount(); ++i) {
                int childHeight = getChildAt(i).getMeasuredHeight();
                getChildAt(i).layout(labelWidth, curTop, labelWidth + getChildAt(i).getMeasuredWidth(),
                        curTop + childHeight);
                curTop += childHeight;
            }
        }
    }
}
