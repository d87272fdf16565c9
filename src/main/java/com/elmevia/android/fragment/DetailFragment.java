/*
 * Shows one listing's detail page (header, sections and reviews) with share, open-in-browser and
 * bookmark actions. setListingUrl stores the ids and url and calls requestDetail, which starts
 * request 7 on the shared DataLoader and shows the spinner. onReceiveResult keeps the header and
 * reviews JSON and the section list, binds them, starts an indexing action through AppUtils and
 * marks the fragment loaded. Because the instance is retained, onCreateView and onViewCreated
 * rebind the stored data to each new view hierarchy. Bookmark state is looked up through the
 * Bookmark model after a successful load and when the options menu is built, and the menu icon
 * mirrors that state.
 */
package com.elmevia.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.io.DataLoader;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.model.Bookmark;
import com.elmevia.android.model.DetailSection;
import com.elmevia.android.ui.DetailSectionsView;
import com.elmevia.android.ui.MainHeaderView;
import com.elmevia.android.ui.ReviewSectionView;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailFragment extends Fragment implements ServiceReceiver.ResultListener {

    /**
     * Replaced wholesale by each reply that carries a sections array. bindSections reads it on
     * every view rebuild.
     */
    ArrayList<DetailSection> sections = new ArrayList<>();
    String url;

    // Views
    private DetailSectionsView sectionsView;
    private MainHeaderView headerView;
    private ReviewSectionView reviewView;

    private GridView sectionsGrid;
    private int numCols;
    private ArrayAdapter<String> gridAdapter;

    private View loadingContainer;
    private View retryButton;
    private View spinner;

    /**
     * The raw JSON is kept so bindHeaderAndReviews can rebuild the header and reviews after the
     * views are recreated.
     */
    private JSONObject headerJson;
    private JSONObject reviewsJson;

    /**
     * Non-null when this listing was found in storage or saved here. toggleBookmark and
     * refreshBookmarkState keep the menu icon in step with it.
     */
    private Bookmark bookmark;
    /**
     * Set in onCreateOptionsMenu. Until then it is null, which makes updateBookmarkIcon a no-op.
     */
    private MenuItem bookmarkMenuItem;
    private com.google.android.gms.common.api.GoogleApiClient apiClient;

    // Server related
    int appId, listingId;
    String title;
    private String appName;
    private DataLoader dataLoader;

    private ServiceReceiver receiver;

    /**
     * Gates the bookmark action. It is set only after a success reply parses fully.
     */
    private boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this Fragment across Activity Instances
        setRetainInstance(true);
        setHasOptionsMenu(true);

        receiver = new ServiceReceiver(new Handler());
        dataLoader = DataLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_detail, container, false);

        ViewGroup wrap = (ViewGroup) v.findViewById(R.id.detail_wrap);
        headerView = (MainHeaderView) wrap.findViewById(R.id.detail_header);
        sectionsView = (DetailSectionsView) wrap.findViewById(R.id.detail_sections);
        sectionsGrid = (GridView) wrap.findViewById(R.id.detail_sections_grid);
        reviewView = (ReviewSectionView) wrap.findViewById(R.id.detail_review);

        // Created for each new grid with its activity; bindSections below refills it.
        gridAdapter = new DetailSectionAdapter(this, getContext(), 0, new ArrayList<String>());
        sectionsGrid.setAdapter(gridAdapter);
        sectionsGrid.setFocusable(false);
        sectionsGrid.setOnItemClickListener(new GridItemClickListener(this));

        // Screens 960 dp wide or wider get 3 columns, so a 600 dp screen gets 2.
        int screenWidth = AppUtils.getScreenWidthDp(getContext());
        numCols = 2;
        if (screenWidth >= 960) {
            numCols = 3;
        }
        sectionsGrid.setNumColumns(numCols);

        loadingContainer = v.findViewById(R.id.loading_container);
        retryButton = loadingContainer.findViewById(R.id.loading_retry);
        spinner = loadingContainer.findViewById(R.id.loading_spinner);

        // Rebinds sections kept from an earlier reply. On first creation the list is empty and
        // nothing happens.
        bindSections();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        retryButton.setOnClickListener(new DetailRetryListener(this));
        // The header and reviews are rebound here from the stored JSON. With no reviews yet, the
        // review view is hidden.
        bindHeaderAndReviews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateActionBarTitle();

        // apiClient is built here and handed to AppUtils to start and end indexing actions.
        apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(getActivity())
                .addApi(com.google.android.gms.appindexing.AppIndex.API)
                .build();
    }

    /**
     * Runs on every stop, whether or not a reply arrived, using the current title, url and ids.
     */
    @Override
    public void onStop() {
        // End the indexing action for this listing.
        AppUtils.endIndexingAction(apiClient, AppUtils.buildDetailViewAction(getActivity(),
                title, url, appId, listingId));
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is set in onStart and cleared only in onDestroy, so a reply that arrives
        // while the fragment is stopped is still applied.
        receiver.setResultListener(this);
    }

    @Override
    public void onDestroy() {
        receiver.setResultListener(null);
        super.onDestroy();
    }

    public void setListing(int appId, int listingId) {
        setListingUrl(appId, listingId, "");
    }

    /**
     * Must run after onCreateView, because requestDetail calls showLoading, which uses views set
     * there.
     */
    public void setListingUrl(int appId, int listingId, String url) {
        this.appId = appId;
        this.listingId = listingId;
        this.url = url;
        requestDetail();
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
    }

    private void updateLoadingState(boolean success) {
        if (success) {
            loadingContainer.setVisibility(View.GONE);
            // On success the reply's ids are known, so the bookmark icon is synced from storage
            // here.
            refreshBookmarkState();
        } else {
            spinner.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    final void requestDetail() {
        Bundle params = new Bundle();
        params.putInt("app_id", appId);
        params.putInt("listing_id", listingId);
        params.putString("url", url);
        params.putParcelable("receiver", receiver);
        // The bundle carries app_id, listing_id, url and the receiver, whose listener, set in
        // onStart, is this fragment.
        dataLoader.load(getActivity(), 7, params);
        showLoading();
    }

    private void bindHeaderAndReviews() {
        try {
            // Each part binds only when present, so a reply without a header object keeps the
            // header view's earlier content.
            if (headerJson != null) {
                headerView.setJSONData(headerJson);
                headerView.setDetailCallback(detailCallback);
            }
            if (reviewsJson != null) {
                reviewView.setVisibility(View.VISIBLE);
                reviewView.setJSONData(reviewsJson);
                reviewView.setDetailCallback(detailCallback);
            } else {
                reviewView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindSections() {
        // Needs both views, so nothing happens before onCreateView, and needs at least one
        // section.
        if (sectionsGrid != null && sectionsView != null && sections.size() != 0) {
            // Grid view if more than 2 sections
            boolean grid = sections.size() > 2;
            // The grid shows only the section titles, so three sections give three tiles. One or
            // two sections are passed to sectionsView instead.
            if (grid) {
                sectionsGrid.setVisibility(View.VISIBLE);
                sectionsView.setVisibility(View.GONE);
                String[] gridItems = new String[sections.size()];
                for (int i=0; i<sections.size(); i++) {
                    gridItems[i] = sections.get(i).title;
                }
                // Clearing first stops titles from a previous reply from piling up.
                gridAdapter.clear();
                gridAdapter.addAll(gridItems);
                // Inside the scrolling page a grid measures one row only, so it gets the height of
                // all its rows.
                int rows = (gridItems.length + numCols - 1) / numCols;
                sectionsGrid.getLayoutParams().height = rows * getResources().getDimensionPixelSize(R.dimen.detail_grid_row_height)
                        + sectionsGrid.getPaddingTop() + sectionsGrid.getPaddingBottom();
            } else {
                sectionsGrid.setVisibility(View.GONE);
                sectionsView.setVisibility(View.VISIBLE);
                sectionsView.setSections(sections);
                sectionsView.showSections();
            }
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle result) {
        String resultStr = result.getString("results");
        if (resultStr != null) {
            Log.i("results", resultStr);
        }
        // Get json data
        if (resultCode == 1) {
            try {
                JSONObject json = new JSONObject(resultStr);
                JSONObject dataJson = json.optJSONObject("data");

                if (dataJson == null) {
                    updateLoadingState(false);
                    return;
                }

                // The reply's ids replace the requested ones. optInt gives 0 for a missing key,
                // which fails the > 0 checks in toggleBookmark and refreshBookmarkState and so
                // blocks adding a bookmark.
                appId = dataJson.optInt("appId");
                listingId = dataJson.optInt("listingId");
                url = dataJson.optString("url");

                appName = dataJson.optString("app_name");
                title = dataJson.optString("title");

                updateActionBarTitle();

                // Header image
                headerJson = dataJson.optJSONObject("header");

                // Sections
                JSONArray sectionsArray = dataJson.optJSONArray("sections");

                // Reviews
                reviewsJson = dataJson.optJSONObject("reviews");

                // The header and reviews are stored before binding, so a later view rebuild can
                // replay them.
                bindHeaderAndReviews();

                if (sectionsArray != null) {
                    sections = new ArrayList<>(sectionsArray.length());
                    for (int i=0; i<sectionsArray.length(); i++) {
                        JSONObject obj = sectionsArray.optJSONObject(i);
                        if (obj != null) {
                            sections.add(new DetailSection(obj));
                        }
                    }
                    // Update
                    bindSections();
                }

                // Start an Indexing action.
                AppUtils.startIndexingAction(apiClient,
                        AppUtils.buildDetailViewAction(getActivity(), title,
                                url, appId, listingId));

                // Set last, so a JSONException anywhere above leaves loaded false and the bookmark
                // action disabled.
                loaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
                updateLoadingState(false);
                return;
            }
            updateLoadingState(true);
        } else {
            updateLoadingState(false);
        }
    }

    private void updateActionBarTitle() {
        // appName stays null until a reply arrives, so the title is left untouched before then.
        // The cast needs the host to be of this type.
        if (appName != null) {
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(appName);
        }
    }

    private void toggleBookmark() {
        // The count is read before any change, and both the cap and the analytics use it. With 99
        // saved, a new bookmark is allowed and logged as 100; with 100 saved, adding is refused.
        int count = Bookmark.getCount(getActivity());
        // A held bookmark is always removed, whatever the ids or the count.
        if (bookmark != null) {
            bookmark.delete(getActivity());
            bookmark = null;
            // Toast
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookmark_removed), Toast.LENGTH_SHORT).show();
            // Refresh
            updateBookmarkIcon(false);
            Analytics.trackEvent("Detail", "Bookmark", "Removed");
            Analytics.trackEvent("Bookmark", "Remove count", "" + count);
        } else if (appId > 0 && listingId > 0) {
            if (count >= 100) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookmark_exceeded), Toast.LENGTH_SHORT).show();
                Analytics.trackEvent("Detail", "Bookmark", "Reached Max");
            } else {
                bookmark = new Bookmark(appId, listingId);
                bookmark.save(getActivity());
                // Toast
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show();
                // Refresh
                updateBookmarkIcon(true);
                Analytics.trackEvent("Detail", "Bookmark", "Added");
                Analytics.trackEvent("Bookmark", "Add count", "" + (count + 1));
            }
        }
    }

    private void updateBookmarkIcon(boolean on) {
        if (bookmarkMenuItem != null) {
            if (on) {
                bookmarkMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_bookmark_added));
            } else {
                bookmarkMenuItem.setIcon(getResources().getDrawable(R.drawable.ic_action_bookmark));
            }
        }
    }

    private void refreshBookmarkState() {
        // Storage is checked only while no bookmark is held. Once one is found or saved, later
        // calls just refresh the icon.
        if (bookmark == null && appId > 0 && listingId > 0) {
            bookmark = new Bookmark(appId, listingId);
            // Check if exist
            if (!bookmark.exists(getActivity())) {
                // set to null if doesn't exist
                bookmark = null;
            }
        }
        updateBookmarkIcon(bookmark != null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
        // The menu may be built before or after loading finishes. Syncing here and in
        // updateLoadingState covers both orders.
        refreshBookmarkState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                // The share text is the title, a dash, and the url after AppUtils.addShareParams.
                if (url != null && title != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, title + " - " + AppUtils.addShareParams(url));
                    startActivity(Intent.createChooser(sendIntent, "Share with"));

                    Analytics.trackEvent("Detail", "Share");
                }
                break;
            case R.id.action_browser:
                if (url != null) {
                    // Here the url goes through AppUtils.addReferralParams before the chooser is
                    // built from other apps' intents. If none are found, the tap does nothing.
                    Uri uri = Uri.parse(AppUtils.addReferralParams(url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    ArrayList<Intent> otherAppIntents = AppUtils.getOtherAppIntents(getActivity(), intent);
                    if (otherAppIntents.size() > 0) {
                        Intent firstIntent = otherAppIntents.remove(0);
                        Intent finalIntent = Intent.createChooser(firstIntent, "Open with");
                        finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherAppIntents.toArray(new Parcelable[]{}));

                        startActivity(finalIntent);
                        // Track action
                        Analytics.trackEvent("Detail", "Opened in Browser");
                    }
                }
                break;
            case R.id.action_bookmark:
                // Ignored until a reply has loaded, so no bookmark is made from ids the reply may
                // still replace.
                if (isLoaded()) {
                    toggleBookmark();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Callback passed to the header and review views
    public interface DetailCallback {
        void showReviews();
        void writeReview();
    }

    /**
     * Created with the instance, before any view exists, so bindHeaderAndReviews hands the same
     * callback to both views on every rebind.
     */
    private DetailCallback detailCallback = new DetailCallbackHandler(this);

}
