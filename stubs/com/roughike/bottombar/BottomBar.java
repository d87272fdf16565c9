/*
 * Stand-in for com.roughike.bottombar.BottomBar (roughike BottomBar 1.x), not the real library:
 * a small working bar with only the members this app calls. It wraps the content view, shows one
 * clickable tab per menu item and reports selections by menu item id.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

public class BottomBar extends LinearLayout implements View.OnClickListener {
    private static final String STATE_CURRENT_SELECTED_TAB = "STATE_CURRENT_SELECTED_TAB";

    private final LinearLayout tabContainer;
    private final ArrayList<TextView> tabs = new ArrayList<>();
    private final ArrayList<Integer> itemIds = new ArrayList<>();
    private OnMenuTabClickListener menuListener;
    private int currentTabPosition;
    private boolean restored;

    public BottomBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(HORIZONTAL);
        tabContainer.setBackgroundColor(Color.rgb(38, 50, 56));
    }

    /** Wraps child 0 of the view's parent (or the view itself) and puts the tabs below it. */
    public static BottomBar attach(View view, Bundle savedInstanceState) {
        BottomBar bottomBar = new BottomBar(view.getContext());
        bottomBar.restoreState(savedInstanceState);
        ViewGroup contentView = (ViewGroup) view.getParent();
        View userContent = view;
        if (contentView != null) {
            userContent = contentView.getChildAt(0);
            ViewGroup.LayoutParams params = userContent.getLayoutParams();
            contentView.removeView(userContent);
            contentView.addView(bottomBar, 0, params);
        }
        bottomBar.addView(userContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        bottomBar.addView(bottomBar.tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return bottomBar;
    }

    public void noTabletGoodness() {
        // the stand-in has no tablet layout
    }

    public void noNavBarGoodness() {
        // the stand-in never draws under the navigation bar
    }

    public void useFixedMode() {
        // the stand-in always uses fixed, equal-width tabs
    }

    public void setDefaultTabPosition(int position) {
        if (!restored) {
            currentTabPosition = position;
            updateTabs();
        }
    }

    public void setItems(int menuRes) {
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new android.view.MenuInflater(getContext()).inflate(menuRes, menu);
        tabContainer.removeAllViews();
        tabs.clear();
        itemIds.clear();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView tab = new TextView(getContext());
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setMinHeight((int) (56 * density));
            tab.setPadding(0, (int) (6 * density), 0, (int) (6 * density));
            tab.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            tab.setTag(i);
            tab.setId(item.getItemId());
            tab.setOnClickListener(this);
            tabContainer.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            tabs.add(tab);
            itemIds.add(item.getItemId());
        }
        updateTabs();
    }

    public void setOnMenuTabClickListener(OnMenuTabClickListener listener) {
        menuListener = listener;
        if (menuListener != null && !itemIds.isEmpty()) {
            menuListener.onMenuTabSelected(itemIds.get(currentTabPosition));
        }
    }

    public int getCurrentTabPosition() {
        return currentTabPosition;
    }

    /**
     * The animate flag is ignored here, while the real bar animates the change when it is true.
     */
    public void selectTabAtPosition(int position, boolean animate) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        boolean reselected = position == currentTabPosition;
        currentTabPosition = position;
        updateTabs();
        if (menuListener != null) {
            if (reselected) {
                menuListener.onMenuTabReSelected(itemIds.get(position));
            } else {
                menuListener.onMenuTabSelected(itemIds.get(position));
            }
        }
    }

    @Override
    public void onClick(View v) {
        selectTabAtPosition((Integer) v.getTag(), true);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTED_TAB, currentTabPosition);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_SELECTED_TAB)) {
            currentTabPosition = savedInstanceState.getInt(STATE_CURRENT_SELECTED_TAB);
            restored = true;
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            TextView tab = tabs.get(i);
            boolean selected = i == currentTabPosition;
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.WHITE : Color.rgb(176, 190, 197));
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setBackgroundColor(selected ? Color.rgb(69, 90, 100) : Color.TRANSPARENT);
        }
    }
}
