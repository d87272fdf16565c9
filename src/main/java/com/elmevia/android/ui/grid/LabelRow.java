/*
 * Builds a horizontal row of bold, centered column headers where each label covers a number of
 * grid columns, its span. The constructor works out the spans, and onMeasure decides how many
 * columns fit the width. It then hides any label that would start past the last column, gives each
 * visible label its span's share of the width, and gives all of them one common height. onLayout
 * places the visible labels side by side, stepping across by cumulative span.
 */
package com.elmevia.android.ui.grid;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LabelRow extends LinearLayout {
  
  private final int keyline;
  private final int minCellWidth;
  private final ArrayList<TextView> labels;
  private final ArrayList<Integer> spans;
  /**
   * Sum of every counted span, including spans of image fields that get no label of their own.
   */
  private int totalSpan;
  private int columnCount;
  
  public LabelRow(Context context, String[] keylines, HashMap<String, FieldInfo> fields, String label, String icon) {
    super(context);
    setOrientation(HORIZONTAL);
    
    // Initialize
    minCellWidth = AppUtils.getDimensionInt(context, R.dimen.srp_cell_min_width);
    keyline = AppUtils.getDimensionInt(context, R.dimen.keyline);
    labels = new ArrayList<TextView>(keylines.length);
    spans = new ArrayList<Integer>(keylines.length);
    totalSpan = 0;
    
    // Add icon/label
    int span = 0;
    // The icon gets no view; its column is added to the span of the next label created.
    if (icon != null) {
      span++;
      totalSpan++;
    }
    if (label != null) {
      // With both icon and label present, the label reuses the icon's column, so the pair spans
      // one column in all.
      if (icon == null) {
        span++;
        totalSpan++;
      }
      TextView labelView = new TextView(context);
      labelView.setText(fields.get(label).name);
      labelView.setGravity(Gravity.CENTER_HORIZONTAL);
      labelView.setTypeface(null, Typeface.BOLD);
      labelView.setPadding(keyline, keyline, keyline, 0);
      labels.add(labelView);
      spans.add(span);
      addView(labelView);
      span = 0;
    }
    
    // Add labels
    for(int i = 0; i < keylines.length; i++) {
      // Keys equal to the icon or label are skipped because they were already counted above.
      if (!keylines[i].equals(icon) && !keylines[i].equals(label)) {
        span++;
        totalSpan++;
        
        // Image fields get no label of their own; their span goes to the next label.
        if(fields.get(keylines[i]).getType() == 4)
          continue;

        TextView labelView = new TextView(context);
        labelView.setText(fields.get(keylines[i]).name);
        labelView.setGravity(Gravity.CENTER_HORIZONTAL);
        labelView.setTypeface(null, Typeface.BOLD);
        labelView.setPadding(keyline, keyline, keyline, 0);
        labels.add(labelView);
        spans.add(span);
        addView(labelView);
        span = 0;
      }
    }
    
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
    // Example: width 1000 and min cell width 300 give 3 columns, even if totalSpan is 5.
    columnCount = Math.min(maxWidth / minCellWidth, totalSpan);
    
    // We need to measure labels now so we can use their heights to determine
    // the row's height.
    int spanWidth = columnCount > 0 ? maxWidth / columnCount : 0;
    int maxHeight = 0;
    int span = 0;
    for (int i = 0; i < labels.size(); i++) {
      // A label is hidden once the columns already used reach columnCount; with spans [2,1,1,1]
      // and 3 columns, the last two labels are GONE.
      if (span >= columnCount) {
        labels.get(i).setVisibility(GONE);
      } else {
        labels.get(i).setVisibility(VISIBLE);
        // The label gets exactly its span times the column width, so a span of 2 at 333px gets
        // 666px.
        labels.get(i).measure(MeasureSpec.makeMeasureSpec(spans.get(i) * spanWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        maxHeight = Math.max(maxHeight, labels.get(i).getMeasuredHeight());
      }
      
      span += spans.get(i);
    }
    for (int i = 0; i < labels.size(); i++) {
      // Only apply minimum height to visible TextViews.
      if (labels.get(i).getVisibility() != GONE) {
        // Making every visible label as tall as the tallest keeps their text baselines level.
        labels.get(i).setMinHeight(maxHeight);
      }
    }
    
    // Finally, set measured dimension.
    setMeasuredDimension(maxWidth, keyline + maxHeight + keyline);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Set up the initial widths and heights.
    int cellWidth = columnCount > 0 ? getMeasuredWidth() / columnCount : 0;
    int columnSpan = 0;
    for (int i = 0; i < labels.size(); i++) {
      if (labels.get(i).getVisibility() != GONE) {
        // Only visible labels advance columnSpan, so the positions match the columns given out in
        // onMeasure.
        labels.get(i).layout(cellWidth * columnSpan, keyline, 
            (cellWidth * columnSpan) + labels.get(i).getMeasuredWidth(), keyline + labels.get(i).getMeasuredHeight());
        columnSpan += spans.get(i);
      }
    }
  }

}
