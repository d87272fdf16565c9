package com.elmevia.android.ui.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.ui.visual.ImageVisual;
import com.elmevia.android.ui.visual.TextVisual;
import com.elmevia.android.ui.visual.Visual;
import com.elmevia.android.util.AppUtils;

import java.util.LinkedHashMap;

/**
 * Vertical stack of visuals for one column, with an optional title above them. Call measure before
 * layout and layout before draw: layout reads the measured sizes, and draw reads the offsets that
 * layout stores.
 */
public class CellSection {

  //** Group of visuals. */
  LinkedHashMap<String, Visual> cells = new LinkedHashMap<String, Visual>();

  //** Section label, positioned in the top padding. */
  private TextView titleView = null;
  
  private int paddingTop;         // Padding at top only for title.
  private int width;              // Total width available and occupied.
  private int minHeight;          // Minimum height to occupy.
  private int cellsHeight;        // Sum of height of cells, excluding padding.
  
  private boolean interactive = true;
  
  // Parent ViewGroup. Used to construct ImageViews.
  private ViewGroup parent;
  
  // These is set during layout, since they have to be applied with canvases 
  // that are translated.
  private int offsetX;
  private int offsetY;

  public CellSection(ViewGroup parent) {
    this.parent = parent;
  }

  public void addCell(Context context, FieldInfo field) {
    Visual visual = createCell(context, field);
    // Cells without a visual are skipped. A repeated key replaces the visual but keeps the key's
    // first position in the stacking order.
    if (visual != null) cells.put(field.key, visual);
  }

  /** Creates the visual for a field; image fields get an ImageVisual. */
  protected Visual createCell(Context context, FieldInfo field) {
    Visual visual;
    if (field.getType() == 4) {
      visual = new ImageVisual(context, field, parent);
    } else {
      visual = Visual.create(context, field);
      // Centering follows the interactive flag at creation time, so setInteractive has to be
      // called before addCell to have any effect.
      if (visual.getType() == 6) ((TextVisual)visual).setCentered(interactive);  
    }
      
    return visual;
  }
  
  public LinkedHashMap<String, Visual> getCells() {
    return cells;
  }
  
  public void measure(int cellWidth, int cellHeight) {
    width = cellWidth;
    if (titleView != null) {
      titleView.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      // The padding becomes the title's height when wrapped to this width. A later setPaddingTop
      // overrides it only until the next measure.
      setPaddingTop(titleView.getMeasuredHeight());
    } else {
      setPaddingTop(0);
    }
    
    cellsHeight = 0;
    for (Visual cell : cells.values()) {
      cell.measure(cellWidth, cellHeight);
      cellsHeight += cell.getHeight();
    }
  }
  
  /** Returns actual content height, unless it's shorter than minimum height. */
  public int getHeight() {
    return Math.max(getContentHeight(), minHeight);
  }
  
  public int getWidth() {
    return width;
  }
  
  /** Returns actual content height, always (not clamped to fit minimum height) */
  public int getContentHeight() {
    return paddingTop + cellsHeight;
  }
  
  public int getCellsHeight() {
    return cellsHeight;
  }
  
  public int getPaddingTop() {
    return paddingTop;
  }
  
  public void setPaddingTop(int top) {
    paddingTop = top;
  }
  
  public void layout(int x, int y) {
    offsetX = x;
    offsetY = y;
    // The title sits at 0,0 because draw translates the canvas by offsetX/offsetY first.
    if (titleView != null) titleView.layout(0, 0, titleView.getMeasuredWidth(), titleView.getMeasuredHeight());
    int currY = paddingTop;
    // When content is shorter than minHeight, the cells are centered in the spare space. Example:
    // minHeight 100, content 60 puts the first cell 20 below paddingTop. The integer division
    // drops an odd pixel.
    int contentHeight = getContentHeight();
    // Center content vertically if it's necessary to fill minimum height.
    if (contentHeight < minHeight) currY += (minHeight - contentHeight) / 2;
    for (Visual cell : cells.values()) {
      // Each cell is centered horizontally within the section's width.
      cell.setOffset((width - cell.getWidth()) / 2, currY);
      currY += cell.getHeight();
    }
  }
  
  public void draw(Canvas canvas) {
    canvas.save();
    // save/restore keeps this translation from shifting whatever is drawn after the section.
    canvas.translate(offsetX, offsetY);
    if (titleView != null) titleView.draw(canvas);
    for (Visual cell : cells.values()) cell.draw(canvas);
    canvas.restore();
  }
  
  public void addTitle(Context context, String title) {
    titleView = new TextView(context);
    titleView.setText(title);
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.getDimensionInt(context, R.dimen.srp_text_size));
    titleView.setTextColor(context.getResources().getColor(R.color.text_gray_dark));
    titleView.setGravity(Gravity.CENTER_HORIZONTAL);
  }
  
  public void setMinHeight(int height) {
    minHeight = height;
  }
  
  public void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }
  
}
