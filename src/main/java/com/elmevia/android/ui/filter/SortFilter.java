/*
 * Sort control that pairs a spinner of sort options with a direction toggle, both loaded from and
 * compared against the SearchState singleton. refreshOptions fills the options and calls
 * reloadFromPrefs, which restores the stored index and direction. User changes then reach the
 * FilterListener and an analytics event through notifyChanged. initialSelectionDone swallows the
 * spinner callback caused by a programmatic selection, so loading is not reported as a sort.
 */
package com.elmevia.android.ui.filter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.elmevia.android.adapter.SortAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.model.SortOption;
import com.elmevia.android.ui.widget.ExpandArrowDrawable;
import com.elmevia.android.util.Analytics;

import java.util.ArrayList;

public class SortFilter extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private BaseFilter.FilterListener listener;

    private Spinner spinner;
    private SortAdapter adapter;
    private ImageView directionButton;
    private ExpandArrowDrawable directionDrawable;

    /**
     * Direction defaults to descending until reloadFromPrefs reads the stored value.
     */
    private boolean ascending = false;
    private int selectedIndex;

    // flag to only record interaction on user actions and not initialization
    private boolean initialSelectionDone;

    public SortFilter(Context context) {
        super(context);
        initViews();
    }

    public SortFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public SortFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        View v = inflate(getContext(), R.layout.view_filter_sort, this);

        spinner = (Spinner)v.findViewById(R.id.sort_spinner);
        adapter = new SortAdapter(getContext(), android.R.layout.simple_spinner_item, new ArrayList<SortOption>());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        directionButton = (ImageView)v.findViewById(R.id.sort_dir);
        directionButton.setOnClickListener(this);
        directionDrawable = new ExpandArrowDrawable(new Drawable[] {getResources().getDrawable(R.drawable.ic_sort_dir)});
        directionButton.setImageDrawable(directionDrawable);
    }

    /**
     * True when the on-screen index and direction both equal the stored ones.
     */
    public boolean matchesPreferences() {
        SearchState state = SearchState.getInstance();
        return selectedIndex == state.getSortIndex() && ascending == state.isSortAscending();
    }

    public void reloadFromPrefs() {
        SearchState state = SearchState.getInstance();
        selectedIndex = state.getSortIndex();
        ascending = state.isSortAscending();
        // Setting the position that is already selected fires no onItemSelected, so the flag is
        // cleared only when a callback is expected; otherwise the next real user pick would be
        // swallowed.
        if (spinner.getSelectedItemPosition() != selectedIndex) {
            initialSelectionDone = false;
        }
        spinner.setSelection(selectedIndex, true);
        adapter.setAscending(state.isSortAscending());
    }

    public void refreshOptions() {
        // Options are replaced wholesale before the stored index is reapplied, so that index
        // refers to the new list.
        adapter.clear();
        SearchState state = SearchState.getInstance();
        adapter.addAll(state.getSortOptions());
        reloadFromPrefs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sort_dir:
                // Each tap flips the direction, animates the arrow and notifies, all together.
                ascending = !ascending;
                adapter.setAscending(ascending);
                directionDrawable.animateToggle(this);
                notifyChanged();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        selectedIndex = i;

        // Options with an empty key have no direction, so the toggle is hidden for them.
        boolean isKeySort = getSelected() != null && getSelected().key.length() > 0;
        directionButton.setVisibility(isKeySort ? View.VISIBLE : View.GONE);

        // The first callback after the flag is cleared is treated as initialization and not
        // reported.
        if (initialSelectionDone) {
            notifyChanged();
        } else {
            initialSelectionDone = true;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public SortOption getSelected() {
        // Null when the index is past the end, e.g. before refreshOptions has filled the adapter.
        return adapter.getCount() > selectedIndex ? adapter.getItem(selectedIndex) : null;
    }

    public boolean getSortDir() {
        return this.ascending;
    }

    public void notifyChanged() {
        if (listener != null) {
            listener.onFilterChanged();
        }
        // Tracked on every change, even when no listener is set.
        Analytics.trackEvent("Srp", "Sorted");
    }

    public void setFilterChangedListener(BaseFilter.FilterListener listener) {
        this.listener = listener;
    }

}
