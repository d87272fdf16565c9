/*
 * Shows a horizontal strip of topic cards as a single row of the home list. The holder's view is
 * itself a RecyclerView with its own TopicAdapter; fromJson turns the JSON data array into a
 * TopicListItem, and bind hands its topics to that adapter, which inflates an item view per topic
 * and loads its image with the Picasso instance that bind stored. The adapter and item holder are
 * inner classes so they can reach the outer holder's inflater, imageLoader and cardImageSize.
 */
package com.elmevia.android.ui.home;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.SharedPools;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListViewHolder extends HomeViewHolder {
  protected static String topicListTag = "TopicList";
  private final int cardImageSize;

  private class TopicSpacingDecoration extends RecyclerView.ItemDecoration {

    private int gutter;

    public TopicSpacingDecoration(int gutter) {
      this.gutter = gutter;
    }

    // Gutter before the first item and after every item
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      if (parent.getChildAdapterPosition(view) == 0) {
        outRect.left += gutter;
      }
      outRect.right += gutter;
    }
  }

  private class TopicAdapter extends RecyclerView.Adapter<TopicItemViewHolder> {
    /**
     * Starts empty, so no item views are created or bound before bind supplies topics and the
     * image loader.
     */
    private Topic[] topics;

    public TopicAdapter(){
      topics = new Topic[0];
    }

    @Override
    public TopicItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new TopicItemViewHolder(inflater.inflate(R.layout.view_home_topic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicItemViewHolder holder, int position) {
      Topic topic = topics[position];
      holder.label.setText(topic.name);
      holder.topicId = topic.id;

      // imageLoader is the outer field set by bind, which assigns it before calling setTopics, the
      // only place the adapter gets items.
      imageLoader.load(topic.img)
          .resize(cardImageSize, cardImageSize)
          .centerInside()
          .tag("home")
          .placeholder(R.drawable.img_placeholder)
          .into(holder.image);
    }

    @Override
    public int getItemCount() {
      return topics.length;
    }

    /**
     * Replaces the array by reference and redraws every item.
     */
    public void setTopics(Topic[] topics) {
      this.topics = topics;
      notifyItemRangeChanged(0, topics.length);
      notifyDataSetChanged();
    }
  }

  class TopicItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final ImageView image;
    public int topicId;

    public TopicItemViewHolder(View itemView) {
      super(itemView);
      label = (TextView) itemView.findViewById(R.id.topic_label);
      image = (ImageView) itemView.findViewById(R.id.topic_image);
      // The listener gets both this item holder and the enclosing list holder.
      itemView.setOnClickListener(new TopicItemClickListener(this, TopicListViewHolder.this));
    }

  }

  private static class TopicListItem implements HomeItem {

    private Topic[] topics;

    private TopicListItem(JSONObject item) {
      JSONArray jsonTopics = item.optJSONArray("data");
      if (jsonTopics == null) {
        topics = new Topic[0];
      } else {
        // A missing data array yields an empty array; an element that is not a JSON object leaves
        // a null at its index, so the length still matches the JSON array.
        topics = new Topic[jsonTopics.length()];
        for (int i = 0; i < jsonTopics.length(); i++) {
          JSONObject topic = jsonTopics.optJSONObject(i);
          if (topic != null) {
            this.topics[i] = new Topic(topic.optInt("id"), topic.optString("name"), topic.optString("img"));
          }
        }
      }
    }

    @Override public int getViewType() {
      return 3;
    }
  }

  private static class Topic {
    private int id;
    private String name;
    private String img;

    public Topic(int id, String name, String img) {
      this.id = id;
      this.name = name;
      this.img = img;
    }
  }

  private final TopicAdapter adapter;
  private final LayoutInflater inflater;
  private RecyclerView recyclerView;
  private Picasso imageLoader;

  public TopicListViewHolder(LayoutInflater inflater, ViewGroup parent) {
    this(inflater.inflate(R.layout.view_home_topic_horizontal_list, parent, false));
  }

  public TopicListViewHolder(View itemView) {
    super(itemView);
    Context context = itemView.getContext();
    // The inflated layout's root must be a RecyclerView, since it is cast and used directly as the
    // strip.
    recyclerView = (RecyclerView) itemView;
    adapter = new TopicAdapter();
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
    recyclerView.setHasFixedSize(true);
    recyclerView.addItemDecoration(new TopicSpacingDecoration(AppUtils.getDimensionInt(context, R.dimen.card_gutter)));
    // Item views are recycled through the pool held in SharedPools instead of this RecyclerView's
    // own pool.
    recyclerView.setRecycledViewPool(SharedPools.topicPool);

    // Strip height is the sum of three dimensions: the dual-row card height, the single card
    // height and one keyline.
    int height = AppUtils.getDimensionInt(context, R.dimen.home_card_dual_row_height) + AppUtils.getDimensionInt(context, R.dimen.home_card_height) + AppUtils.getDimensionInt(context, R.dimen.keyline);
    recyclerView.setLayoutParams(new RecyclerView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height));

    this.inflater = LayoutInflater.from(itemView.getContext());
    // Side of the square that topic images are resized into, equal to the card height.
    this.cardImageSize = AppUtils.getDimensionInt(itemView.getContext(), R.dimen.home_card_height);
  }


  @Override
  public void bind(HomeItem item, Picasso imageLoader) {
    // TopicListItem does not override hashCode, so the tag check tells item objects apart by
    // identity; binding the same object again leaves the adapter untouched.
    TopicListItem topicListItem = (TopicListItem) item;
    this.imageLoader = imageLoader;
    // The tag holds the hash of the item last bound, so the adapter is only reset for a new item
    if (recyclerView.getTag() == null || topicListItem.hashCode() != (Integer) recyclerView.getTag()) {
      adapter.setTopics(topicListItem.topics);
      recyclerView.setTag(topicListItem.hashCode());
    }
  }

  public static HomeItem fromJson(JSONObject json) {
    return new TopicListItem(json);
  }
}
