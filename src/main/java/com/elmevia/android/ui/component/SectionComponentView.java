/*
 * Holds the cards of one DetailSection and builds their views lazily. The constructor only stores
 * the card JSON and the title, so init must be called before any card appears. init wraps each
 * created component in an inflated card container. The measure and layout passes then stack the
 * cards vertically with keyline gaps.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.DetailSection;

import org.json.JSONArray;
import org.json.JSONException;

public class SectionComponentView extends BaseComponent {
    private final JSONArray cards;
    private String title = "";

    private boolean inflated;

    public SectionComponentView(Context context, DetailSection s) {
        super(context);

        // The card array is kept as given and read only when init runs.
        cards = s.cards;
        title = s.title;

        inflated = false;
    }

    public void init() {
        // The inflated flag makes init do its work only on the first call.
        if (!inflated) {
            try {
                if (cards != null) {
                    for (int i = 0; i < cards.length(); ++i) {
                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        // createComponent may return null for a card it can't build, and such
                        // cards are skipped.
                        BaseComponent component = createComponent(getContext(), cards.getJSONObject(i));
                        if (component != null) {
                            ViewGroup cardView = (ViewGroup) inflater.inflate(R.layout.component_card_view, this, false);
                            cardView.addView(component);
                            addView(cardView);
                        }
                    }
                }
            } catch (JSONException e) {
                // Stop adding cards.
            }
            // The flag is also set after a JSONException, so a section that fails part way keeps
            // the cards added before the failure and never retries.
            inflated = true;
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        int height = 0;
        for(int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Each card adds its height plus a keyline below it, and every card after the first
            // adds a keyline above it. Example: two cards of 100 with keyline 16 sum to 248, and
            // setMeasuredDimension adds one more keyline for 264.
            height += getChildAt(i).getMeasuredHeight() + (i == 0 ? 0 : keyline) + keyline;
        }
        setMeasuredDimension(parentWidth, keyline + height);
    }

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        int curTop = 0;
        for(int i = 0; i < getChildCount(); ++i) {
            // This leaves two keylines between cards and none above the first.
            curTop += (i == 0 ? 0 : keyline);
            final int childHeight = getChildAt(i).getMeasuredHeight();
            final int childWidth = getChildAt(i).getMeasuredWidth();
            getChildAt(i).layout(0, curTop, childWidth, curTop + childHeight);
            curTop += childHeight + keyline;
        }
    }

    public String getTitle() {
        return title;
    }
}
