package com.elmevia.android.ui.grid;

import android.content.Context;

import com.elmevia.android.model.FieldInfo;

import java.util.HashMap;

/**
 * Result card for widths between one card and a wide row: a card with its background.
 */
public class TabletResultsGrid extends ResultsGrid {

  public TabletResultsGrid(Context context, String category, String listingKey,
      String[][] keylines, String[] titles, HashMap<String, FieldInfo> fields)
  {
    super(context, category, listingKey, keylines, titles, fields);
  }
}
