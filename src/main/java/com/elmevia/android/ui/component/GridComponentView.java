/*
 * Shows field values as equal-width cells in rows of as many columns as fit, with a short last row
 * centered. The constructor pairs "data" and "fields" entries by index into CellSection objects
 * held in cells. These are not child views, so this view draws them in dispatchDraw and positions
 * them in onLayout. onMeasure sets each cell's top padding and minimum height so that all cells in
 * a row match. onLayout recomputes the same column count from the measured width.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.graphics.Canvas;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.ui.grid.CellSection;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View that displays a grid of components.
 */
public class GridComponentView extends BaseComponent {
    // Padding at the top and bottom of the component.
    private final int verticalPadding;
    // Spacing between rows.
    private final int rowSpacing;
    // Minimum width of a column.
    private final int minCellWidth;
    // Maximum width of a cell's visual.
    private final int maxVisualWidth;
    // Minimum content height of the cells in a row.
    private final int vizWidth;

    /**
     * Cells are kept in display order, left to right and then top to bottom.
     */
    private ArrayList<CellSection> cells = new ArrayList<CellSection>();

    public GridComponentView(Context context, JSONObject jsonObject, boolean showLabels) throws JSONException {
        super(context);

        verticalPadding = AppUtils.getDimensionInt(context, R.dimen.keyline_1);
        rowSpacing = AppUtils.getDimensionInt(context, R.dimen.keyline_1);
        minCellWidth = AppUtils.getDimensionInt(context, R.dimen.srp_cell_min_width);
        maxVisualWidth = (int)AppUtils.dpToPx(context, 96);
        vizWidth = AppUtils.getDimensionInt(context, R.dimen.srp_viz_width);

        JSONArray data = jsonObject.optJSONArray("data");
        JSONArray fields = jsonObject.optJSONArray("fields");

        // Without both arrays, no cells are created.
        if (data == null || fields == null) return;

        // The loop runs over "data". A missing or non-object "fields" entry at the same index
        // skips that value, so the two arrays must line up by position.
        for (int i = 0; i < data.length(); ++i) {
            JSONObject fieldObj = fields.optJSONObject(i);
            String value = data.optString(i);

            if (fieldObj != null) {
                FieldInfo fieldInfo = new FieldInfo(fieldObj);

                CellSection cs = new CellSection(this);

                if (showLabels) {
                    cs.addTitle(context, fieldInfo.title);
                }

                cs.addCell(context, fieldInfo);
                // The cell that addCell created is looked up by fieldInfo.key to receive its value
                // and a visual width cap of maxVisualWidth (96dp).
                cs.getCells().get(fieldInfo.key).setValue(value);
                cs.getCells().get(fieldInfo.key).setMaxWidth(maxVisualWidth);
                cells.add(cs);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Cells are drawn after the normal child drawing, so they appear on top of any child
        // views.
        super.dispatchDraw(canvas);
        for (int i = 0; i < cells.size(); i++) {
            cells.get(i).draw(canvas);
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Example: parentWidth 1000 and minCellWidth 300 give 3 columns. With only 2 cells,
        // cellWidth becomes 500, so a single short row fills the width. The Math.max(1, …) guards
        // keep at least one column and avoid dividing by zero when cells is empty.
        int columns = Math.max(1, parentWidth / minCellWidth);
        int cellWidth = parentWidth / Math.max(1, Math.min(columns, cells.size()));

        // Measure the cells.
        int height = 0;
        for (int row = 0; row < cells.size(); ) {
            int colCount;
            // The last row may hold fewer cells than there are columns.
            if ((row + columns) <= cells.size())
                colCount = columns;
            else
                colCount = cells.size() - row;

            // contentHeight starts at vizWidth, so every row's content area is at least that tall.
            int contentHeight = vizWidth;
            int titleHeight = 0;
            for (int col = 0; col < colCount; ++col) {
                cells.get(row + col).measure(cellWidth, 0);
                // After measuring, the tallest top padding in the row is taken as the row's title
                // height.
                titleHeight = Math.max(titleHeight, cells.get(row + col).getPaddingTop());
                contentHeight = Math.max(contentHeight, cells.get(row + col).getCellsHeight());
            }
            // Force each card in the row to have the same height.
            for (int col = 0; col < colCount; ++col) {
                // Applying the row maxima to every cell keeps titles and contents aligned across
                // the row.
                cells.get(row + col).setPaddingTop(titleHeight);
                cells.get(row + col).setMinHeight(titleHeight + contentHeight);
            }
            // row advances by a full column count even on a short last row, which ends the loop.
            row += columns;
            height += (titleHeight + contentHeight) + rowSpacing;
        }

        // Example: two rows of 100 with rowSpacing 8 and verticalPadding 8 give 216 − 8 + 16 =
        // 224.
        height -= rowSpacing; // Remove the last row spacing.
        height += 2 * verticalPadding;

        setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        int rowTop = verticalPadding;

        int parentWidth = getMeasuredWidth();
        // This must match onMeasure's computation so that cells land in the rows they were sized
        // for.
        int columns = Math.max(1, parentWidth / minCellWidth);

        int cellWidth = parentWidth / Math.max(1, Math.min(columns, cells.size()));
        int cellLeft = 0;
        for (int row = 0; row < cells.size(); ) {
            if ((row + columns) <= cells.size()) {
                // Layout a full row.
                int rowHeight = 0;
                for (int col = 0; col < columns; ++col) {
                    cellLeft = col * cellWidth;
                    cells.get(row + col).layout(cellLeft, rowTop);
                    // getHeight includes the minimum height set in onMeasure, so all cells in the
                    // row report the same height.
                    rowHeight = Math.max(rowHeight, cells.get(row + col).getHeight());
                }
                row += columns;
                rowTop += rowHeight + rowSpacing;
            } else {
                // Layout a row with fewer than columns cards centered.
                int cardsInRow = cells.size() - row;
                // Example: 4 cells, 3 columns and width 1000 give cellWidth 333; the lone last
                // cell gets centeredLeft (1000 − 333) / 2 = 333.
                int centeredLeft = (parentWidth - cardsInRow * cellWidth) / 2;
                for (int col = 0; col < cardsInRow; ++col) {
                    cellLeft = col * cellWidth;
                    cells.get(row).layout(cellLeft + centeredLeft, rowTop);
                    row++;
                }
                break;
            }
        }
    }
}
