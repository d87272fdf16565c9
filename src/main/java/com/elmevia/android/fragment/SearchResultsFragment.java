/*
 * Shows search results in a list with a breadcrumb header and a footer that reports loading,
 * errors or no results, and lets a logged-in user pick listings into a compare bar. A finished
 * load arrives through onResultsLoaded, is held in results and resultsPending, and
 * applyPendingResults moves it into the adapter and decides whether the footer stays attached. The
 * scroll listener asks the host callback for the next page only while footerState is
 * FOOTER_RESULTS and the footer is attached. Compare mode runs inside a support action mode whose
 * ChipsView reports changes back, and the comparison opens once two chips are present. The host
 * callback must be set before taps, scrolling or compare mode use it.
 */
package com.elmevia.android.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmevia.android.adapter.SearchResultsAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.model.Listing;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.ui.BreadcrumbsView;
import com.elmevia.android.ui.chips.Chip;
import com.elmevia.android.ui.chips.ChipsView;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.Interpolators;
import com.elmevia.android.util.ListScrollListener;

import java.util.ArrayList;

/**
 * Implements ChipsChangeListener so the compare ChipsView can report additions and removals
 * through onChipsChanged.
 */
public class SearchResultsFragment extends Fragment implements ChipsView.ChipsChangeListener {

    ListView listView;
    SearchResultsAdapter adapter;

    private BreadcrumbsView searchHeader;
    private View footerView;
    private View footerProgress;
    private View footerError;
    private TextView errorTitle;
    private TextView errorSubtitle;
    /**
     * Holds one of the FOOTER_* constants; it starts at 0, which matches no case in
     * updateFooterState, so no footer is shown until a state is set.
     */
    int footerState;

    SearchState searchState;

    static final Interpolator fadeInterpolator = Interpolators.createInterpolator();

    /**
     * The last successfully loaded page waiting to be added; applyPendingResults nulls it once
     * used, so the same rows are never added twice.
     */
    Listing[] results;
    private boolean resultsPending;

    /**
     * True only between onCreateActionMode and onDestroyActionMode; while set, a tap on a listing
     * adds a chip instead of opening its detail page.
     */
    boolean compareMode = false;
    /**
     * When set, the next applyPendingResults clears the existing rows before adding the new page.
     */
    private boolean refreshPending = false;
    boolean restoredCompare = false;
    private boolean compareStarted = false;
    private ImageView compareFab;
    ChipsView compareChips;
    private View compareBar;
    /**
     * Filled in onDestroyView and handed back to the rebuilt ChipsView in onViewCreated when
     * restoredCompare is set, because the chips view is re-inflated with every view.
     */
    private ArrayList<Chip> savedChips = new ArrayList<Chip>();

    ActionMode actionMode;
    TopicFragment.TopicCallback callback;

    /**
     * Kept so a query set before onCreateView can still be applied to the header once it exists.
     */
    private String[] queryArgs;

    // ------------------------------------------------------------------------
    // Initialization
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter, pending results and footer state across
        // activity recreation, so only the views are rebuilt in onCreateView.
        setRetainInstance(true);

        searchState = SearchState.getInstance();

        // Created here rather than in onCreateView so loaded rows survive view recreation.
        adapter = new SearchResultsAdapter(getContext(), 0);
        scrollListener.reset();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_srp, container, false);
        listView = (ListView) view.findViewById(R.id.srp_listview);

        compareFab = (ImageView) view.findViewById(R.id.fab_compare);
        compareFab.setOnClickListener(fabClickListener);

        searchHeader = new BreadcrumbsView(getActivity());
        // On a tablet layout the header gets no click listener.
        if (!AppUtils.isTabletLayout(getActivity())) {
            searchHeader.setOnClickListener(headerClickListener);
        }

        if (queryArgs != null) {
            setSearchQuery(queryArgs);
        }

        // The header is added before setAdapter, which older ListView versions require; false
        // makes it unselectable.
        listView.addHeaderView(searchHeader, null, false);

        footerView = inflater.inflate(R.layout.list_footer_srp, null);
        footerProgress = footerView.findViewById(R.id.srp_footer_progressbar);
        footerError = footerView.findViewById(R.id.srp_footer_error);
        footerError.setOnClickListener(retryListener);

        errorTitle = (TextView) footerView.findViewById(R.id.srp_footer_error_title);
        errorSubtitle = (TextView) footerView.findViewById(R.id.srp_footer_error_subtitle);

        // Reapplies the retained footerState to the freshly inflated footer so its text and
        // visibility match the state before the view was rebuilt.
        updateFooterState();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        updateExtraRowCount();
        listView.setOnScrollListener(scrollListener);

        // A result of 2 gives a flat white list with 1dp dividers; any other count gives
        // gutter-padded cards on a gray background.
        if (getColumnCount(getActivity()) == 2) {
            listView.setPadding(0, 0, 0, 0);
            listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray)));
            listView.setDividerHeight((int) AppUtils.dpToPx(getActivity(), 1f));
            view.setBackgroundColor(getResources().getColor(R.color.white));
            AppUtils.setBackground(footerView, null);
        } else {
            int gutter = AppUtils.getDimensionInt(getActivity(), R.dimen.card_gutter);
            listView.setPadding(gutter, gutter, gutter, gutter);
            listView.setDivider(null);
            listView.setDividerHeight(gutter);
            view.setBackgroundColor(getResources().getColor(R.color.light_gray));
        }

        // Inflated here but attached only when an action mode starts, in onViewCreated or
        // showCompareBar.
        compareBar = inflater.inflate(R.layout.actionmode_compare, null);
        compareChips = (ChipsView) compareBar.findViewById(R.id.chips_container);
        compareChips.setCallback(this);
        updateChipsHint();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring compare mode uses ADJUST_PAN and refills the chips saved in onDestroyView.
        if (restoredCompare) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            actionMode.setCustomView(compareBar);
            compareChips.setChips(savedChips);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFabVisibility();

        if (restoredCompare) {
            showCompareBar();
        }
    }

    @Override
    public void onDestroyView() {
        // The chips are read after release and stored in savedChips for the next onViewCreated.
        compareChips.release();
        savedChips = compareChips.getChips();
        super.onDestroyView();
    }

    public void setTopicCallback(TopicFragment.TopicCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        // With a retained instance this runs only when the fragment is finally destroyed, not on
        // rotation, so the adapter stops its requests then.
        adapter.setRequestsActive(false);
        super.onDestroy();
    }

    // ------------------------------------------------------------------------
    // Adapter management
    // ------------------------------------------------------------------------

    public void clearResults() {
        // Dropping the pending flag makes a later applyPendingResults do nothing until
        // onResultsLoaded runs again.
        resultsPending = false;
        results = null;
        resetAdapter();
    }

    public void resetAdapter() {
        // Guards calls made before onCreate has created the adapter.
        if (adapter != null) {
            adapter.clear();
            scrollListener.reset();
        }
    }

    // ------------------------------------------------------------------------
    // Compare mode
    // ------------------------------------------------------------------------

    public void startCompare() {
        // Sets the flag only; the FAB still appears just when the user is logged in and comparing
        // is allowed.
        compareStarted = true;
        updateFabVisibility();
        updateChipsHint();
    }

    private void updateFabVisibility() {
        if (searchState.isLoggedIn() == true &&
                searchState.canCompare() == true) {
            compareFab.setVisibility(View.VISIBLE);
        } else {
            compareFab.setVisibility(View.GONE);
        }
    }

    private void updateChipsHint() {
        compareChips.setHint(getResources().getString(R.string.chips_hint));
    }

    //-------------------------------------------------------------------------
    // Refresh results
    //-------------------------------------------------------------------------

    public void applyPendingResults() {
        if (resultsPending) {
            resultsPending = false;
            // The footer stays for an error or a full page: 20 or more results keep it so
            // scrolling can fetch more, while 12 results remove it, and setFooterVisible then sets
            // FOOTER_RESULTS.
            setFooterVisible(footerState == FOOTER_UNKNOWN_ERROR ||
                    footerState == FOOTER_NO_INTERNET || (results != null && results.length >= 20));
            listView.setAlpha(1f);
            // A refresh replaces the rows shown; requests are re-enabled and the list fades in.
            if (refreshPending) {
                refreshPending = false;
                adapter.clear();
                scrollListener.reset();
                adapter.setRequestsActive(true);
                AlphaAnimation anim = new AlphaAnimation(0.3f, 1f);
                anim.setDuration(200L);
                anim.setInterpolator(fadeInterpolator);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        listView.clearAnimation();
                    }
                });
                // Clears any fade still running before starting the new one; onAnimationEnd clears
                // it again when done.
                listView.clearAnimation();
                listView.startAnimation(anim);
            }
            if (results != null) {
                // An empty page over an empty adapter becomes FOOTER_NO_RESULTS, which
                // updateFooterState re-attaches; an empty page over existing rows adds nothing.
                if (results.length == 0 && adapter.getCount() == 0) {
                    footerState = FOOTER_NO_RESULTS;
                } else {
                    adapter.addAll(results);
                }
                results = null;
            }
            updateFooterState();
        }
    }

    // ------------------------------------------------------------------------
    // Pagination control
    // ------------------------------------------------------------------------

    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_INTERNET = 2;
    private static final int FOOTER_NO_RESULTS = 3;
    private static final int FOOTER_RESULTS = 4;
    private static final int FOOTER_UNKNOWN_ERROR = 5;

    private void setFooterVisible(boolean visible) {
        // Comparing the footer count with 0 and 1 stops footerView from being added twice or
        // removed when absent; each change updates the scroll listener's extra row count.
        if (visible == true && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView, null, false);
            updateExtraRowCount();
        } else if (visible == false && listView.getFooterViewsCount() == 1) {
            listView.removeFooterView(footerView);
            updateExtraRowCount();
        }

        // A hidden footer means no further page, so the state returns to FOOTER_RESULTS; fetch
        // also needs the footer attached before asking for more.
        if (visible == false) {
            footerState = FOOTER_RESULTS;
        }
    }

    final void updateFooterState() {
        // FOOTER_RESULTS and the initial 0 change nothing here.
        switch (footerState) {
            case FOOTER_LOADING:
                showLoading();
                break;
            case FOOTER_NO_INTERNET:
                showNoInternet();
                break;
            case FOOTER_NO_RESULTS:
                showNoResults();
                break;
            case FOOTER_UNKNOWN_ERROR:
                showError();
                break;
        }
    }

    private void updateExtraRowCount() {
        // Passes the header and footer count so the scroll listener can tell non-data rows from
        // result rows.
        scrollListener.setExtraRowCount(listView.getHeaderViewsCount() + listView.getFooterViewsCount());
    }

    /**
     * Sets the state first so setFooterVisible(true) attaches the footer, then shows the progress
     * bar and hides the error block.
     */
    public void showLoading() {
        footerState = FOOTER_LOADING;
        setFooterVisible(true);
        footerProgress.setVisibility(View.VISIBLE);
        footerError.setVisibility(View.GONE);
    }

    private void showNoInternet() {
        footerState = FOOTER_NO_INTERNET;
        setFooterVisible(true);

        footerProgress.setVisibility(View.GONE);

        footerError.setVisibility(View.VISIBLE);
        errorTitle.setText(getString(R.string.srp_footer_no_internet_title));
        errorSubtitle.setText(getString(R.string.srp_footer_no_internet_subtitle));
    }

    private void showError() {
        footerState = FOOTER_UNKNOWN_ERROR;
        setFooterVisible(true);

        footerProgress.setVisibility(View.GONE);

        footerError.setVisibility(View.VISIBLE);
        errorTitle.setText(getString(R.string.srp_footer_error_title));
        errorSubtitle.setText(getString(R.string.srp_footer_error_subtitle));
    }

    private void showNoResults() {
        footerState = FOOTER_NO_RESULTS;
        setFooterVisible(true);

        footerProgress.setVisibility(View.GONE);

        footerError.setVisibility(View.VISIBLE);
        errorTitle.setText(getString(R.string.srp_footer_no_results_title));
        errorSubtitle.setText(getString(R.string.srp_footer_no_results_subtitle));
    }

    // Stores a finished load; unless deferred, the results are applied right away.
    public void onResultsLoaded(boolean success, Listing[] results, boolean deferred) {
        // On failure the footer state depends on connectivity and results is not overwritten; on
        // success the new page replaces it.
        resultsPending = true;
        if (!success) {
            if (!AppUtils.isNetworkConnected(getActivity())) {
                footerState = FOOTER_NO_INTERNET;
            } else {
                footerState = FOOTER_UNKNOWN_ERROR;
            }
        } else {
            footerState = FOOTER_RESULTS;
        }
        if (success) {
            this.results = results;
        }
        if (!deferred) {
            applyPendingResults();
        }
    }

    // ------------------------------------------------------------------------
    // Callbacks
    // ------------------------------------------------------------------------

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onHeaderClicked();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // List positions include the header rows, so their count is subtracted to get the
            // adapter index.
            Listing listing = adapter.getItem(position - listView.getHeaderViewsCount());
            if (listing == null) {
                Analytics.trackEvent(Analytics.SRP_CATEGORY, Analytics.CLICKED_ON_HEADER, Analytics.SRP_CATEGORY);
                onHeaderClicked();
            } else if (compareMode) {
                // Only a chip reported as ADDED is logged.
                ChipsView.State chipState = compareChips.addChip(listing.getProductName(), CompareEntry.fromListing(listing));
                if (chipState == ChipsView.State.ADDED) {
                    Analytics.trackEvent(Analytics.SRP_CATEGORY, Analytics.SELECTED_FROM_TOP3,
                            listing.getProductName());
                }
            } else {
                // The fragment may already be detached from its activity when the tap arrives.
                if (getActivity() != null) {
                    AppUtils.openDetail(getActivity(), searchState.getAppId(), listing.id, searchState.getAppName(), listing.link);
                }
            }
        }
    };

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRetryClicked();
        }
    };

    /**
     * Logged-out users clear the search. Logged-in users open the filters.
     */
    public void onHeaderClicked() {
        if (!searchState.isLoggedIn()) {
            callback.onSearchCleared();
        } else {
            callback.onFiltersToggled();
        }
    }

    public void onRetryClicked() {
        // Reapplies what is pending; a failed load is asked for again.
        applyPendingResults();
        if (footerState == FOOTER_NO_INTERNET || footerState == FOOTER_UNKNOWN_ERROR) {
            callback.getMore(new Bundle());
        }
    }

    private ListScrollListener scrollListener = new ListScrollListener() {
        @Override
        protected void fetch() {
            // Asks the host for the next page while the footer shows that more may follow.
            if (footerState == FOOTER_RESULTS && listView.getFooterViewsCount() > 0) {
                callback.getMore(new Bundle());
            }
        }
    };

    /**
     * Creating the action mode turns on compareMode and tells the host; destroying it turns it
     * off, clears the chips and tells the host again.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            compareMode = true;
            callback.onSelectionChanged(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            compareMode = false;
            actionMode = null;
            hideCompareBar();
            callback.onSelectionChanged(false);
        }
    };

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        if (refreshPending != this.refreshPending) {
            this.refreshPending = refreshPending;
        }
    }

    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showCompareBar();
        }
    };

    /**
     * Widths are in dp; on a tablet layout the filter panel width is subtracted first, so only the
     * list's share is measured against srp_min_width.
     */
    public static int getColumnCount(Context context) {
        int width = AppUtils.getScreenWidthDp(context);
        int minCard = AppUtils.getDimensionDp(context, R.dimen.srp_min_width);
        if (AppUtils.isTabletLayout(context)) {
            width -= AppUtils.getDimensionDp(context, R.dimen.filter_min_width);
        }

        int columns;
        if (width >= minCard + 120) {
            columns = AppUtils.isTabletLayout(context) ? 3 : 2;
        } else if (width >= minCard) {
            columns = 4;
        } else {
            columns = width >= 480 ? (AppUtils.isTabletLayout(context) ? 3 : 2) : 1;
        }
        return columns;
    }

    public boolean isCompareStarted() {
        return compareStarted;
    }

    @Override
    public void onChipsChanged() {
        // Hands the chip ids to the adapter and rebinds the visible rows so their compare state is
        // redrawn.
        adapter.setComparingIds(compareChips.getChipsId());
        if (searchState.isLoggedIn() && adapter.getCount() > 0) {
            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            for (int i = firstPosition; i < lastPosition && i < adapter.getCount(); i++) {
                View child = listView.getChildAt(i - firstPosition + 1);
                adapter.getView(i, child, listView);
            }
        }
        // Two or more chips start the comparison at once.
        if (compareChips.getChipsCount() >= 2) {
            launchCompare();
        }
    }

    final void showCompareBar() {
        callback.onRefreshChanged(true);

        // Reuses a running action mode so repeated FAB taps do not start a second one.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            actionMode.setCustomView(compareBar);
        }
        // ADJUST_RESIZE keeps the chips input visible above the keyboard that showKeyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        compareChips.showKeyboard();
        compareFab.setVisibility(View.GONE);
    }

    final void hideCompareBar() {
        callback.onRefreshChanged(false);
        compareChips.clearChips();
        compareFab.setVisibility(View.VISIBLE);
    }

    private void launchCompare() {
        CompareEntry[] entries = compareChips.getCompareEntries();
        // Needs two entries because the first two ids open the comparison, with all entries sent
        // in the query string.
        if (entries.length >= 2) {
            AppUtils.openCompare(getActivity(), searchState.getAppId(), entries[0].id, entries[1].id,
                    "Comparing", CompareEntry.toQueryString(entries));
            Analytics.trackEvent("Srp", "Compared");
            // Finishing the action mode runs onDestroyActionMode, which clears the chips and shows
            // the FAB again.
            actionMode.finish();
        }
    }

    public void setSearchQuery(String[] queryArgs) {
        this.queryArgs = queryArgs;
        // queryArgs needs at least two elements; without a header yet, onCreateView applies them.
        if (searchHeader != null) {
            searchHeader.setValues(queryArgs[0], queryArgs[1]);
        }
    }
}
