package com.elmevia.android.ui.grid;

import android.content.Context;
import android.view.ViewGroup;

import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.ui.visual.TextVisual;
import com.elmevia.android.ui.visual.Visual;

/**
 * Primary section of a result card, beside the image: cells are left-aligned, text is not
 * centered, and a first text cell uses the title style.
 */
public class ComparisonSection extends CellSection {

  public ComparisonSection(ViewGroup parent) {
    super(parent);
    setInteractive(false);
  }

  @Override
  protected Visual createCell(Context context, FieldInfo field) {
    Visual visual = super.createCell(context, field);
    if (cells.isEmpty() && visual.getType() == 6) ((TextVisual) visual).setTextStyle(2);
    return visual;
  }

  @Override
  public void layout(int x, int y) {
    super.layout(x, y);
    int currY = getPaddingTop() + (getHeight() - getContentHeight()) / 2;
    for (Visual cell : cells.values()) {
      cell.setOffset(0, currY);
      currY += cell.getHeight();
    }
  }
}
