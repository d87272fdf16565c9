/*
 * A collapsible section made of a header TextView with an arrow drawable, above a
 * SectionComponentView built from a DetailSection. It starts collapsed with the content GONE.
 * Tapping the header toggles it with an animated arrow and logs an analytics event, while setOpen
 * switches with no animation. The content's init() runs each time the section opens.
 */
package com.elmevia.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.model.DetailSection;
import com.elmevia.android.ui.component.SectionComponentView;
import com.elmevia.android.ui.widget.ExpandArrowDrawable;

public class DetailSectionView extends LinearLayout implements View.OnClickListener {

    private final SectionComponentView contentView;
    private final TextView headerView;
    private final ExpandArrowDrawable arrowDrawable;

    /**
     * Mirrors the content's visibility; it starts false to match the GONE set in the constructor.
     */
    private boolean expanded = false;

    public DetailSectionView(Context context, DetailSection section) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        contentView = new SectionComponentView(context, section);
        headerView = (TextView)LayoutInflater.from(context).inflate(R.layout.component_section_header, this, false);
        headerView.setText(section.title);

        arrowDrawable = new ExpandArrowDrawable(new Drawable[]{ContextCompat.getDrawable(context, R.drawable.ic_expandable_arrow)}, true);
        headerView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);

        contentView.setVisibility(View.GONE);
        addView(headerView);
        addView(contentView);

        headerView.setOnClickListener(this);
    }

    /**
     * Disabling opens the section first and then removes the arrow, so a section whose toggle is
     * off always shows its content. Re-enabling restores the arrow but leaves the section open.
     */
    public void setToggleEnabled(boolean enabled) {
        headerView.setEnabled(enabled);
        if(enabled) {
            headerView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        } else {
            setOpen(true);
            // Passing all nulls clears the four compound drawables, including the arrow.
            headerView.setCompoundDrawables(null, null, null, null);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setOpen(boolean open) {
        setExpanded(open, false);
    }

    public void setExpanded(boolean open, boolean animate) {
        // Nothing changes when the state already matches, so the arrow, visibility and init() are
        // touched only on a real transition.
        if(expanded != open) {
            expanded = open;
            if(animate) {
                arrowDrawable.animateToggle(this);
            } else {
                arrowDrawable.setExpanded(expanded);
            }
            contentView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            if(expanded) {
                // init() runs on every opening, not only the first one.
                contentView.init();
            }
            requestLayout();
        }
    }

    @Override
    public void onClick(View view) {
        setExpanded(!expanded, true);

        // setExpanded has already flipped expanded, so the label reports the new state.
        Analytics.trackEvent("Detail", "Section Interaction",
                expanded ? "Opened Section" : "Closed Section");
    }

}
