/*
 * Lays out widget cells as a single row of equal-width CellSections, drawn straight onto the
 * canvas rather than as child views. The first section holds the icon and label cells when either
 * is given, and each remaining keyline gets a section of its own. onMeasure sets visibleCount,
 * which onLayout and dispatchDraw both read, so measuring must come first. Sections that do not
 * fit are neither laid out nor drawn.
 */
package com.elmevia.android.ui.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.view.ViewGroup;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.model.Listing;
import com.elmevia.android.ui.visual.Visual;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WidgetGrid extends ViewGroup {
  
  private final int keyline;
  private final int minHeight;
  private final int minCellWidth;
  private final ArrayList<CellSection> sections;
  /**
   * Number of leading sections that fit the last measured width.
   */
  private int visibleCount;

  public WidgetGrid(Context context, String[] keylines, HashMap<String, FieldInfo> fields, String label, String icon) {
    super(context);
    minCellWidth = AppUtils.getDimensionInt(context, R.dimen.srp_cell_min_width);
    minHeight = AppUtils.getDimensionInt(context, R.dimen.srp_widget_cell_min_height);
    keyline = AppUtils.getDimensionInt(context, R.dimen.keyline);
    sections = new ArrayList<CellSection>(keylines.length);
    
    // Set when the next section has to be made non-interactive.
    boolean nextNonInteractive = false;
    
    if(label != null || icon != null) {
      CellSection iconSection = new CellSection(this);
      if (icon != null) iconSection.addCell(context, fields.get(icon));
      if (label != null) iconSection.addCell(context, fields.get(label));
      // With an icon but no label, the first keyline section is made non-interactive.
      nextNonInteractive = label == null;
      sections.add(iconSection);
    }
    
    for(int i = 0; i < keylines.length; i++) {
      if (!keylines[i].equals(label) && !keylines[i].equals(icon)) {
        CellSection section = new CellSection(this);
        if(nextNonInteractive) {
          nextNonInteractive = false;
          // This must run before addCell, because the cell reads the interactive flag when it is
          // created to decide whether a text visual is centered.
          section.setInteractive(false);
        }
        section.addCell(context, fields.get(keylines[i]));
        sections.add(section);
      }
    }
  }

  /**
   * Values missing from the listing leave their cells unchanged; the layout is requested again
   * because new values can change cell sizes.
   */
  public void setListing(Listing listing) {
    for (int i = 0; i < sections.size(); i++) {
      HashMap<String, Visual> cells = sections.get(i).getCells();
      for (String key : cells.keySet()) {
        if (listing.values.containsKey(key)) {
          Visual cell = cells.get(key);
          cell.setValue(listing.values.get(key));
        }
      }
    }
    
    requestLayout();
  }
  
  @Override
  protected void dispatchDraw(Canvas canvas) {
    for (int i = 0; i < visibleCount; i++) {
      sections.get(i).draw(canvas);
    }
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

    // Measure each section
    visibleCount = Math.min(maxWidth / minCellWidth, sections.size());
    // Example: width 900 and min cell width 200 with 6 sections give 4 visible sections of 225px.
    int cellWidth = visibleCount > 0 ? maxWidth / visibleCount : 0;
    int maxHeight = 0;
    
    for (int i = 0; i < visibleCount; i++) {
      sections.get(i).measure(cellWidth, 0);
      maxHeight = Math.max(maxHeight, sections.get(i).getHeight());
    }
    
    // Duplicate maxHeight to all sections.
    maxHeight = Math.max(minHeight, maxHeight);
    for (int i = 0; i < visibleCount; i++) {
      // Each section then reports this shared height and centers shorter content vertically within
      // it.
      sections.get(i).setMinHeight(maxHeight);
    }
    
    // Then determine the height with padding at top and bottom, and set dimensions.
    setMeasuredDimension(maxWidth, keyline + maxHeight + keyline);
  }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = getMeasuredWidth();
    
    // Then determine the cell width.
    int cellWidth = visibleCount > 0 ? width / visibleCount : 0;
    int currY = keyline; // Start with padding.
    
    // Lay out the cells.
    for (int i = 0; i < visibleCount; i++) {
      // Every section starts at the same top padding; CellSection keeps the offset and applies it
      // when drawing.
      sections.get(i).layout(cellWidth * i, currY);
    }
  }

}
