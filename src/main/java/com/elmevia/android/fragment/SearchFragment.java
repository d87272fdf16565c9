/*
 * A frameless search dialog that sends the typed query to DataLoader and lists the suggestions
 * returned through a ServiceReceiver. search builds a Bundle holding the query, an optional app id
 * and the receiver; onReceiveResult parses the JSON reply, drops it unless its echoed value equals
 * lastQuery, and fills the adapter. getInstance hands out one shared fragment, and show refuses to
 * add it when a fragment with the same tag already exists. While open, the host activity's soft
 * input mode is switched to pan and later restored in dismissSearch.
 */
package com.elmevia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.elmevia.android.adapter.SearchAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.io.DataLoader;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.model.SearchState;
import com.elmevia.android.model.SearchSuggestion;
import com.elmevia.android.ui.SearchTextView;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.LastLocationProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends DialogFragment implements ServiceReceiver.ResultListener {

    private ServiceReceiver serviceReceiver;
    private DataLoader searchService;

    private ListView resultsList;
    SearchAdapter resultsAdapter;

    private View cancelButton;
    View voiceButton;
    View clearButton;

    SearchTextView searchBar;
    private int savedSoftInputMode;
    private SearchDismissListener dismissListener;

    /**
     * Created by getInstance and reused afterwards, so appId and placeholder persist between
     * openings.
     */
    private static SearchFragment instance;
    private int appId;
    private String pendingQuery = "";
    /**
     * Replies whose "val" differs from this are discarded in onReceiveResult.
     */
    String lastQuery = "";
    private String placeholder = "";
    boolean hasVoiceRecognizer = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.SearchDialog);

        // The Handler is bound to the thread calling onCreate, the main thread for fragment
        // callbacks, so results arrive there.
        serviceReceiver = new ServiceReceiver(new Handler());
        searchService = DataLoader.getInstance();
    }

    public static SearchFragment getInstance() {
        if(instance == null) {
            instance = new SearchFragment();
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Saved before switching to pan; dismissSearch puts it back.
        savedSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Created on attach and nulled on detach; onCreateView relies on it existing.
        resultsAdapter = new SearchAdapter(getActivity());

        if(activity instanceof SearchDismissListener) {
            dismissListener = ((SearchDismissListener) activity);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Attached here and removed in onDestroy.
        serviceReceiver.setResultListener(this);

        // A non-empty pending query is copied into the bar once, with the cursor at its end, and
        // then cleared.
        if(pendingQuery.length() > 0) {
            searchBar.setText(pendingQuery);
            searchBar.setSelection(pendingQuery.length());
            pendingQuery = "";
        }

        // Falls back to "a topic" when placeholder is null or empty.
        searchBar.setHint(getResources().getString(R.string.search_hint) + " " + (placeholder != null && placeholder.length() > 0 ? placeholder : "a topic"));

        SearchState searchState = SearchState.getInstance();
        if(searchState.hasSearchData()) {
            Analytics.trackScreen("SearchScreen", searchState.getSearchData());
        } else {
            Analytics.trackScreen("SearchScreen");
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Skips showing when a fragment with this tag is already present.
        if(manager.findFragmentByTag(tag) == null) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        serviceReceiver.setResultListener(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        
        resultsAdapter = null;
        dismissListener = null;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Restores the target saved in onSaveInstanceState after recreation.
        if(savedInstanceState != null) {
            appId = savedInstanceState.getInt("APP_ID");
            placeholder = savedInstanceState.getString("APP_PLACEHOLDER");
        }

        searchBar = (SearchTextView) view.findViewById(R.id.search_bar);
        searchBar.addTextChangedListener(new SearchTextWatcher(this));
        searchBar.setCallback(new SearchBarCallback(this));

        resultsList = (ListView) view.findViewById(R.id.search_results);
        resultsList.setAdapter(resultsAdapter);

        // Recent suggestions fill the list before any query is typed.
        ArrayList<SearchSuggestion> recentItems = LastLocationProvider.getRecentSuggestions(getActivity());
        resultsAdapter.setAllItems(recentItems);

        resultsList.setOnItemClickListener(new ResultItemClickListener(this));
        resultsList.setOnTouchListener(new ResultsTouchListener(this));

        cancelButton = view.findViewById(R.id.search_cancel);
        voiceButton = view.findViewById(R.id.search_voice);
        clearButton = view.findViewById(R.id.search_clear);
        
        cancelButton.setOnClickListener(new CancelClickListener(this));
        clearButton.setOnClickListener(new ClearClickListener(this));

        PackageManager pm = getActivity().getPackageManager();
        // The voice button is shown only if some activity handles speech recognition.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        hasVoiceRecognizer = !activities.isEmpty();

        if(hasVoiceRecognizer) {
            voiceButton.setOnClickListener(new VoiceClickListener(this));
        } else {
            voiceButton.setVisibility(View.GONE);
        }

        view.setOnClickListener(new RootClickListener(this));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("APP_ID", appId);
        outState.putString("APP_PLACEHOLDER", placeholder);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // Voice results: the first recognised string replaces the text, with the cursor at its
            // end.
            case 3:
                if(resultCode == Activity.RESULT_OK) {
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if(results != null && results.size() > 0) {
                        searchBar.setText(results.get(0));
                        searchBar.setSelection(searchBar.length());
                    }
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        // Dismissal always goes through dismissSearch, with analytics tracking on.
        dismissSearch(true);
    }

    public void dismissSearch(boolean trackAnalytics) {
        // The text is cleared first, then the window mode is restored and the listener notified.
        searchBar.setText("");
        super.dismiss();

        getActivity().getWindow().setSoftInputMode(savedSoftInputMode);

        if(dismissListener != null) {
            dismissListener.onSearchDismissed(trackAnalytics);
        }
    }

    public interface SearchDismissListener {
        void onSearchDismissed(boolean trackAnalytics);
    }

    /**
     * An appId above 0 scopes every search to that app; appName becomes the hint suffix.
     */
    public void setSearchTarget(int appId, String appName) {
        this.appId = appId;
        placeholder = appName;
    }

    public void search(String query) {
        Bundle searchParams = new Bundle();
        // Without an activity no request is made, and the loading indicator is stopped.
        if(getActivity() == null) {
            searchBar.setLoading(false);
        } else {
            // A set target sends load type 5 with its app id; otherwise type 0 is sent, adding
            // SearchState's app id only when it is above 0.
            if(appId > 0) {
                searchParams.putString("s", query);
                searchParams.putInt("app_id", appId);
                searchParams.putParcelable("receiver", serviceReceiver);

                searchService.load(getActivity(), 5, searchParams);
            } else {
                searchParams.putString("s", query);
                int searchAppId = SearchState.getInstance().getAppId();
                if(searchAppId > 0) {
                    searchParams.putInt("app_id", searchAppId);
                }
                searchParams.putParcelable("receiver", serviceReceiver);
                searchService.load(getActivity(), 0, searchParams);
            }
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String results = resultData.getString("results");
        if(results != null) {
            Log.i("results", results);
        }

        // Only result code 1 is parsed; other codes just stop the loading indicator.
        if(resultCode == 1) {
            try {
                // Expects an object whose "data" holds the echoed query "val" and a "results"
                // array.
                JSONObject json = new JSONObject(results).getJSONObject("data");

                // ignore responses for queries that are no longer current
                if(!json.optString("val").equals(lastQuery)) {
                    return;
                }

                ArrayList<SearchSuggestion> suggestions = SearchSuggestion.fromJsonArray(json.optJSONArray("results"));
                resultsAdapter.setItems(suggestions);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Reached for every outcome except a stale reply, which returns early and leaves the
        // loading state unchanged.
        searchBar.setLoading(false);
    }

    void openResult(SearchSuggestion suggestion) {
        // Only suggestions of type 4 are opened; other types are ignored.
        switch(suggestion.type) {
            case 4:
                AppUtils.openDetail(getActivity(), suggestion.appId, suggestion.listingId, suggestion.name, suggestion.url);
                break;
        }
    }
}
