/*
 * The reviews block of the detail screen. It shows a star overview, every highlighted review from
 * the JSON rendered by ReviewAdapter with its text clipped to three lines, a "see all" link and a
 * write button. When there is at least one highlight, the whole view becomes clickable and opens
 * the full reviews. The write button asks for a new review. Both actions go through the
 * DetailCallback and do nothing until one is set.
 */
package com.elmevia.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmevia.android.adapter.ReviewAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.DetailFragment;
import com.elmevia.android.model.Review;
import com.elmevia.android.ui.widget.OverviewStarRatingView;
import com.elmevia.android.util.Analytics;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewSectionView extends FrameLayout implements View.OnClickListener {

    private LayoutInflater inflater;
    private OverviewStarRatingView overviewView;
    private ViewGroup highlightContainer;
    private View seeAllView;
    private View writeButton;
    /**
     * True only after setJSONData finds at least one highlight entry; it controls both the click
     * listener and the "see all" link.
     */
    private boolean hasHighlights = false;

    private DetailFragment.DetailCallback detailCallback;

    public ReviewSectionView(Context context) {
        super(context);
        initViews();
    }

    public ReviewSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReviewSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReviewSectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflater = LayoutInflater.from(getContext());
        // The view is inflated with this as parent so layout params resolve, but it is attached
        // separately by addView.
        View view = inflater.inflate(R.layout.view_detail_review, this, false);
        writeButton = view.findViewById(R.id.detail_review_write);
        writeButton.setOnClickListener(this);
        highlightContainer = (ViewGroup)view.findViewById(R.id.detail_review_highlight);
        overviewView = (OverviewStarRatingView)view.findViewById(R.id.detail_review_overview);
        seeAllView = view.findViewById(R.id.detail_review_see_all);
        addView(view);
    }

    public void setJSONData(JSONObject jsonData) {
        overviewView.setJsonData(jsonData);
        JSONArray highlightData = jsonData.optJSONArray("highlight");
        // The flag is reset and the container cleared, so a repeated call replaces the earlier
        // highlights instead of adding to them.
        hasHighlights = false;
        highlightContainer.removeAllViews();
        if(highlightData != null) {
            // A temporary adapter builds each row: item i is added and then getView(i) renders it,
            // which keeps the adapter index equal to the loop index.
            ReviewAdapter adapter = new ReviewAdapter(getContext(), 0);
            for(int i = 0; i < highlightData.length(); i++) {
                JSONObject jsonReview = highlightData.optJSONObject(i);
                // The "expert" flag defaults to false when absent.
                adapter.add(new Review(highlightData.optJSONObject(i), jsonReview.optBoolean("expert", false)));
                View reviewRoot = adapter.getView(i, null, highlightContainer);
                TextView content = (TextView)reviewRoot.findViewById(R.id.review_content);
                // Clips each highlight's body text to three lines.
                content.setMaxLines(3);
                highlightContainer.addView(reviewRoot);
            }
            if(highlightData.length() > 0) {
                hasHighlights = true;
            }
        }

        // Without highlights, the section's own click listener is removed so tapping it does
        // nothing; the write button keeps its separate listener.
        if(hasHighlights) {
            setOnClickListener(this);
            seeAllView.setVisibility(View.VISIBLE);
        } else {
            setOnClickListener(null);
            seeAllView.setVisibility(View.GONE);
        }
    }

    public void setDetailCallback(DetailFragment.DetailCallback cb) {
        detailCallback = cb;
    }

    @Override
    public void onClick(View view) {
        if(detailCallback != null) {
            // The write button is told apart by its id; any other view reaching here is this
            // section, which is clickable only when it has highlights.
            if(view.getId() == R.id.detail_review_write) {
                detailCallback.writeReview();
            } else {
                detailCallback.showReviews();
                Analytics.trackEvent("Detail", "Clicked Reviews Section");
            }
        }
    }
}
