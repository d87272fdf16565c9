package com.elmevia.android.ui.grid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.SearchResultsFragment;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.model.Listing;
import com.elmevia.android.ui.visual.Visual;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Result card. Section 0 sits beside the product image or after the left padding. Up to numCols
 * secondary sections are placed in a row below it.
 */
public class ResultsGrid extends ViewGroup {
  
  // Dimensions
  protected final int keyline;
  protected final int vizWidth;           // Minimum height of bar/text in secondary cells
  protected final int vizWidthSecondary;  // Height of bar/text in secondary cells
  protected int imageWidth;               // Width of product image in primary
  
  protected final int cellMinWidth;       // Minimum cell width for uniform cells
  protected final int smallPadding;       // Smaller padding for internal elements
  
  // Sections for each column
  protected ArrayList<CellSection> sections;
  
  // Primary divider between primary cell and secondary cells
  protected final int dividerHeight;
  protected View divider;
  
  // Background drawn in dispatchDraw
  protected final Drawable background;
  
  // Paints and strings for "Comparing" indicator
  private final Paint paint;
  private final int accentColor;
  private final int textColor;
  private final int comparingWidth;
  
  // Boolean to enable/disable background drawing
  protected boolean showBackground = true;
  
  // Product image
  protected ImageView imageView;
  
  // Image field key; an image view is added when set
  private String imageFieldId;
  
  // Boolean to enable/disable "Comparing" indicator
  private boolean comparing = false;
  
  public static ResultsGrid create(Context context, String titleFieldId, String imageFieldId,
      String[][] keylines, String[] titles, HashMap<String, FieldInfo> fields)
  {
    ResultsGrid view;
    // Column counts 1, 3 and 4 pick a layout. Any other count falls back to the phone grid with
    // false.
    switch (SearchResultsFragment.getColumnCount(context)) {
      case 1:
        view = new ResultsGrid(context, titleFieldId, imageFieldId, keylines, titles, fields);
        break;
      case 3:
        view = new PhoneResultsGrid(context, titleFieldId, imageFieldId, keylines, titles, fields, true);
        break;
      case 4:
        view = new TabletResultsGrid(context, titleFieldId, imageFieldId, keylines, titles, fields);
        break;
      default:
        view = new PhoneResultsGrid(context, titleFieldId, imageFieldId, keylines, titles, fields, false);
        break;
    }
    return view;
  }

  public ResultsGrid(Context context, String titleFieldId, String imageFieldId,
      String[][] keylines, String[] titles, HashMap<String, FieldInfo> fields)
  {
    super(context);
    this.imageFieldId = imageFieldId;
    keyline = AppUtils.getDimensionInt(context, R.dimen.keyline);
    vizWidth = AppUtils.getDimensionInt(context, R.dimen.srp_viz_width);
    vizWidthSecondary = AppUtils.getDimensionInt(context, R.dimen.srp_viz_width);
    // With no image field the image width is 0, which removes the image's space from measure and
    // layout.
    imageWidth =  (imageFieldId == null ? 0 :
        AppUtils.getDimensionInt(context, R.dimen.srp_img_width));
    cellMinWidth = AppUtils.getDimensionInt(context, R.dimen.srp_cell_min_width); 
    smallPadding = (int) AppUtils.dpToPx(context, 4);
    
    // Initialize cell sections.
    this.sections = new ArrayList<CellSection>();

    
    // Load background
    background = getResources().getDrawable(R.drawable.card_background);
    
    // Initialize paints/strings for "Comparing" indicator
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setTextSize(AppUtils.dpToPx(context, 14));
    accentColor = getResources().getColor(R.color.ftb_pink);
    textColor = getResources().getColor(R.color.white);
    // The box is the text width plus three keylines. The text is drawn one keyline in, which
    // leaves two keylines on its right.
    comparingWidth = (int) (paint.measureText("Comparing") + keyline * 3);
    dividerHeight = (int) AppUtils.dpToPx(context, 1);
    paint.setColor(getContext().getResources().getColor(R.color.white));
    
    // Initialize image/divider
    // If there is an image field, add an image view
    if (this.imageFieldId != null) {
      imageView = new ImageView(context);
      imageView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      addView(imageView);
    } else {
      // Otherwise add a simple gray divider to the grid
      divider = new View(context);
      divider.setBackgroundColor(getResources().getColor(R.color.light_gray));
      addView(divider);
    }
    
    // Create CellSections from keylines/fields
    CellSection section;
    int count = 0;

    for(int i = 0; i < keylines.length; i++) {
      String[] groupKeys = keylines[i];
      boolean isPrimary = false;
      // The first section is special; we treat is like a row at the top
      // and it gets no title.
      if (i == 0) {
        // The first keyline group always gets the untitled primary section. If it has no cells it
        // is dropped, and the next kept section becomes index 0.
        section = new ComparisonSection(this);
        isPrimary = true;
      } else {
        section = new CellSection(this);
      }
      // Add keylines to the section.
      for(int j = 0; j < groupKeys.length; j++) {
        String key = groupKeys[j];
        if(fields.containsKey(key))
          section.addCell(context, fields.get(key));
      }
      
      // Add titles to each section
      if (section.getCells().size() > 0) {
        // Titles are indexed by keyline group, not by kept section, so titles needs an entry for
        // every group index that yields cells.
        if (!isPrimary) section.addTitle(context, titles[i]);
        // Only non-empty sections count, so at most five are kept: one primary and four secondary.
        count++;
        sections.add(section);
      }
      // Cap grid at five sections
      if (count >= 5) break;
    }
  }
  
  public ImageView getImageView() {
    return imageView;
  }
  
  public void setListing(Listing listing) {
    // Set values for cells using fields
    for (int i = 0; i < sections.size(); i++) {
      HashMap<String, Visual> cells = sections.get(i).getCells();
      // Keys missing from the listing keep their previous value.
      for (String key : cells.keySet()) {
        if (listing.values.containsKey(key)) {
          Visual cell = cells.get(key);
          cell.setValue(listing.values.get(key));
        }
      }
    }
    
    // New values can change cell heights, so the grid is measured again.
    requestLayout();
  }
  
  @Override
  protected void dispatchDraw(Canvas canvas) {
    // If background is enabled, draw it.
    if (showBackground) background.draw(canvas);
    // Draw order: background, then child views (image or divider), then sections, then the
    // indicator on top.
    super.dispatchDraw(canvas);
    
    // Draw the primary CellSection and the secondary ones that measure and layout placed
    for(int i = 0; i < 1 + secondaryColumnCount(getWidth()); i++) {
      sections.get(i).draw(canvas);
    }
    
    // Draw the "Comparing" indicator in the corner
    if (comparing) drawComparingLabel(canvas);
  }
  
  private void drawComparingLabel(Canvas canvas) {
    // The box runs from one keyline down to three keylines plus the text height. The baseline at
    // 2*keyline - ascent puts the text top at 2*keyline, leaving one keyline above and below the
    // text.
    paint.setColor(accentColor);
    // Accent-colored rectangle
    canvas.drawRect(getWidth() - comparingWidth, keyline, getWidth(), 
        keyline * 3 + paint.descent() - paint.ascent(), paint);
    // Comparing text
    paint.setColor(textColor);
    canvas.drawText("Comparing", 
        getWidth() - comparingWidth + keyline, keyline * 2 - paint.ascent(), paint);
  }
  
  public void setComparing(boolean comparing) {
    this.comparing = comparing;
  }
  
  @Override
  protected void onMeasure(int wSpecs, int hSpecs) {
    int width = MeasureSpec.getSize(wSpecs);
    int currH = 0;
    int currW = 0;
    
    // Begin by adding the keyline padding at the top.
    currH += keyline;
    
    // If image/label, measure image view
    if (imageView != null) imageView.measure(imageWidth, imageWidth);
    
    // Measure first section
    currW = imageWidth > 0 ? imageWidth + keyline * 2 : keyline;
    // Example: width 400, keyline 16, no image gives the primary section 400 - 16 - 32 = 368.
    sections.get(0).measure(width - currW - keyline * 2, 0);
    
    int primaryHeight = sections.get(0).getHeight();
    if (imageView == null) {
      // Without an image, the primary section is at least 32dp tall, and its content is centered
      // in that height through minHeight.
      primaryHeight = (int) Math.max(primaryHeight, 
          AppUtils.dpToPx(getContext(), 32));
      sections.get(0).setMinHeight(primaryHeight);
    }
    // Use either product image size or primary cell minimum
    currH += Math.max(imageWidth, primaryHeight);
    
    // Divider below the primary section
    if (divider != null && sections.size() > 1) {
      currH += keyline; // Add a bit of padding above divider
      divider.measure(width, dividerHeight);
    }
    
    // If sections.size() > 1, secondary cells exist, so add padding
    // Height of secondary sections starts at vizWidth image/bar height
    int h = sections.size() > 1 ? keyline + currH : 
      currH;
    int hSecondary = sections.size() > 1 ? vizWidth : 0;
    // Example: width 400, keyline 16, cellMinWidth 120 gives 368 / 120 = 3 columns. With five
    // sections, min(4, 3) = 3, and each column is 368 / 3 = 122.
    int numCols = secondaryColumnCount(width);
    // Avoid a zero divide
    int cellWidth = numCols > 0 ? 
        (width - keyline * 2) / numCols : 0;
    
    // Apply equal title padding to keep cell sections aligned.
    int paddingTop = 0;
    // First pass finds the tallest title. The second pass pads every column to it, so cells start
    // on one line across columns.
    for(int i = 1; i < 1 + numCols; i++) {
      sections.get(i).measure(cellWidth, 0);
      paddingTop = Math.max(paddingTop, sections.get(i).getPaddingTop());
      hSecondary = Math.max(hSecondary, sections.get(i).getCellsHeight());
    }
    // minHeight of vizWidth plus the title padding keeps short columns centered in at least the
    // viz height.
    for(int i = 1; i < 1 + numCols; i++) {
      sections.get(i).setPaddingTop(paddingTop);
      sections.get(i).setMinHeight(vizWidth + paddingTop);
    }
    h += paddingTop;
    h += hSecondary;
    h += keyline; // Add padding at bottom
    
    // Bounds are set here because dispatchDraw draws the background without sizing it.
    background.setBounds(0, 0, width, h);
    setMeasuredDimension(width, h);
  }
  
  // Secondary columns that fit in the width less two keylines, at most one per secondary section.
  private int secondaryColumnCount(int width) {
    return Math.min(sections.size() - 1, (width - keyline * 2)/cellMinWidth);
  }

  @Override
  protected void 
  onLayout(boolean changed, int left, int top, int right, int bottom) {
    int width = right - left;
    
    // Add keyline padding at top.
    int currH = 0;
    currH += keyline;
    
    // Layout image view
    int currW = 0;
    currW += keyline;
    if (imageView != null) {
      imageView.layout(currW, currH, currW + imageWidth, currH + imageWidth);
      currW += imageWidth + keyline * 2;
    } else {
      currW += keyline;
    }
    sections.get(0).layout(currW, currH);
    
    int primaryBottom = currH + sections.get(0).getHeight();
    // Matches measure: the row is as tall as the taller of the image and the primary section.
    currH = Math.max(currH + imageWidth, primaryBottom);
    
    // Divider below the primary section
    if (divider != null && sections.size() > 1) {
      currH += keyline; // Add a bit of padding above divider
      divider.layout(0, currH, width, currH + dividerHeight);
    }

    // Track height under primary section for laying out variable height cells.
    currH += keyline;
    
    // If sections.size() > 1, secondary cells exist, so add padding
    // This is also when you lay out secondary cells
    int numCols = secondaryColumnCount(width);
    // Avoid zero divide
    int cellWidth = numCols > 0 ? 
        (width - keyline * 2) / numCols : 0;

    for(int i = 1; i < 1 + numCols; i++) {
      // Column i starts at keyline + cellWidth * (i - 1), the same cellWidth that measure
      // computed.
      int cellLeft = keyline + (cellWidth * (i - 1));
      sections.get(i).layout(cellLeft, currH);
    }
  }
}
