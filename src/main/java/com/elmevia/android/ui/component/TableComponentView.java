/*
 * Builds a TableLayout from JSON "header" and "rows" string arrays, stripping HTML from each cell,
 * and hides trailing columns that don't fit. Each cell gets zero width with weight 1, so the
 * visible columns share the row width equally. The first column is left-aligned and the others are
 * right-aligned. onMeasure works out how many 100dp columns fit before measuring the table, and
 * onLayout gives the table this view's full size.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableComponentView extends BaseComponent {
    /**
     * The field is static, so all instances share it, and each constructor call resets it from
     * that context's density.
     */
    private static int minColumnWidth = 0;

    private final TableLayout table;

    public TableComponentView(Context context, JSONObject jsonObject) {
        super(context);

        minColumnWidth = (int)AppUtils.dpToPx(context, 100);
        int rowColor = context.getResources().getColor(R.color.very_light_gray);

        table = new TableLayout(context);
        table.setShrinkAllColumns(true);
        table.setStretchAllColumns(true);
        table.setPadding(0, keyline, 0, keyline);

        // Add the header.
        JSONArray headers = jsonObject.optJSONArray("header");
        if(headers != null) {
            TableRow headerRow = new TableRow(context);
            headerRow.setPadding(keyline, keyline, keyline, keyline);
            headerRow.setGravity(Gravity.CENTER_VERTICAL);

            for (int i = 0; i < headers.length(); ++i) {
                TextView label = new TextView(context);
                label.setText(AppUtils.stripHtml(headers.optString(i)));
                label.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1));
                if (i != 0) {
                    label.setGravity(Gravity.RIGHT);
                }
                label.setTypeface(null, Typeface.BOLD);
                headerRow.addView(label);
            }
            table.addView(headerRow);
        }

        // Add the content rows.
        JSONArray rows = jsonObject.optJSONArray("rows");
        if(rows != null) {
            for(int i = 0; i < rows.length(); ++i) {
                JSONArray row = rows.optJSONArray(i);

                // Non-array entries are skipped but still advance i, so they shift the row
                // striping.
                if(row != null) {
                    TableRow tableRow = new TableRow(context);
                    tableRow.setPadding(keyline, keyline, keyline, keyline);
                    tableRow.setGravity(Gravity.CENTER_VERTICAL);
                    // Even-indexed content rows (0, 2, 4 and so on) get the light gray background,
                    // counted apart from the header.
                    if(i % 2 == 0) tableRow.setBackgroundColor(rowColor);

                    for(int j = 0; j < row.length(); ++j) {
                        TextView cell = new TextView(context);
                        cell.setText(AppUtils.stripHtml(row.optString(j)));
                        cell.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1));
                        tableRow.addView(cell);
                        if(j != 0) cell.setGravity(Gravity.RIGHT);
                    }
                    table.addView(tableRow);
                }
            }
        }

        addView(table);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: with minColumnWidth 300 px (100dp at density 3), a width of 350 shows one
        // column and 650 shows two. A width under minColumnWidth gives 0 and hides every cell.
        int numColumns = parentWidth / minColumnWidth;

        for (int i = 0; i < table.getChildCount(); ++i) {
            // Every table child is a TableRow added in the constructor.
            ViewGroup tableRow = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < tableRow.getChildCount(); ++j) {
                // Visibility is reset on every measure pass, so columns reappear when the width
                // grows; the header and content rows are treated alike.
                tableRow.getChildAt(j).setVisibility(j < numColumns ? View.VISIBLE : View.GONE);
            }
        }

        table.measure(
                MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(parentWidth, table.getMeasuredHeight());
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        // The table fills this view, matching the exact width and height it was given in
        // onMeasure.
        table.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }
}
