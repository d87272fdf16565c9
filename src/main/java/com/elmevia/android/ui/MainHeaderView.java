/*
 * The header of a detail screen, filled from a JSON object. It shows an image or an image gallery,
 * a title, an optional subtitle, an optional reviews row with a star rating and count, and
 * components built by BaseComponent. initViews inflates the layout and keeps the view references,
 * and setJSONData binds the data to them. Tapping the reviews row calls the DetailCallback's
 * showReviews, but only once a callback has been set.
 */
package com.elmevia.android.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.fragment.DetailFragment;
import com.elmevia.android.ui.component.BaseComponent;
import com.elmevia.android.ui.component.ImageGalleryComponent;
import com.elmevia.android.ui.delegate.StarRatingView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainHeaderView extends FrameLayout implements View.OnClickListener {

    private DetailFragment.DetailCallback detailCallback;

    private View reviewWrap;
    private TextView titleView;
    private TextView subtitleView;
    private TextView reviewView;
    private StarRatingView starRatingView;
    private TextView reviewTextView;
    private ImageView imageView;
    private ImageGalleryComponent imageGalleryView;
    private ViewGroup componentsContainer;

    /**
     * Read from "reviews"."count"; inside this class it is used only in setJSONData.
     */
    private int reviewCount;

    public MainHeaderView(Context context) {
        super(context);
        initViews();
    }

    public MainHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MainHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With a null parent, the layout root's own layout_ attributes are not applied; addView
        // then gives it FrameLayout's default parameters.
        View root = inflate(getContext(), R.layout.view_main_header, null);
        reviewWrap = root.findViewById(R.id.main_header_review_wrap);
        titleView = (TextView)root.findViewById(R.id.main_header_title);
        subtitleView = (TextView)root.findViewById(R.id.main_header_subtitle);
        reviewView = (TextView)root.findViewById(R.id.main_header_review);
        starRatingView = (StarRatingView)root.findViewById(R.id.main_header_review_stars);
        reviewTextView = (TextView)root.findViewById(R.id.main_header_review_text);
        imageGalleryView = (ImageGalleryComponent)root.findViewById(R.id.main_header_image_gallery);
        imageView = (ImageView)root.findViewById(R.id.main_header_image);
        componentsContainer = (ViewGroup)root.findViewById(R.id.main_header_components);
        imageGalleryView.setImageChangeListener(new ImageChangeListener(this));
        addView(root);
    }

    /**
     * Reads "images", "reviews" (with "stars" and "count"), "title", "subtitle" and "components"
     * through opt calls, so a missing key falls back to a default instead of throwing. Components
     * are appended to the container without clearing it first.
     */
    public void setJSONData(JSONObject jsonData) throws JSONException {
        bindImages(jsonData.optJSONArray("images"));

        JSONObject reviewData = jsonData.optJSONObject("reviews");
        if(reviewData != null) {
            reviewWrap.setVisibility(View.VISIBLE);

            DecimalFormat df = new DecimalFormat("0.0");
            // optDouble returns NaN when "stars" is missing; NaN > 0 is false, so the score text
            // is hidden.
            double stars = reviewData.optDouble("stars");
            if(stars > 0) {
                reviewView.setText(df.format(stars));
                // setStars takes a fraction of five stars; for example 4.5 stars shows "4.5" and
                // passes 0.9.
                starRatingView.setStars((float)(stars/5));
            } else {
                reviewView.setVisibility(View.GONE);
            }

            reviewCount = reviewData.optInt("count");
            String reviewCountText;
            // Example: a count of 3 gives "3 reviews", 1 gives "1 review", and 0, a negative value
            // or a missing count gives "No reviews".
            if(reviewCount > 1) {
                reviewCountText = reviewCount + " reviews";
            } else if(reviewCount > 0) {
                reviewCountText = reviewCount + " review";
            } else {
                reviewCountText = "No reviews";
            }
            reviewTextView.setText(reviewCountText);
            reviewWrap.setOnClickListener(this);
        } else {
            reviewWrap.setVisibility(View.GONE);
        }

        titleView.setText(jsonData.optString("title"));


        // optString returns "" for a missing key, so a missing or empty subtitle hides the view.
        // Otherwise the text is HTML-stripped before it is shown.
        if(jsonData.optString("subtitle").length() > 0) {
            subtitleView.setText(AppUtils.stripHtml(jsonData.optString("subtitle")));
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        BaseComponent[] components = BaseComponent.createComponents(getContext(), jsonData.optJSONArray("components"));
        for (int i = 0; i < components.length; i++) {
            componentsContainer.addView(components[i]);
        }
    }

    /**
     * There are three cases. No images hides both image views, exactly one image shows it in the
     * single ImageView, and more than one hands the whole array to the gallery.
     */
    private void bindImages(JSONArray images) {
        if(images != null && images.length() != 0) {
            if (images.length() == 1) {
                imageGalleryView.setVisibility(View.GONE);

                JSONObject imageData = images.optJSONObject(0);
                String imageUrl = null;
                if (imageData != null) {
                    imageUrl = imageData.optString("src");
                }
                // imageUrl is null only when the first entry is not a JSON object; an entry
                // without "src" gives "". Either case hides the image.
                if (imageUrl != null && imageUrl.length() != 0) {
                    imageView.setVisibility(View.VISIBLE);
                    ColorDrawable placeholder = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.ftb_gray));
                    // The image is resized to a dd_img_width square, and centerInside keeps its
                    // aspect ratio inside that square. The gray placeholder shows until the image
                    // loads.
                    Picasso.with(getContext()).load(imageUrl)
                            .resizeDimen(R.dimen.dd_img_width, R.dimen.dd_img_width)
                            .centerInside()
                            .placeholder(placeholder)
                            .into(imageView);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            } else {
                imageView.setVisibility(View.GONE);
                // The gallery's visibility is not set here, so it keeps whatever it already has.
                imageGalleryView.setImages(images);
            }
        } else {
            imageView.setVisibility(View.GONE);
            imageGalleryView.setVisibility(View.GONE);
        }
    }

    public void setDetailCallback(DetailFragment.DetailCallback cb) {
        detailCallback = cb;
    }

    @Override
    public void onClick(View view) {
        // Without a callback, a tap does nothing and no event is tracked.
        if(detailCallback != null) {
            detailCallback.showReviews();
            Analytics.trackEvent("Detail", "Main Header", "Clicked to see reviews");
        }
    }
}
