/*
 * Drives the topic results screen. It holds a SearchResultsFragment and a FilterFragment, puts an
 * app spinner in the activity toolbar, and fetches data through DataLoader. loadTopic sends task
 * 1; when a reply's id matches pendingTaskId, the shared SearchState is loaded, the topic's
 * filters go to the filter fragment and filterFragment.onFilterChanged is called. Page requests go
 * out as task 2; their reply, matched against pendingPageTaskId, moves any pending filter query to
 * appliedQuery and passes the parsed listings to the results fragment. On phones the filter
 * fragment sits in the activity's right drawer, and filter refreshes wait for that drawer to
 * close. setActivityCallback must be called before onStart, which uses the callback for the
 * toolbar and the drawer.
 */
package com.elmevia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.elmevia.android.activity.MainActivity;
import com.elmevia.android.adapter.ToolbarSpinnerAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.elmevia.android.io.DataLoader;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.model.AppConfig;
import com.elmevia.android.model.Listing;
import com.elmevia.android.model.SearchOption;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.ui.SrpRootView;
import com.elmevia.android.ui.filter.BaseFilter;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.LastLocationProvider;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicFragment extends Fragment implements FilterFragment.FilterQueryListener, SearchFragment.SearchDismissListener, ServiceReceiver.ResultListener {
    /**
     * Passed to both child fragments in onActivityCreated; topicCallback below implements it.
     */
    public interface TopicCallback {
        void onRefreshChanged(boolean enabled);
        void onSearchCleared();
        void onFiltersToggled();
        void onAppChanged(int appId);
        void getMore(Bundle args);
        void onSelectionChanged(boolean selecting);
    }

    /**
     * Static, so the loaded topic, app id and URL are shared by every instance and outlive any one
     * fragment. The screen reads these values from here rather than keeping its own copies.
     */
    private static SearchState searchState = SearchState.getInstance();

    private GoogleApiClient apiClient;
    private AppConfig appConfig;
    private boolean isTablet;
    private ServiceReceiver receiver;
    private SearchFragment searchDialog;
    private SrpRootView rootView;
    SearchResultsFragment srpFragment;
    FilterFragment filterFragment;

    private MenuItem searchItem;
    MainActivity.ActivityCallback activityCallback;

    Spinner spinner;
    ToolbarSpinnerAdapter spinnerAdapter;

    private DataLoader dataLoader;
    /**
     * DataLoader id of the outstanding topic load, or -1 when there is none.
     */
    private int pendingTaskId = -1;
    /**
     * Id of the outstanding page request, or -1. It is reset when a new topic load starts, so a
     * late page reply for the old topic no longer matches.
     */
    private int pendingPageTaskId = -1;
    /**
     * pendingFilter is a query sent but not yet answered; appliedQuery is the last query whose
     * page reply arrived.
     */
    String pendingFilter = null;
    private String appliedQuery;

    /**
     * Filters of the loaded topic, kept so that a rebuilt FilterFragment can be filled without a
     * reload. It is set to null whenever the app changes.
     */
    private BaseFilter[] topicFilters;
    float drawerSlideOffset;
    /**
     * Kept in step with the phone drawer by drawerListener; while true, filter changes do not
     * request a page.
     */
    boolean filterDrawerOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so topicFilters, pending ids and the receiver survive activity recreation and
        // onCreate runs once.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        searchDialog = SearchFragment.getInstance();
        receiver = new ServiceReceiver(new Handler());
        dataLoader = DataLoader.getInstance();
        // Used for the app indexing actions started in onStart and in the topic reply and ended in
        // onStop.
        apiClient = new GoogleApiClient.Builder(getContext())
                .addApi(AppIndex.API)
                .build();
        appConfig = FtbApplication.getModelManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (SrpRootView) inflater.inflate(R.layout.fragment_topic, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isTablet = AppUtils.isTabletLayout(getContext());

        // After recreation the child fragments already exist under their tags, so they are looked
        // up rather than built again. On phones the filter fragment is looked up in the activity's
        // fragment manager under right_drawer.
        if (savedInstanceState != null) {
            srpFragment = (SearchResultsFragment) getChildFragmentManager().findFragmentByTag("srp");
            if (isTablet) {
                filterFragment = (FilterFragment) getChildFragmentManager().findFragmentByTag("filter");
            } else {
                filterFragment = (FilterFragment) getActivity().getSupportFragmentManager().findFragmentByTag("right_drawer");
            }
        }

        // Null on a first start or when no fragment was found under the tag; a new one is made.
        if (srpFragment == null) {
            srpFragment = new SearchResultsFragment();
        }
        srpFragment.setTopicCallback(topicCallback);

        // Adding under the tag srp is what lets the lookup above find it after recreation.
        getChildFragmentManager().beginTransaction().replace(R.id.srp_fragment, srpFragment, "srp").commit();

        if (isTablet) {
            if (filterFragment == null) {
                filterFragment = new FilterFragment();
            }
            getChildFragmentManager().beginTransaction().replace(R.id.filter_fragment, filterFragment, "filter").commit();
        } else if (filterFragment == null) {
            filterFragment = new FilterFragment();
        }

        filterFragment.setTopicCallback(topicCallback);
        filterFragment.setQueryListener(this);

        // topicFilters survives in the retained instance; hand it to a filter fragment that has none
        // yet.
        if (topicFilters != null && !filterFragment.isFiltersLoaded()) {
            filterFragment.setFilters(topicFilters);
        }
    }

    public void setActivityCallback(MainActivity.ActivityCallback callback) {
        this.activityCallback = callback;
    }

    /**
     * The spinner is inflated once and reused. The adapter is rebuilt on every start from
     * appConfig.searchOptions. activityCallback must be set before this runs.
     */
    private void setupSpinner() {
        Toolbar toolbar = activityCallback.getToolbar();
        if (spinner == null) {
            spinner = (Spinner) LayoutInflater.from(getContext())
                    .inflate(R.layout.toolbar_spinner, toolbar, false);
        }
        spinnerAdapter = new ToolbarSpinnerAdapter(getContext(), appConfig.searchOptions);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(spinnerListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Analytics.trackScreen(getActivity(), "SrpScreen");
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen("SrpScreen");
        receiver.setResultListener(this);

        // The view event and indexing start here only for a topic that is already loaded; for a
        // new topic, the topic reply starts them.
        if (searchState.isLoaded()) {
            Analytics.trackEvent("Srp", "Topic Viewed", searchState.getUrl());
            // Start indexing action for the URL
            AppUtils.startIndexingAction(apiClient, AppUtils.buildViewAction(getContext(),
                    searchState.getTitle(), searchState.getUrl(), searchState.getAppId()));
        }

        // On phones the filter fragment is handed to the activity drawer on every start.
        // drawerListener keeps filterDrawerOpen in step with the drawer.
        if (!isTablet) {
            activityCallback.setRightDrawer(filterFragment, drawerListener);
            filterFragment.setFiltersVisible(filterDrawerOpen);
        }
        setupSpinner();
        // A hidden tab keeps its spinner out of the toolbar and its drawer locked; onHiddenChanged
        // reverses this when the tab is shown.
        if (!isHidden()) {
            showSpinner();
        } else {
            setDrawerEnabled(false);
        }
    }

    /**
     * Puts the spinner in the toolbar and selects the current app. Runs only while this tab shows.
     */
    private void showSpinner() {
        // add the spinner to the toolbar
        Toolbar toolbar = activityCallback.getToolbar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        toolbar.addView(spinner, layoutParams);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The app comes from searchState, then from the last saved app id, then from the first
        // spinner entry. Example: with no app in either place and options with ids 7 and 9, id 7
        // is picked.
        int appId;
        if (searchState.getAppId() > 0) {
            appId = searchState.getAppId();
        } else {
            appId = LastLocationProvider.getLastAppId(getContext());
        }
        if (appId <= 0 && spinnerAdapter.getCount() > 0) {
            appId = spinnerAdapter.getItem(0).id;
        }
        int position = spinnerAdapter.findPositionById(appId);

        // The tag holds the last position applied. Setting it before setSelection lets
        // spinnerListener see an unchanged position, so it does not call selectApp a second time.
        if (position > -1 && (spinner.getTag() == null || (Integer)spinner.getTag() != position)) {
            spinner.setTag(position);
            spinner.setSelection(position);
            spinnerAdapter.setSelectedPosition(position);
        }
        if (appId > 0) {
            // selectApp reloads only when the app differs, the topic is not loaded or the screen
            // is not ready, so showing the tab again with the same loaded app sends no request.
            selectApp(appId, "");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tabs are hidden and shown without a stop, so the spinner and the drawer follow here.
        if (hidden) {
            activityCallback.getToolbar().removeView(spinner);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        } else {
            showSpinner();
        }
        setDrawerEnabled(!hidden);
    }

    @Override
    public void onStop() {
        super.onStop();

        if (searchState.isLoaded()) {
            // Close out indexing action for the URL
            AppUtils.endIndexingAction(apiClient, AppUtils.buildViewAction(getContext(),
                    searchState.getTitle(), searchState.getUrl(), searchState.getAppId()));
        }

        // Phones give the drawer back here, matching setRightDrawer in onStart.
        if (!isTablet) {
            activityCallback.removeRightDrawer();
        }

        // Detached until onStart sets it again; the pending ids keep their values.
        receiver.setResultListener(null);

        // remove the spinner from the toolbar
        activityCallback.getToolbar().removeView(spinner);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onDestroy() {
        // Drops the activity callback and stops the filter fragment from calling back into this
        // fragment.
        setActivityCallback(null);
        filterFragment.setQueryListener(null);
        super.onDestroy();
    }

    /**
     * Ready means the results fragment has started comparing and the filter fragment has its
     * filters; both are set up in the topic reply through startCompare and setFilters.
     */
    private boolean isReady() {
        return srpFragment != null && filterFragment != null
                && srpFragment.isCompareStarted() && filterFragment.isFiltersLoaded();
    }

    /**
     * When the screen is ready and visible, the app is selected at once. Otherwise a different id
     * only clears the shown results and filters and is stored in searchState, where showSpinner
     * reads it when the tab is next shown.
     */
    public void setAppId(int appId) {
        if (isReady() && isVisible()) {
            selectApp(appId, "");
        }
        else if (searchState.getAppId() != appId){
            if (srpFragment != null) {
                srpFragment.clearResults();
            }
            if (filterFragment != null) {
                filterFragment.clearFilters();
            }
            topicFilters = null;
            searchState.setAppId(appId);
        }
    }

    final void selectApp(int appId, String appName) {
        // A null name falls back to Rankwise for the toolbar title.
        updateSelection(appId, appName != null ? appName : "Rankwise");

        // Example: the same app, already loaded and ready, only updates the toolbar; any other
        // case clears the screen and loads the topic.
        if (searchState.getAppId() != appId || !searchState.isLoaded() || !isReady()) {
            applyApp(appId, "", appName);
        }
    }

    /**
     * Clears the old results and filters before loading. A positive id selects the topic by app
     * and is saved as the last app; otherwise url selects it.
     */
    private void applyApp(int appId, String url, String appName) {
        srpFragment.clearResults();
        filterFragment.clearFilters();
        topicFilters = null;

        if (appId > 0) {
            searchState.setAppId(appId);
            LastLocationProvider.saveAppId(getContext(), appId);
        }
        else {
            searchState.setUrl(url);
        }

        updateSearchVisibility();
        loadTopic();
    }

    /**
     * Shows the spinner at the app's position, or a plain title when the app is not in the list.
     */
    private void updateSelection(int appId, String appName) {
        int position = spinnerAdapter.findPositionById(appId);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // With a single option the spinner is hidden, and that option's label becomes the title,
        // so a spinner with one entry never shows.
        if (position > -1 && spinnerAdapter.getCount() == 1) {
            SearchOption app = spinnerAdapter.getItem(position);
            appName = app.label;
            position = -1;
        }

        if (position > -1) {
            actionBar.setDisplayShowTitleEnabled(false);
            spinner.setVisibility(View.VISIBLE);
            spinner.setTag(position);
            spinner.setSelection(position);
            spinnerAdapter.setSelectedPosition(position);
        }
        else if (appName != null) {
            spinner.setVisibility(View.GONE);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(appName);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.srp_main, menu);
        searchItem = menu.findItem(R.id.action_search);
        // searchItem is null until the menu is built, so visibility is set again here for a topic
        // that loaded earlier.
        updateSearchVisibility();
    }

    private void updateSearchVisibility() {
        if (searchItem != null) {
            // Search is shown only for a loaded topic that has search enabled.
            boolean visible = searchState.isLoaded() && searchState.isSearchEnabled();
            if (visible != searchItem.isVisible()) {
                searchItem.setVisible(visible);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {
            case R.id.action_search:
                searchDialog.setSearchTarget(searchState.getAppId(), searchState.getAppName());
                searchDialog.show(getChildFragmentManager(), "search");
                Analytics.trackEvent("Srp", "Clicked to Searchbar");
                break;

            case R.id.action_filter:
                activityCallback.openDrawer(Gravity.RIGHT);
                // Set on every open by menu or toggle; onDrawerOpened clears it.
                filterOpened = true;
                Analytics.trackEvent("Srp", "Open Filters", "Click menu");
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * A query equal to the last applied one cancels any pending filter and the pending refresh.
     * Any other query becomes pending.
     */
    @Override
    public void onFilterQueryChanged(String query) {
        if (appliedQuery != null && appliedQuery.equals(query)) {
            pendingFilter = null;
            srpFragment.setRefreshPending(false);
            filterFragment.updateSnackbar(false);
        }
        else {
            srpFragment.setRefreshPending(true);
            pendingFilter = query;
            filterFragment.updateSnackbar(true);
        }
        // The summary shown above the results is updated on every change, whether or not the
        // change is pending.
        srpFragment.setSearchQuery(filterFragment.getFilterSummary());

        // Same as isTablet || !filterDrawerOpen. On a phone with the drawer open, no page is
        // requested here.
        if (srpFragment.isRefreshPending() && (!isTablet && !filterDrawerOpen || isTablet)) {
            loadNextPage(0);
        }
    }

    /**
     * Tablets have no filter drawer, so nothing happens there.
     */
    public void toggleFilters() {
        if (!isTablet) {
            if (activityCallback.isDrawerOpen(Gravity.RIGHT)) {
                activityCallback.closeDrawer(Gravity.RIGHT);
            }
            else {
                activityCallback.openDrawer(Gravity.RIGHT);
                filterOpened = true;
            }
        }
    }

    /**
     * LOCKED_CLOSED keeps the right drawer closed and stops the user from swiping it open; tablets
     * have no drawer to lock.
     */
    public void setDrawerEnabled(boolean enabled) {
        if (!isTablet) {
            if (enabled) {
                activityCallback.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
            }
            else {
                activityCallback.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }
        }
    }

    boolean filterOpened = false;
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            drawerSlideOffset = slideOffset;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            filterDrawerOpen = true;
            filterOpened = false;
            // The snackbar is hidden while the drawer covers the results and is shown again when
            // it closes.
            filterFragment.setSnackbarHidden(true);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            filterDrawerOpen = false;
            filterFragment.setSnackbarHidden(false);
            // Filter changes made while the drawer was open are requested or shown now.
            if (pendingFilter != null) {
                loadNextPage(0);
            }
            srpFragment.applyPendingResults();
        }

        @Override
        public void onDrawerStateChanged(int newState) {
        }
    };

    @Override
    public void onSearchDismissed(boolean trackAnalytics) {

    }

    public void loadTopic() {
        // Sends when the screen is not ready, or when no topic is loaded and none is outstanding.
        // Example: ready and loaded sends nothing; not ready sends even while a load is
        // outstanding, and the newer id replaces the older one, so the older reply is ignored.
        if (!isReady() || (!searchState.isLoaded() && pendingTaskId == -1)) {
            srpFragment.showLoading();
            Bundle args = new Bundle();
            args.putInt("app_id", searchState.getAppId());
            args.putString("url", searchState.getUrl());
            args.putParcelable("receiver", receiver);
            pendingTaskId = dataLoader.load(getContext(), 1, args);
            // An outstanding page reply is ignored from now on, since its id no longer matches.
            pendingPageTaskId = -1;
        }
    }

    public void loadNextPage(int page) {
        Analytics.trackEvent("Srp", "Paginated", page + "");

        // A pending query always asks for page 0 of the new results; otherwise the requested page
        // of the applied query is fetched.
        if (pendingFilter != null) {
            requestPage(0, pendingFilter);
        }
        else {
            requestPage(page, appliedQuery);
        }
    }

    public void requestPage(int page, String filters) {
        // Before a topic is loaded, no request is sent and no reply will come.
        if (searchState.isLoaded()) {
            if (srpFragment.isRefreshPending()) {
                // The refresh indicator shows only for a filter refresh and not for plain paging;
                // the page reply turns it off.
                rootView.setRefreshing(true);
            }
            srpFragment.showLoading();
            Bundle args = new Bundle();
            args.putInt("app_id", searchState.getAppId());
            args.putInt("page", page);
            args.putString("filters", filters);
            args.putParcelable("receiver", receiver);
            // Only the newest page request is tracked; a reply to an earlier one no longer matches
            // and is ignored.
            pendingPageTaskId = dataLoader.load(getActivity(), 2, args);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String results = resultData.getString("results");
        int taskId = resultData.getInt("task_id");

        if (results != null) {
            Log.i("results", results);
        }

        // Replies are told apart by task_id; one that matches neither pending id is ignored.
        if (taskId == pendingTaskId) {
            pendingTaskId = -1;

            if (resultCode == 1) {

                try {
                    JSONObject root = new JSONObject(results);
                    JSONObject data = root.getJSONObject("data");
                    // searchState must load before its filters are read. appliedQuery is cleared
                    // before onFilterChanged, so no query from the previous topic counts as
                    // already applied.
                    searchState.load(data);
                    topicFilters = searchState.getFilters();
                    filterFragment.setFilters(topicFilters);
                    srpFragment.startCompare();
                    updateSelection(searchState.getAppId(), searchState.getTitle());
                    updateSearchVisibility();

                    appliedQuery = null;
                    filterFragment.onFilterChanged();

                    Analytics.trackEvent("Srp", "Topic Viewed", searchState.getUrl());
                    // Start indexing action for the URL
                    AppUtils.startIndexingAction(apiClient, AppUtils.buildViewAction(getContext(),
                            searchState.getTitle(), searchState.getUrl(), searchState.getAppId()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    srpFragment.onResultsLoaded(false, null, false);
                }
            }
            else {
                // A failed topic load is reported to the results fragment as an empty,
                // unsuccessful result.
                srpFragment.onResultsLoaded(false, null, false);
            }
        }
        else if (taskId == pendingPageTaskId) {
            pendingPageTaskId = -1;

            Listing[] listings = null;

            // The pending query counts as applied once its page reply arrives, even a failed one,
            // so a later equal query is taken as already shown and cancels the refresh.
            if (pendingFilter != null) {
                appliedQuery = pendingFilter;
            }
            pendingFilter = null;

            if (resultCode == 1) {
                try {
                    JSONObject root = new JSONObject(results);
                    JSONObject data = root.getJSONObject("data");
                    // Listings are parsed using the topic's stored latitude and longitude.
                    listings = SearchState.parseListings(data.optJSONArray("listings"), searchState.getLatitude(),
                            searchState.getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            rootView.setRefreshing(false);
            // Success needs resultCode 1 and parsed listings. The last argument tells the results
            // fragment whether the phone drawer is still open, which is always false on tablets.
            srpFragment.onResultsLoaded((resultCode == 1 && listings != null),
                    listings, !isTablet && activityCallback.isDrawerOpen(Gravity.RIGHT));
        }
    }

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            Object oldTag = spinner.getTag();

            // A change from the last applied position selects that app. The first selection,
            // before any tag is set, only records the position.
            if (oldTag != null && (Integer)oldTag != position) {
                SearchOption app = spinnerAdapter.getItem(position);
                selectApp(app.id, app.label);
            }

            spinner.setTag(position);
            spinnerAdapter.setSelectedPosition(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private TopicCallback topicCallback = new TopicCallback() {

        @Override
        public void onRefreshChanged(boolean enabled) {
            rootView.setEnabled(enabled);
        }

        @Override
        public void onSearchCleared() {
            loadTopic();
        }

        @Override
        public void onFiltersToggled() {
            toggleFilters();
        }

        @Override
        public void onAppChanged(int appId) {
            setAppId(appId);
        }

        @Override
        public void getMore(Bundle args) {
            // Pages hold 20 listings, so the rows shown give the next page. A failed topic loads again.
            if (isReady()) {
                // Example: 40 rows give page 40 / 20 = 2, and 45 rows also give 2 by integer
                // division.
                loadNextPage(srpFragment.adapter.getCount() / 20);
            } else {
                loadTopic();
            }
        }

        @Override
        public void onSelectionChanged(boolean selecting) {
            // Locks the filter drawer while the results are in selection mode and unlocks it
            // afterwards.
            setDrawerEnabled(!selecting);
        }
    };
}
