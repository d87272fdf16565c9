/*
 * Shows a table of listings made of an optional title header, an optional column label row, one
 * WidgetGrid row per parsed listing and, for fixed-height tables with at least five listings, a
 * "show more" button. Listing rows are tagged with their Listing. The measure, layout and draw
 * passes count those tags to stop after maxCount listings, which is at most five while collapsed.
 * Children past the limit get zero size in onLayout. collapsed and showMoreButton are
 * package-visible, and ShowMoreClickListener receives this view.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.model.Listing;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.ui.grid.LabelRow;
import com.elmevia.android.ui.grid.WidgetGrid;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View that displays a table of listings.
 */
public class ListingTableView extends BaseComponent {
    // Fields for every column.
    private String[] templateFields;
    // Fields for every listing.
    private final HashMap<String, FieldInfo> fieldsByKey;
    // List of listings.
    private final Listing[] listings;

    // There can be a static number of listings plus an extra view to display "show more listings".
    private boolean showMoreEnabled;
    // Whether the collapsed setting is used.
    // When collapsed == true, there are no more than 5 listings shown but the "show more" button is present.
    boolean collapsed;
    /**
     * The button exists only when showMoreEnabled is set, and it is measured and placed apart from
     * the rows above it.
     */
    TextView showMoreButton;

    public ListingTableView(Context context, JSONObject jsonObject) throws JSONException {
        super(context);

        // A JSON null title and an empty title both skip the header.
        String title = jsonObject.isNull("title") ? null : jsonObject.optString("title", null);
        if (title != null && title.length() > 0) {
            TextView label = (TextView) LayoutInflater.from(context).inflate(R.layout.component_header_header, this, false);
            label.setText(title);
            addView(label);
        }

        // The same field map is handed to the label row and to every listing row for column field
        // lookups.
        fieldsByKey = SearchState.parseFieldMap(jsonObject.optJSONArray("fields"));

        String titleFieldId = null;
        String imageFieldId = null;
        boolean hideTableHeader = false;
        boolean noLinks = false;
        boolean fixedHeight = false;
        JSONObject options = jsonObject.optJSONObject("options");
        if (options != null) {
            // The null fallbacks leave the title and image field ids null when the options omit
            // them.
            titleFieldId = options.optString("title_field", null);
            imageFieldId = options.optString("image_field", null);
            noLinks = options.optBoolean("no_links", false);
            hideTableHeader = options.optBoolean("hide_table_header", false);
            fixedHeight = options.optBoolean("fixed_height", false);
        }

        // The template lists column field keys in display order and is shared by the label row and
        // every listing row.
        JSONArray fields = jsonObject.optJSONArray("template");
        templateFields = new String[fields.length()];
        for (int i = 0; i < fields.length(); i++) {
            templateFields[i] = fields.optString(i);
        }

        listings = SearchState.parseListings(jsonObject.optJSONArray("data"), titleFieldId, imageFieldId);

        // Add the label for columns.
        if (!hideTableHeader) {
            LabelRow row = new LabelRow(this.getContext(), templateFields,
                    fieldsByKey, titleFieldId, imageFieldId);
            addView(row);
        }

        for (int i = 0; i < listings.length; ++i) {
            WidgetGrid row = new WidgetGrid(this.getContext(), templateFields,
                    fieldsByKey, titleFieldId, imageFieldId);
            row.setListing(listings[i]);
            addView(row);

            // Every listing row carries a Listing tag, which the measure, layout and draw passes
            // count toward the listing limit. Only linked rows open a detail.
            row.setTag(listings[i]);
            if (!noLinks && listings[i].link.length()!=0) {
                row.setOnClickListener(new ListingClickListener(this));
            }
        }

        // Without fixed_height, or with fewer than five listings, collapsed stays false and every
        // listing is shown.
        if (fixedHeight && listings.length >= 5) {
            // The button is inflated with no parent, so it is added with default layout params.
            showMoreButton = (TextView) LayoutInflater.from(context).inflate(R.layout.view_show_more, null, false);
            showMoreButton.setGravity(Gravity.CENTER);
            showMoreButton.setOnClickListener(new ShowMoreClickListener(this));
            addView(showMoreButton);

            showMoreEnabled = true;
            collapsed = true;
        } else {
            showMoreEnabled = false;
            collapsed = false;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int listingCount = 0;
        // Each step shifts the canvas down by one child's height, and the shifts accumulate, so
        // each line falls at the bottom of the child just passed. Example: with a title, a label
        // row and 3 listings shown, dividers follow the title, the label row and the first two
        // listings, but not the last listing.
        int maxCount = collapsed ? Math.min(5, listings.length) : listings.length;
        for (int i = 0; i < getChildCount() - 1 && listingCount < maxCount - 1; ++i) {
            listingCount += getChildAt(i).getTag() instanceof Listing ? 1 : 0;
            canvas.translate(0, getChildAt(i).getMeasuredHeight());
            canvas.drawLine(0, strokeWidth, getWidth(), strokeWidth, dividerPaint);
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxCount = collapsed ? Math.min(5, listings.length) : listings.length;

        int listingCount = 0;
        int height = 0;
        // Children before the first listing, such as the title and label row, don't count toward
        // the limit. The loop stops right after the maxCount-th listing, so later rows aren't
        // measured.
        for (int i = 0; i < getChildCount() && listingCount < maxCount; ++i) {
            listingCount += getChildAt(i).getTag() instanceof Listing ? 1 : 0;
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += getChildAt(i).getMeasuredHeight();
        }
        if (showMoreEnabled) {
            showMoreButton.measure(
                    MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A keyline is reserved above and below the button; onLayout adds only the one above,
            // leaving the other as bottom space.
            height += keyline * 2 + showMoreButton.getMeasuredHeight();
        }
        setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        int maxCount = collapsed ? Math.min(5, listings.length) : listings.length;
        int listingCount = 0;
        int curTop = 0;

        for(int i = 0; i < getChildCount(); ++i) {
            // Once the limit is reached, the remaining children, including the show-more button,
            // collapse to zero size. The button is then placed again below the rows.
            if (listingCount < maxCount) {
                listingCount += getChildAt(i).getTag() instanceof Listing ? 1 : 0;
                final int height = getChildAt(i).getMeasuredHeight();
                final int width = getChildAt(i).getMeasuredWidth();
                getChildAt(i).layout(0, curTop, width, curTop + height);
                curTop += height;
            } else {
                getChildAt(i).layout(0, 0, 0, 0);
            }
        }

        if (showMoreEnabled) {
            curTop += keyline;
            showMoreButton.layout(0, curTop, showMoreButton.getMeasuredWidth(), curTop + showMoreButton.getMeasuredHeight());
        }
    }
}
