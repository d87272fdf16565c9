/*
 * Shows a sort selector followed by a scrollable list of filter views taken from setFilters, and
 * turns the active filters and sort choice into a URL query string for a FilterQueryListener.
 * setFilters stores the array and rebuilds the views if the fragment view exists, and
 * onViewCreated also rebuilds if filters are already loaded, so either order of calls ends with
 * the views built. Each filter reports edits back through onFilterChanged, which recomputes the
 * query, the active count and the reset button colour, while updatingFilters suppresses this
 * during a rebuild. On phones a snackbar shows the active count, and its height is added to or
 * removed from the list's bottom padding as it shows or hides.
 */
package com.elmevia.android.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.ui.filter.BaseFilter;
import com.elmevia.android.ui.filter.SortFilter;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.ChangeTracker;
import com.elmevia.android.util.Interpolators;

public class FilterFragment extends Fragment implements BaseFilter.FilterListener, BaseFilter.FilterChangedListener {

    /**
     * Outlives onDestroyView: onCreateView detaches it from its old parent and adds it to the new
     * layout instead of creating another.
     */
    private LinearLayout filtersContainer;
    /**
     * True only inside rebuildFilterViews, so listener callbacks fired while views are built do
     * not compute or publish a query.
     */
    boolean updatingFilters = false;

    ViewGroup root;
    boolean noFilters = true;
    SortFilter sortView;
    private TextView resetButton;
    private boolean isTablet;
    private boolean filtersLoaded = false;
    /**
     * Pixel height of the snackbar, used as the amount of bottom padding added to or removed from
     * the filter list.
     */
    private int snackbarHeight;
    /**
     * Tracks whether the snackbar padding is applied; it outlives the view, so onCreateView can
     * restore the snackbar's visibility from it.
     */
    private boolean snackbarVisible = false;

    private static final Interpolator interpolator = Interpolators.createInterpolator();
    View snackbar;
    private TextView snackbarText;
    /**
     * Number of query clauses plus one for a sort override, as last computed by onFilterChanged;
     * shown in the snackbar text.
     */
    private int activeFilterCount;
    /**
     * Starts empty so every loop over it does nothing before setFilters runs.
     */
    BaseFilter[] filters = new BaseFilter[0];
    private ScrollView scrollView;
    private boolean filtersVisible = false;

    TopicFragment.TopicCallback topicCallback;

    private FilterQueryListener queryListener;

    private View.OnClickListener resetClickListener = new ResetClickListener(this);

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location request.
     */
    private static int permissionRequestCode = 1;
    /**
     * Held while the permission dialog is open and replayed once fine location is granted.
     */
    private ChangeTracker.LocationCallback pendingLocationCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        snackbarHeight = AppUtils.getDimensionInt(getContext(), R.dimen.snackbar_height);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = (ViewGroup) inflater.inflate(R.layout.fragment_filter, container, false);

        scrollView = (ScrollView) root.findViewById(R.id.filter_scrollview);

        // A view can have only one parent, so on recreation the retained container and sort view
        // are removed from the old layout before being added again; adding them while still
        // attached would throw IllegalStateException.
        if(filtersContainer == null) {
            filtersContainer = new LinearLayout(getContext());
            filtersContainer.setOrientation(LinearLayout.VERTICAL);
        } else {
            ((ViewGroup)filtersContainer.getParent()).removeView(filtersContainer);
        }
        if(sortView == null) {
            sortView = new SortFilter(getContext());
        } else {
            ((ViewGroup)sortView.getParent()).removeView(sortView);
        }

        // The sort selector is added first, so it sits above the filters.
        ViewGroup filterContainer = (ViewGroup) root.findViewById(R.id.filter_container);
        filterContainer.addView(sortView);
        filterContainer.addView(filtersContainer);

        isTablet = AppUtils.isTabletLayout(getContext());

        // On phones drawing under the status bar, its height is added to the top padding so
        // content starts below it; the layout is freshly inflated, so this does not build up.
        if(!isTablet && AppUtils.drawsUnderStatusBar) {
            filterContainer.setPadding(filterContainer.getPaddingLeft(), filterContainer.getPaddingTop() + AppUtils.getStatusBarHeight(getContext()), filterContainer.getPaddingRight(), filterContainer.getPaddingBottom());
        }

        resetButton = (TextView) root.findViewById(R.id.filter_reset);
        resetButton.setOnClickListener(resetClickListener);

        snackbar = root.findViewById(R.id.filter_snackbar);
        // Restores the snackbar state from before recreation; tablets always keep it hidden.
        snackbar.setVisibility(isTablet || !snackbarVisible ? View.GONE : View.VISIBLE);
        snackbarText = (TextView) root.findViewById(R.id.filter_snackbar_text);

        root.findViewById(R.id.filter_done).setOnClickListener(new DoneClickListener(this));

        if(isTablet) {
            filtersVisible = false;
        }

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Builds the filter views only if setFilters has already run; otherwise setFilters does it
        // later.
        rebuildFilterViews();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Publishes the current query again on each start, so the listener gets the state of the
        // loaded filters.
        if(isFiltersLoaded()) {
            onFilterChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the filter views from the retained container; rebuildFilterViews creates new ones
        // for the next view.
        filtersContainer.removeAllViews();
    }

    public void setFilters(BaseFilter[] filters) {
        this.filters = filters;
        // Must be set before rebuilding, because rebuildFilterViews returns early while nothing is
        // loaded.
        filtersLoaded = true;
        rebuildFilterViews();
    }

    public void setFiltersVisible(boolean visible) {
        filtersVisible = visible;
    }

    /**
     * Resets to an empty, unloaded array; views already in the container stay until the next
     * rebuild or onDestroyView.
     */
    public void clearFilters() {
        filters = new BaseFilter[0];
        filtersLoaded = false;
    }

    public void setTopicCallback(TopicFragment.TopicCallback topicCallback) {
        this.topicCallback = topicCallback;
    }

    private void rebuildFilterViews() {
        if(!isFiltersLoaded()) {
            return;
        }

        if(getView() == null) {
            return;
        }

        // Cleared first so repeated rebuilds do not stack duplicate views.
        filtersContainer.removeAllViews();

        updatingFilters = true;

        scrollView.fullScroll(ScrollView.FOCUS_UP);

        int textColor = ContextCompat.getColor(getContext(), R.color.text_gray_dark);
        int paddingSm = (int) AppUtils.dpToPx(getContext(), 8);

        // A heading, titled by the first filter of the new section, is inserted whenever the
        // section number changes. Because lastSection starts at 0, sections 0, 1, 1, 2 give
        // headings before the second and fourth filters only.
        int lastSection = 0;
        for (int i = 0; i < filters.length; i++) {
            if(lastSection != filters[i].getSection()) {
                TextView sectionHeading = new TextView(getContext());
                sectionHeading.setText(filters[i].getTitle());
                sectionHeading.setTextColor(textColor);
                sectionHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                sectionHeading.setTypeface(null, Typeface.BOLD);
                sectionHeading.setPadding(0, paddingSm * 2, 0, paddingSm);
                filtersContainer.addView(sectionHeading);

                lastSection = filters[i].getSection();
            }

            filters[i].setFilterListener(this);
            filters[i].setFilterChangedListener(this);
            View filterView = filters[i].createView(getContext());
            // Keeps these views out of the parent's automatic save and restore; createView
            // supplies new views on every rebuild.
            filterView.setSaveFromParentEnabled(false);
            filtersContainer.addView(filterView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The sort options are refreshed while updatingFilters is still true, so the refresh
        // publishes no query.
        sortView.setFilterChangedListener(this);
        sortView.refreshOptions();

        updatingFilters = false;
    }

    /**
     * Displays or hides the snackbar on phone.
     * @param show whether to show or hide the snackbar.
     */
    public void updateSnackbar(boolean show) {
        // Does nothing on tablets or while the filter panel is hidden.
        if(isTablet || !filtersVisible) {
            return;
        }

        // The text is refreshed even when the snackbar is already showing, e.g. a count going from
        // 2 to 3.
        if(show) {
            if(activeFilterCount == 0) {
                snackbarText.setText("Filters cleared");
            } else {
                snackbarText.setText(activeFilterCount + " filter" + (activeFilterCount == 1 ? "" : "s") + " set");
            }
        }

        // Returns when the snackbar is already in the requested state, so padding changes once per
        // transition.
        if(snackbar.getVisibility() == View.VISIBLE && show || snackbar.getVisibility() == View.GONE && !show) {
            return;
        }

        snackbarVisible = show;

        // With a snackbar height of 48 px, bottom padding goes 0 to 48 on show and back to 0 on
        // hide, so the last filter is not covered.
        filtersContainer.setPadding(filtersContainer.getPaddingLeft(), filtersContainer.getPaddingTop(), filtersContainer.getPaddingRight(), filtersContainer.getPaddingBottom() + (show ? 1 : -1) * snackbarHeight);

        // Slides vertically by the snackbar's own height: from one full height below its place up
        // to rest when showing, and the reverse when hiding.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, show ? 1 : 0, Animation.RELATIVE_TO_SELF, show ? 0 : 1);
        animation.setInterpolator(interpolator);
        animation.setDuration(500);

        // Kept visible for the hide animation too; SnackbarAnimationListener gets that animation's
        // events.
        snackbar.setVisibility(View.VISIBLE);
        if(!show) {
            animation.setAnimationListener(new SnackbarAnimationListener(this));
        }
        // Cancels any slide still running, so a quick show then hide starts from a clean state.
        snackbar.clearAnimation();
        snackbar.startAnimation(animation);
    }

    @Override
    public void onFilterChanged() {
        // Skipped while rebuildFilterViews is attaching listeners.
        if (!updatingFilters) {
            StringBuilder queryBuilder = new StringBuilder();
            // Numbers every clause across all active filters, so parameter indexes are
            // consecutive.
            int index = 0;

            for (int i = 0; i < filters.length; i++) {
                if(filters[i].isActive()) {
                    BaseFilter.FilterClause[] clauses = filters[i].getClauses();
                    for (int j = 0; j < clauses.length; j++) {
                        BaseFilter.FilterClause clause = clauses[j];
                        // Field and operator are appended as they are; only values are
                        // URL-encoded.
                        queryBuilder.append("&filters[" + index + "][0]=" + clause.field + "&filters[" + index + "][1]=" + clause.operator);

                        // For example, at index 0 a clause with values a and b gives
                        // filters[0][2][]=a&filters[0][2][]=b, while a single value gives
                        // filters[0][2]=a.
                        if (clause.values.length == 1) {
                            queryBuilder.append("&filters[" + index + "][2]=" + AppUtils.urlEncode(clause.values[0]));
                        } else {
                            for (int k = 0; k < clause.values.length; k++) {
                                queryBuilder.append("&filters[" + index + "][2][]=" + AppUtils.urlEncode(clause.values[k]));
                            }
                        }

                        index++;
                    }
                }
            }
            // A sort is added only when the selection differs from the saved preferences, and it
            // counts as one toward the active total.
            if(!sortView.matchesPreferences() && sortView.getSelected() != null) {
                queryBuilder.append("&sort_by=" + sortView.getSelected().key + "&sort_dir=" + (sortView.getSortDir() ? "ASC" : "DESC"));
                index++;
            }

            // Nothing active gives an empty query; otherwise the query starts with "&".
            noFilters = index == 0;

            resetButton.setTextColor(ContextCompat.getColor(getContext(), noFilters ? R.color.ftb_gray : R.color.ftb_pink));

            activeFilterCount = index;

            // The query is published only when a listener has been set.
            if (queryListener != null) {
                queryListener.onFilterQueryChanged(queryBuilder.toString());
            }
        }
    }

    /**
     * Returns two strings: the active filters' summaries joined by ", " (or "All" if none), and
     * the selected sort label (or " - ").
     */
    public String[] getFilterSummary() {
        StringBuilder filterSummaryBuilder = new StringBuilder();
        for (int i = 0; i < filters.length; i++) {
            if(filters[i].isActive()) {
                if(filterSummaryBuilder.length() > 0) {
                    filterSummaryBuilder.append(", ");
                }
                filterSummaryBuilder.append(filters[i].getSummary());
            }
        }
        if(filterSummaryBuilder.length() == 0) {
            filterSummaryBuilder.append("All");
        }
        String sortLabel = sortView.getSelected() != null ? sortView.getSelected().label : " - ";
        return new String[] { filterSummaryBuilder.toString(), sortLabel };
    }

    public void  setQueryListener(FilterQueryListener listener) {
        queryListener = listener;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void requestLocation(ChangeTracker.LocationCallback callback) {
        // Without permission, it asks for fine and coarse location, answers the callback with null
        // at once, and keeps the callback to retry after a grant; with permission it fetches
        // directly.
        if(!AppUtils.hasLocationPermission(getContext())) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, permissionRequestCode);
            callback.onResult(null);
            pendingLocationCallback = callback;
        } else {
            AppUtils.fetchLocation(getContext(), callback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of fine location triggers the retry, which now reaches fetchLocation; the
        // callback is cleared so it runs once.
        if(requestCode == permissionRequestCode) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if(grantResult == PackageManager.PERMISSION_GRANTED) {
                        if(pendingLocationCallback != null) {
                            requestLocation(pendingLocationCallback);
                            pendingLocationCallback = null;
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean isFiltersLoaded() {
        return filtersLoaded;
    }

    /**
     * Immediately hide the snackbar.
     * @param visible Whether filters are currently visible, we want to hide if it's been allowed to show.
     */
    public void setSnackbarHidden(boolean visible) {
        // Hides the snackbar at once, without animation, when the panel's visibility changes while
        // it is shown, and removes its padding so the padding stays in step with updateSnackbar.
        if(!isTablet && filtersVisible != visible && snackbarVisible) {
            snackbar.setVisibility(View.GONE);
            filtersContainer.setPadding(filtersContainer.getPaddingLeft(), filtersContainer.getPaddingTop(), filtersContainer.getPaddingRight(), filtersContainer.getPaddingBottom() - snackbarHeight);
            snackbarVisible = false;
        }

        filtersVisible = visible;
    }

    /**
     * Receives the query string built in onFilterChanged.
     */
    public interface FilterQueryListener {
        void onFilterQueryChanged(String query);
    }

}
