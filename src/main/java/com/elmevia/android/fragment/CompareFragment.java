/*
 * Shows a side-by-side comparison of two listings. setComparison stores the app and listing ids
 * and calls requestComparison, which starts request 18 on the shared DataLoader with a
 * ServiceReceiver and shows the spinner. The reply comes back through onReceiveResult, which fills
 * the header fields and the section list from JSON and binds them. The fragment is retained, so
 * these fields outlive the activity, and onCreateView and onViewCreated rebind them to the new
 * views. setComparison must come after onCreateView, because showLoading touches views that are
 * set there.
 */
package com.elmevia.android.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.io.DataLoader;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.model.DetailSection;
import com.elmevia.android.ui.DetailSectionsView;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareFragment extends Fragment implements ServiceReceiver.ResultListener {

    /**
     * Replaced by a new list, never cleared, on each reply that carries a sections array.
     */
    private ArrayList<DetailSection> sections = new ArrayList<>();

    // Views
    private DetailSectionsView sectionsView;

    private View header1Container;
    private View header2Container;
    private ImageView image1View;
    private ImageView image2View;
    private TextView title1View;
    private TextView title2View;

    private Picasso imageLoader;
    private ColorDrawable placeholder;

    /**
     * Static, so it is shared by every instance and written again in each onActivityCreated.
     */
    private static int imageHeight;

    private View loadingContainer;
    private View retryButton;
    private View spinner;

    private String title = "Comparing";

    int appId, listingId1, listingId2;
    String listingUrl1, listingUrl2, title1, title2;
    private String imageUrl1, imageUrl2, url;
    private DataLoader dataLoader;

    private ServiceReceiver receiver;

    /**
     * Becomes true only after a success reply with a data object has been parsed without a
     * JSONException.
     */
    private boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this Fragment across Activity Instances
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // The Handler is tied to the looper of the thread that runs onCreate. The receiver is
        // later put into the request bundle.
        receiver = new ServiceReceiver(new Handler());
        dataLoader = DataLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_compare, container, false);

        ViewGroup wrap = (ViewGroup) v.findViewById(R.id.compare_wrap);
        // On a retained instance, the kept sections are built again in the fresh view, so they
        // survive the activity being recreated without holding on to the old activity's views.
        sectionsView = (DetailSectionsView) wrap.findViewById(R.id.compare_sections);
        sectionsView.setSections(sections);
        sectionsView.setSectionOpen(0, true);

        // Find views
        View headerContainer = v.findViewById(R.id.compare_header);
        title1View = (TextView) headerContainer.findViewById(R.id.compare_header_name1);
        title2View = (TextView) headerContainer.findViewById(R.id.compare_header_name2);

        header1Container = headerContainer.findViewById(R.id.compare_header_wrap1);
        header2Container = headerContainer.findViewById(R.id.compare_header_wrap2);

        image1View = (ImageView) headerContainer.findViewById(R.id.compare_header_img1);
        image2View = (ImageView) headerContainer.findViewById(R.id.compare_header_img2);

        loadingContainer = v.findViewById(R.id.loading_container);
        retryButton = loadingContainer.findViewById(R.id.loading_retry);
        spinner = loadingContainer.findViewById(R.id.loading_spinner);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindHeader does work here only once a reply has set title1 or title2, which is the case
        // when the view is rebuilt for a retained instance.
        retryButton.setOnClickListener(new RetryListener(this));
        bindHeader();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setActionBarTitle();

        // bindHeader uses imageLoader, placeholder and imageHeight, so these must be set before a
        // reply binds images.
        imageLoader = Picasso.with(getActivity());
        placeholder = new ColorDrawable(getActivity().getResources().getColor(R.color.ftb_gray));
        imageHeight = AppUtils.getDimensionInt(getActivity(), R.dimen.compare_header_img_height);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is attached in onStart and cleared only in onDestroy, so replies that
        // arrive while the fragment is stopped are still handled.
        receiver.setResultListener(this);
    }

    @Override
    public void onDestroy() {
        receiver.setResultListener(null);
        super.onDestroy();
    }

    public void setComparison(int appId, int listingId1, int listingId2, String url) {
        this.appId = appId;
        this.listingId1 = listingId1;
        this.listingId2 = listingId2;
        this.url = url;
        requestComparison();
    }

    private void setActionBarTitle() {
        if (title != null) {
            // The cast needs the host activity to be of this type or a subclass of it; any other
            // host throws ClassCastException.
            ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
        }
    }

    private void bindHeader() {
        // Each side binds independently, so a listing without a title leaves its half as laid out.
        if (title1 != null) {
            title1View.setText(title1);
            header1Container.setOnClickListener(new Listing1ClickListener(this));
            imageLoader
                    .load(imageUrl1)
                    .resize(imageHeight, imageHeight)
                    .centerInside()
                    .placeholder(placeholder)
                    .into(image1View);
        }
        if (title2 != null) {
            title2View.setText(title2);
            header2Container.setOnClickListener(new Listing2ClickListener(this));
            imageLoader
                    .load(imageUrl2)
                    .resize(imageHeight, imageHeight)
                    .centerInside()
                    .placeholder(placeholder)
                    .into(image2View);
        }
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * On success the whole loading container is hidden. On failure the container stays, but the
     * spinner is swapped for the retry button.
     */
    private void updateLoadingState(boolean success) {
        if (success) {
            loadingContainer.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.GONE);
            retryButton.setVisibility(View.VISIBLE);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    final void requestComparison() {
        Bundle params = new Bundle();
        params.putInt("app_id", appId);
        params.putInt("listing_id1", listingId1);
        params.putInt("listing_id2", listingId2);
        // The receiver travels in the request bundle; its listener, set in onStart, is this
        // fragment.
        params.putParcelable("receiver", receiver);
        dataLoader.load(getActivity(), 18, params);
        showLoading();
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

                // A reply without a data object leaves everything as it was and offers a retry.
                if (dataJson == null) {
                    updateLoadingState(false);
                    return;
                }

                appId = dataJson.optInt("appId");
                url = dataJson.optString("url");

                setActionBarTitle();

                // Header listings
                JSONArray listings = dataJson.optJSONArray("listings");
                // Fewer than two listings leaves the earlier header fields unchanged. Index 0
                // fills the first header and index 1 the second.
                if (listings != null && listings.length() >= 2) {
                    JSONObject j1 = listings.optJSONObject(0);
                    JSONObject j2 = listings.optJSONObject(1);

                    // The null default keeps a missing title null, so bindHeader skips that side
                    // and the share action stays off.
                    title1 = j1.optString("title", null);
                    title2 = j2.optString("title", null);
                    listingUrl1 = j1.optString("url");
                    listingUrl2 = j2.optString("url");

                    JSONObject image1 = j1.optJSONObject("image");
                    if (image1 != null) {
                        imageUrl1 = image1.optString("src", null);
                    }
                    JSONObject image2 = j2.optJSONObject("image");
                    if (image2 != null) {
                        imageUrl2 = image2.optString("src", null);
                    }
                }

                bindHeader();

                // Sections
                JSONArray sectionsArray = dataJson.optJSONArray("sections");
                // A missing sections array keeps the previous list and the previous view contents.
                if (sectionsArray != null) {
                    sections = new ArrayList<>(sectionsArray.length());
                    for (int i = 0; i < sectionsArray.length(); i++) {
                        JSONObject obj = sectionsArray.optJSONObject(i);
                        if (obj != null) {
                            sections.add(new DetailSection(obj));
                        }
                    }
                    // Update
                    sectionsView.setSections(sections);
                    // Opens the first section, so part of the comparison shows at once.
                    sectionsView.setSectionOpen(0, true);
                }

                loaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
                updateLoadingState(false);
                return;
            }
            // Reached for any code-1 reply that got past the data check and parsed.
            updateLoadingState(true);
        } else {
            updateLoadingState(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                // Share needs the page url and both titles. The text reads title1 vs title2 -
                // url?utm_source=app&utm_medium=share.
                if (url != null && title1 != null && title2 != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, title1 + " vs " + title2 + " - " + url + "?utm_source=app&utm_medium=share");
                    startActivity(Intent.createChooser(sendIntent, "Share with"));

                    Analytics.trackEvent("Compare", "Share");
                }
                break;
            case R.id.action_browser:
                if (url != null) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // The first matching intent becomes the chooser's target, and the rest are
                    // passed as initial intents so they appear in the same chooser. If none match,
                    // the tap does nothing.
                    ArrayList<Intent> otherAppIntents = AppUtils.getOtherAppIntents(getActivity(), intent);
                    if (otherAppIntents.size() > 0) {
                        Intent firstIntent = otherAppIntents.remove(0);
                        Intent finalIntent = Intent.createChooser(firstIntent, "Open with");
                        finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, otherAppIntents.toArray(new Parcelable[]{}));

                        startActivity(finalIntent);
                        // Track action
                        Analytics.trackEvent("Compare", "Opened in Browser");
                    }
                }
                break;
        }
        // Both handled actions still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
