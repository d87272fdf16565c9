/*
 * Home-feed row showing a titled, horizontally scrolling strip of listing cards over a background
 * image. The first card is pushed right by leftPadding, and the title sits in that gap, sliding
 * left and fading as the strip scrolls. updateWidth recomputes the gap from the measured width
 * after every global layout and for each new item, and invalidates the spacing decoration so the
 * offsets follow. bind must run before any card binds, because the card adapter loads images
 * through the Picasso instance that bind stores.
 */
package com.elmevia.android.ui.home;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.SharedPools;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListingListHolder extends HomeViewHolder {

    RecyclerView listingRecycler;
    final TextView title;
    private final ImageView background;
    private final ListingAdapter adapter;
    private final LayoutInflater inflater;
    private final int cardHeight;
    private final int cardImageWidth;
    private final int itemWidth;

    /**
     * Set in bind and used by ListingAdapter.bindItem.
     */
    private Picasso imageLoader;

    protected static String tag = "ListingList";

    public ListingListHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.view_home_listing_horizontal_list, parent, false));
    }

    public ListingListHolder(View view) {
        super(view);


        Context context = view.getContext();

        listingRecycler = (RecyclerView)view.findViewById(R.id.home_listing_container);
        adapter = new ListingAdapter();
        listingRecycler.setAdapter(adapter);
        listingRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The size is fixed because the height is set explicitly below.
        listingRecycler.setHasFixedSize(true);

        listingRecycler.addItemDecoration(new ListingSpacingDecoration(AppUtils.getDimensionInt(context, R.dimen.card_gutter)));
        listingRecycler.setRecycledViewPool(SharedPools.listingPool);

        //Calculate Height for listings
        int listingHeight = AppUtils.getDimensionInt(context, R.dimen.text_size_caption) * 3 +
                AppUtils.getDimensionInt(context, R.dimen.keyline_1) * 3 +
                AppUtils.getDimensionInt(context, R.dimen.keyline) +
                AppUtils.getDimensionInt(context, R.dimen.srp_img_width);
        // The height covers three caption lines, three keyline_1 gaps, one keyline and the square
        // image.
        listingRecycler.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,listingHeight));

        inflater = LayoutInflater.from(view.getContext());

        background = (ImageView)view.findViewById(R.id.home_listing_background);
        title = (TextView)view.findViewById(R.id.home_listing_title);

        cardImageWidth = AppUtils.getDimensionInt(view.getContext(), R.dimen.srp_img_width);
        itemWidth = cardImageWidth + AppUtils.getDimensionInt(view.getContext(), R.dimen.card_gutter);

        cardHeight = AppUtils.getDimensionInt(view.getContext(), R.dimen.home_card_height);
        // The initial gap equals the card height until updateWidth has a measured width.
        leftPadding = cardHeight;

        listingRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Zero when the strip has no children, which leaves the title fully transparent.
                float left = firstChildLeft();

                float padding = leftPadding;
                // Alpha is the share of the gap still visible: leftPadding 200 with the first
                // child at 100 gives alpha 0.5 and a title x of -100, so the title moves with the
                // card edge.
                float pct = Math.max(left / padding, 0f);
                title.setAlpha(pct < 1 ? pct : 1.0f);
                title.setX(left - padding);

            }
        });

        // The measured width is zero until layout, so the gap is recalculated after each layout
        // pass.
        listingRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateWidth();
            }
        });
    }

    /**
     * Left offset of the first card and also the title's width; starts as cardHeight.
     */
    int leftPadding;

    final int firstChildLeft() {
        return listingRecycler.getChildCount() > 0 ? listingRecycler.getChildAt(0).getLeft() : 0;
    }

    private class ListingSpacingDecoration extends RecyclerView.ItemDecoration {

        private int rightSpacing;

        public ListingSpacingDecoration(int rightSpacing) {
            this.rightSpacing = rightSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Only adapter position 0 gets the gap; every card gets the gutter on its right.
            if (position == 0) {
                outRect.left += leftPadding;
            }
            outRect.right += rightSpacing;
        }
    }

    @Override
    public void bind(HomeItem item, Picasso imageLoader) {
        ListingListItem listingItem = (ListingListItem)item;
        // Kept for ListingAdapter.bindItem, which loads the card images with it.
        this.imageLoader = imageLoader;

        title.setText(listingItem.title);

        imageLoader.load(listingItem.backgroundUrl)
                .fit()
                .centerCrop()
                .tag("home")
                .placeholder(R.color.ftb_gray)
                .into(background);

        // ListingListItem does not override hashCode, so the tag identifies the item object; only
        // a different object resets the listings, the gap and the title's visibility.
        if (listingRecycler.getTag() == null || item.hashCode() != ((Integer)listingRecycler.getTag()).intValue()) {
            adapter.setListings(listingItem.listings);
            listingRecycler.setTag(item.hashCode());
            updateWidth();
            title.setVisibility(View.VISIBLE);
            title.setAlpha(1.0f);
        }
    }

    final void updateWidth() {
        int prev = leftPadding;
        // When all cards fit with room to spare they are right-aligned: width 1080, itemWidth 300,
        // two cards and cardHeight 400 give 600 < 680, so the gap is 480; otherwise the gap falls
        // back to cardHeight.
        if (itemWidth * adapter.getItemCount() < listingRecycler.getMeasuredWidth()-cardHeight) {
            leftPadding = listingRecycler.getMeasuredWidth() -  (itemWidth * adapter.getItemCount()) ;
        }else{
            leftPadding = cardHeight;
        }
        // Decorations and the title width are touched only when the gap changes, so repeated
        // layout calls with the same width do nothing.
        if (prev != leftPadding) {
            listingRecycler.invalidateItemDecorations();
            title.setLayoutParams(new FrameLayout.LayoutParams(leftPadding, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public static HomeItem parse(JSONObject json) {
        return new ListingListItem(json);
    }

    private static class ListingEntry {
        private int listingId;
        private String name;
        private String imageUrl;
        private String url;

        public ListingEntry(int listingId, String name, String imageUrl, String url) {
            this.listingId = listingId;
            this.name = name;
            this.imageUrl = imageUrl;
            this.url = url;
        }
    }

    class ListingViewHolder extends RecyclerView.ViewHolder {

        public final TextView label;
        public final ImageView image;
        /**
         * Set on each bind and read by the click listener.
         */
        public String url;

        public ListingViewHolder(View itemView) {
            super(itemView);
            label = (TextView)itemView.findViewById(R.id.listing_label);
            image = (ImageView)itemView.findViewById(R.id.listing_image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UrlHelper.openUrl(view.getContext(), url);
                }
            });
        }

    }

    private class ListingAdapter extends RecyclerView.Adapter<ListingViewHolder> {

        private ListingEntry[] listings = new ListingEntry[0];

        @Override
        public ListingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ListingViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public ListingViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ListingViewHolder(inflater.inflate(R.layout.view_home_listing_item, parent, false));
        }

        public void bindItem(ListingViewHolder holder, int position) {
            ListingEntry listing = listings[position];
            holder.label.setText(listing.name);
            // A recycled holder gets the current card's url before any click on it can fire.
            holder.url = listing.url;

            imageLoader.load(listing.imageUrl)
                    .resize(cardImageWidth, cardImageWidth)
                    .centerInside()
                    .tag("home")
                    .placeholder(R.drawable.img_placeholder)
                    .into(holder.image);
        }

        @Override
        public int getItemCount() {
            return listings.length;
        }

        public void setListings(ListingEntry[] listings) {
            this.listings = listings;
            // The two notify calls together redraw every card.
            notifyItemRangeChanged(0, listings.length);
            notifyDataSetChanged();
        }
    }

    private static class ListingListItem implements HomeItem {

        private ListingEntry[] listings;
        private String backgroundUrl;
        private String title;

        private ListingListItem(JSONObject json) {
            backgroundUrl = json.optString("background");
            title = json.optString("title");
            JSONArray listings = json.optJSONArray("data");
            // A missing "data" array gives an empty strip; non-object entries remain null in the
            // sized array.
            if (listings == null) {
                this.listings = new ListingEntry[0];
            } else {
                this.listings = new ListingEntry[listings.length()];
                for (int i=0; i<listings.length(); i++) {
                    JSONObject listing = listings.optJSONObject(i);
                    if (listing != null) {
                        this.listings[i] = new ListingEntry(listing.optInt("id"),
                                listing.optString("name"),
                                listing.optString("img"),
                                listing.optString("url"));
                    }
                }
            }
        }

        @Override
        public int getViewType() {
            // View type 8 marks listing strips.
            return 8;
        }

    }

}
