/*
 * Loads the reviews for one listing through DataLoader and shows them in a list headed by a rating
 * summary view. setIds stores the ids and starts a request at once, with the receiver attached.
 * The result reaches onReceiveResult, which parses expert reviews and then user reviews into the
 * adapter. It then hides the loading overlay or switches it to retry. The instance is retained, so
 * the adapter, receiver and last reviews JSON outlive view rebuilds, and onCreateView refills the
 * header from the stored JSON.
 */
package com.elmevia.android.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.elmevia.android.adapter.ReviewAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.io.DataLoader;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.model.Review;
import com.elmevia.android.ui.widget.OverviewStarRatingView;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsFragment extends Fragment implements ServiceReceiver.ResultListener {
    private DataLoader dataLoader;
    private ServiceReceiver receiver;
    private ReviewAdapter adapter;
    private int appId, listingId, padding;
    private View loadingContainer, spinner, retryView;
    /**
     * Set after a successful response that carries a data object and read by isLoaded; nothing
     * resets it to false.
     */
    private boolean loaded = false;
    private OverviewStarRatingView ratingView;
    /**
     * Last reviews object received, kept so that a rebuilt header can be filled without a new
     * request.
     */
    private JSONObject reviewsJson;
    private ListView listView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps receiver, adapter and reviewsJson across configuration
        // changes; onCreate does not run again, but onCreateView does.
        setRetainInstance(true);
        receiver = new ServiceReceiver(new Handler());
        dataLoader = DataLoader.getInstance();
        adapter = new ReviewAdapter(getActivity(), 0);
        padding = AppUtils.getDimensionInt(getActivity(), R.dimen.keyline);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_reviews, container, false);
        listView = (ListView) v.findViewById(android.R.id.list);

        FrameLayout header = new FrameLayout(getActivity());
        ratingView = new OverviewStarRatingView(getActivity());
        // Reapplies reviews from an earlier result when the views are rebuilt after a
        // retained-instance recreation.
        if(reviewsJson != null) {
            ratingView.setJsonData(reviewsJson);
        }
        header.setPadding(padding,padding,padding,padding);
        header.addView(ratingView);
        // The header is added before setAdapter, the order older ListView versions require.
        listView.addHeaderView(header);
         listView.setAdapter(adapter);

        loadingContainer = v.findViewById(R.id.loading_container);
        retryView = loadingContainer.findViewById(R.id.loading_retry);
        spinner = loadingContainer.findViewById(R.id.loading_spinner);
        retryView.setOnClickListener(new RetryClickListener(this));
        return v;
    }

    public void onStart() {
        super.onStart();
        receiver.setResultListener(this);
    }

    public void onDestroy() {
        // Detaching the listener means results that arrive after destruction are not delivered to
        // this fragment.
        receiver.setResultListener(null);
        super.onDestroy();
    }

    /**
     * Starts a request at once, so this must run after both onCreate and onCreateView: the request
     * needs the data loader and receiver, and showLoading needs the loading views.
     */
    public void setIds(int appId, int listingId) {
        this.appId = appId;
        this.listingId = listingId;
        requestReviews();
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
    }

    //true is hide, false shows the retry view
    private void updateLoadingState(boolean shouldHide) {
        // On false the container stays visible and only the spinner is swapped for the retry view.
        if (shouldHide) {
            loadingContainer.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.GONE);
            retryView.setVisibility(View.VISIBLE);
        }
    }

    final void requestReviews() {
        Bundle bundle = new Bundle();
        bundle.putInt("app_id", appId);
        bundle.putInt("listing_id", listingId);
        bundle.putParcelable("receiver", this.receiver);

        // The ids and receiver travel in the Bundle under app_id, listing_id and receiver, and the
        // response comes back through the receiver to onReceiveResult.
        dataLoader.load(getActivity(), 9, bundle);
        showLoading();
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String results = resultData.getString("results");
        if (results != null) {
            Log.i("results", results);
        }

        // Any other code, or a reply that fails to parse, shows retry.
        if (resultCode == 1) { // if request is successful
            try {
                JSONObject json = new JSONObject(results);
                JSONObject data = json.optJSONObject("data");

                // Returns early, so loaded keeps its current state; the overlay is hidden.
                if (data == null) { // no reviews are found
                    updateLoadingState(true);
                    return;
                }

                JSONObject reviews = data.optJSONObject("reviews");

                if (reviews != null) {
                    reviewsJson = reviews;
                    ratingView.setJsonData(reviews);
                    // Expert reviews come first, then user reviews, each flagged through the
                    // Review constructor's boolean; e.g. 2 expert and 3 user entries give 5 items,
                    // the first two flagged true.
                    ArrayList<Review> reviewList = new ArrayList<>();
                    JSONArray expertReviews = reviews.optJSONArray("expert");

                    if (expertReviews != null) {
                        for (int i = 0; i < expertReviews.length(); i++) {
                            reviewList.add(new Review(expertReviews.optJSONObject(i), true));
                        }
                    }

                    JSONArray userReviews = reviews.optJSONArray("user");

                    if (userReviews != null) {
                        for (int i = 0; i < userReviews.length(); i++) {
                            reviewList.add(new Review(userReviews.optJSONObject(i), false));
                        }
                    }

                    // Appends to whatever the adapter already holds.
                    adapter.addAll(reviewList);
                    adapter.notifyDataSetChanged();
                }

                // Reached whenever data exists, even when it has no reviews object.
                loaded = true;

            } catch (JSONException e) {
                e.printStackTrace();
                updateLoadingState(false);
                return;
            }

            //data was loaded, hide the spinner
            updateLoadingState(true);

        } else {
            //data failed to load, show retry
            updateLoadingState(false);
        }
    }
}
