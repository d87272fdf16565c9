package com.elmevia.android.ui.grid;

import android.content.Context;

import com.elmevia.android.model.FieldInfo;

import java.util.HashMap;

/**
 * Result card for widths between one card and a wide row: a card with its background.
 */
public class TabletResultsGrid extends ResultsGrid {

  public TabletResultsGrid(Context context, String titleFieldId, String imageFieldId,
      String[][] keylines, String[] titles, HashMap<String, FieldInfo> fields)
  {
    super(context, titleFieldId, imageFieldId, keylines, titles, fields);
  }
}
