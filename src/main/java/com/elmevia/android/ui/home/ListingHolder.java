/*
 * Home-feed card for one listing: app name, title, an HTML summary of key/value data, an optional
 * image and a nested vertical list of reviews. parse turns JSON into a ListingData item. bind
 * copies that item into the views and into the url, app and listing fields read by the card's
 * click handler. The nested review RecyclerView shares a view pool with other cards, is refilled
 * only when a different item is bound, and gets a height of review count times one review row.
 */
package com.elmevia.android.ui.home;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.Review;
import com.elmevia.android.ui.delegate.StarRatingView;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.SharedPools;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

// Displays an app, product title, and its reviews
public class ListingHolder extends HomeViewHolder {

    private final LayoutInflater inflater;
    private final TextView appNameLabel;
    private final RecyclerView reviewList;
    private final ReviewAdapter reviewAdapter;
    private final TextView title;
    private final TextView summary;
    private final ImageView image;
    private final ColorDrawable placeholder;
    /**
     * Set by bind and read by the click listener, so a click before the first bind passes default
     * values.
     */
    String url;
    String appName;
    int appId;
    int listingId;

    private final int imageSize;
    private final int reviewHeight;

    protected static String tag = "Listing";

    public ListingHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.view_home_listing, parent, false));
    }

    public ListingHolder(View view) {
        super(view);

        appNameLabel = (TextView)view.findViewById(R.id.listing_appname);
        image = (ImageView)view.findViewById(R.id.listing_img);
        title = (TextView)view.findViewById(R.id.listing_title);
        summary = (TextView)view.findViewById(R.id.listing_data);
        reviewList = (RecyclerView)view.findViewById(R.id.listing_reviews);
        reviewAdapter = new ReviewAdapter();
        reviewList.setAdapter(reviewAdapter);
        reviewList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        // Its size is fixed because bind gives it an explicit height from the review count.
        reviewList.setHasFixedSize(true);
        // Review row views are recycled across all cards that share SharedPools.reviewPool.
        reviewList.setRecycledViewPool(SharedPools.reviewPool);

        inflater = LayoutInflater.from(view.getContext());

        imageSize = AppUtils.getDimensionInt(view.getContext(), R.dimen.srp_img_width);
        reviewHeight = AppUtils.getDimensionInt(view.getContext(), R.dimen.home_card_review_height);

        placeholder = new ColorDrawable(view.getContext().getResources().getColor(R.color.ftb_gray));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the fields from the latest bind, so a recycled card opens whatever it
                // currently shows.
                UrlHelper.openHomeListingUrl(v.getContext(), url, appName, appId, listingId);
            }
        });
    }

    private class ReviewViewHolder extends RecyclerView.ViewHolder {

        public final TextView content;
        public final TextView header;
        public final StarRatingView rating;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            content = (TextView)itemView.findViewById(R.id.review_content);
            header = (TextView)itemView.findViewById(R.id.review_header);
            rating = (StarRatingView)itemView.findViewById(R.id.review_rating);
        }

    }

    private class ReviewAdapter extends RecyclerView.Adapter<ReviewViewHolder> {

        /**
         * Empty until setReviews is called, so a fresh adapter reports zero items.
         */
        private Review[] reviews = new Review[0];

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup,viewType);
        }

        @Override
        public void onBindViewHolder(ReviewViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public ReviewViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ReviewViewHolder(inflater.inflate(R.layout.view_home_review, parent, false));
        }

        public void bindItem(ReviewViewHolder holder, int position) {
            Review review = reviews[position];
            // The content is wrapped in quotes, and the header is the author name followed by "
            // said:".
            holder.content.setText("\"" + review.content + "\"");
            holder.header.setText(review.author + " said:");
            holder.rating.setStars(review.stars);
        }

        @Override
        public int getItemCount() {
            return reviews.length;
        }

        /**
         * Keeps the given array itself; the two notify calls together redraw every row.
         */
        public void setReviews(Review[] reviews) {
            this.reviews = reviews;
            notifyItemRangeChanged(0, reviews.length);
            notifyDataSetChanged();
        }

    }

    @Override
    public void bind(HomeItem item, Picasso imageLoader) {
        ListingData listingData = (ListingData)item;

        appNameLabel.setText(listingData.appName);

        title.setText(listingData.listingName);

        // description is built by ListingData from bold labels and break tags, so it is rendered
        // as HTML.
        summary.setText(Html.fromHtml(listingData.description));

        // imageUrl is null only when the JSON "img" is missing or null, and then the image view is
        // hidden.
        if (listingData.imageUrl == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            imageLoader.load(listingData.imageUrl)
                    .resize(imageSize, imageSize)
                    .centerInside()
                    .tag("home")
                    .placeholder(placeholder)
                    .into(image);
        }

        // ListingData does not override hashCode, so the tag identifies the item object; binding
        // the same object again leaves the review list untouched.
        if (reviewList.getTag() == null || listingData.hashCode() != ((Integer)reviewList.getTag()).intValue()) {
            reviewAdapter.setReviews(listingData.reviews);
            reviewList.setTag(item.hashCode());
            if(listingData.reviews.length > 0){
                reviewList.setVisibility(View.VISIBLE);
                // The height is count × reviewHeight, e.g. 3 reviews at 80px give 240px, and the
                // list is placed below the listing container.
                RelativeLayout.LayoutParams reviewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listingData.reviews.length * reviewHeight);
                reviewParams.addRule(RelativeLayout.BELOW, R.id.listing_container);
                reviewList.setLayoutParams(reviewParams);
            }else{
                reviewList.setVisibility(View.GONE);
            }
        }

        // Stored last, for the click handler.
        this.appId = listingData.appId;
        this.listingId = listingData.listingId;
        this.url = listingData.url;
        this.appName = listingData.appName;
    }

    public static HomeItem parse(JSONObject json) {
        return new ListingData(json);
    }

    private static class ListingData implements HomeItem {

        private Review[] reviews;
        private String url;
        private String description;
        private String imageUrl;
        private String listingName;
        private String appName;
        private int appId;
        private int listingId;

        private ListingData(JSONObject json) {
            // Missing ids default to 0 and missing strings to "".
            appId = json.optInt("appId");
            listingId = json.optInt("listingId");
            appName = json.optString("appName");
            listingName = json.optString("listingName");

            // Form HTML for description
            JSONObject data = json.optJSONObject("data");


            StringBuilder builder = new StringBuilder();
            if(data != null){
                // Each entry becomes "<b>key:</b> value", followed by a break unless it is the
                // last key.
                Iterator<String> keys = data.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    String value = data.optString(key);

                    //Don't add HTML values without its label
                    if(!AppUtils.containsHtml(value)){
                        builder.append("<b>" + key + ":</b> " + data.optString(key) + (keys.hasNext() ? "<br />" : ""));
                    }
                }
            }
            description = builder.toString();

            url = json.optString("url");
            // isNull is true for an absent key as well as for JSON null, so either one leaves the
            // image hidden.
            imageUrl = json.isNull("img") ? null : json.optString("img");
            JSONArray reviews = json.optJSONArray("reviews");
            if (reviews == null) {
                this.reviews = new Review[0];
            } else {
                // The array is sized to the JSON length; entries that are not objects remain null.
                this.reviews = new Review[reviews.length()];
                for (int i=0; i<reviews.length(); i++) {
                    JSONObject review = reviews.optJSONObject(i);
                    if (review != null) {
                        // Stars are scaled to a 0–1 fraction: 4 becomes 0.8.
                        this.reviews[i] = new Review(review.optString("title"),
                                review.optString("content"),
                                review.optString("author"),
                                review.optInt("stars") / 5.0f);
                    }
                }
            }
        }

        @Override
        public int getViewType() {
            // View type 6 marks single listing cards.
            return 6;
        }

    }

}
