/*
 * Base of the home feed holders, with a parser that turns the feed JSON array into HomeItem rows.
 * fromJson compares each object's "type" with the type name each holder class declares, and lets
 * that class parse it. Subclasses bind an item through bind and can use the card click listener
 * set on them.
 */
package com.elmevia.android.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elmevia.android.adapter.ListingAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the home feed holders. Items are parsed by the holder of their kind, named by "type".
 */
public abstract class HomeViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-private so that subclasses in this package can use it while binding; it stays null
     * until it is set.
     */
    ListingAdapter.CardClickListener cardClickListener;

    public HomeViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(HomeItem item, Picasso imageLoader);

    public void setCardClickListener(ListingAdapter.CardClickListener listener) {
        cardClickListener = listener;
    }

    public static ArrayList<HomeItem> fromJson(JSONArray items) {
        ArrayList<HomeItem> homeItems = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject json = items.optJSONObject(i);
            if (json == null) {
                continue;
            }
            // A missing "type" reads as an empty string.
            String type = json.optString("type");
            HomeItem item = null;
            // The checks run in this order and the first match wins, so two holders that share a
            // type name resolve to the earlier one.
            if (type.equals(StoryViewHolder.storyType)) {
                item = StoryViewHolder.fromJson(json);
            } else if (type.equals(VizViewHolder.vizTypeName)) {
                item = VizViewHolder.fromJson(json);
            } else if (type.equals(TopicViewHolder.topicTypeName)) {
                item = TopicViewHolder.fromJson(json);
            } else if (type.equals(TopicListViewHolder.topicListTag)) {
                item = TopicListViewHolder.fromJson(json);
            } else if (type.equals(ListingHolder.tag)) {
                item = ListingHolder.parse(json);
            } else if (type.equals(ListingListHolder.tag)) {
                item = ListingListHolder.parse(json);
            } else if (type.equals("SectionHeader")) {
                item = SectionHeaderHolder.parse(json);
            }
            // Unknown kinds are skipped.
            if (item != null) {
                // A parser that returns null drops the row just like an unknown kind does.
                homeItems.add(item);
            }
        }
        return homeItems;
    }

}
