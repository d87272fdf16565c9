package com.elmevia.android.ui.component;

import android.view.View;
import android.widget.TextView;

/**
 * Selects the tapped tab: recolors the labels and shows the child of that tab.
 */
class TabClickListener implements View.OnClickListener {

    private final TabbedComponentView.TabStrip strip;
    private final TextView label;

    TabClickListener(TabbedComponentView.TabStrip strip, TextView label) {
        this.strip = strip;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        // The strip sits in the tab scroller, which is the tabbed view's first child.
        TabbedComponentView owner = (TabbedComponentView) strip.getParent().getParent();
        strip.setTabSelected(owner.selectedTab, false);
        owner.selectedTab = strip.indexOfChild(label);
        strip.setTabSelected(owner.selectedTab, true);
        strip.invalidate();
        owner.requestLayout();
    }
}
