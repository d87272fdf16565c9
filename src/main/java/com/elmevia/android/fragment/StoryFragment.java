/*
 * Shows a list of story cards on top of GridFragment, wiring StoryCardListener to the adapter for
 * taps. Each resume starts a story request unless one is already loading; GridFragment returns the
 * JSON to parseResults, which replaces the adapter's items with cards built from the "stories"
 * array.
 */
package com.elmevia.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevia.android.adapter.ListingAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.ui.home.HomeViewHolder;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.CardItemAnimator;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryFragment extends GridFragment {

    /**
     * Created with this fragment as owner so it can start activities from the fragment's context.
     */
    private ListingAdapter.CardClickListener storyListener = new StoryCardListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the listener is in place before any card is bound.
        getAdapter().setCardClickListener(storyListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Analytics.trackScreen(getActivity(), "StoryScreen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips a new request while one is in progress, so returning to the screen mid-load does
        // not start a second one.
        if (!isLoading()) {
            loadStories();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.trackScreen("StoryScreen");
    }

    private void loadStories() {
        // A status of 0 reaches the request branch of onTaskStatus.
        onTaskStatus(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) super.onCreateView(inflater, container, savedInstanceState);
        // Replaces the default animator with CardItemAnimator on the RecyclerView built by
        // GridFragment.
        recyclerView.setItemAnimator(new CardItemAnimator(recyclerView));
        return recyclerView;
    }

    @Override
    protected void onTaskStatus(int status) {
        // A status of 0 or less requests the stories (request type 20) tagged with the app identifier.
        if (status <= 0) {
            Bundle extras = new Bundle();
            extras.putString("app_identifier", getString(R.string.app_identifier));
            super.loadData(20, extras);
        }
    }

    @Override
    protected void parseResults(JSONObject response) {
        // A null response or a missing array passes null to fromJson.
        JSONArray stories = response != null ? response.optJSONArray("stories") : null;
        // Items are cleared first, so each load replaces the list instead of appending.
        getAdapter().clearItems();
        getAdapter().setItems(HomeViewHolder.fromJson(stories));
    }
}
