package com.elmevia.android.ui.grid;

import android.content.Context;

import com.elmevia.android.model.FieldInfo;

import java.util.HashMap;

/**
 * Result card for phone widths. Without a background the cards form a flat list.
 */
public class PhoneResultsGrid extends ResultsGrid {

  public PhoneResultsGrid(Context context, String titleFieldId, String imageFieldId,
      String[][] keylines, String[] titles, HashMap<String, FieldInfo> fields, boolean showBackground)
  {
    super(context, titleFieldId, imageFieldId, keylines, titles, fields);
    this.showBackground = showBackground;
  }
}
