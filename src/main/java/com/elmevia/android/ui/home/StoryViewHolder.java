/*
 * Shows one story card on the home list. fromJson parses a JSON object into a StoryItem with view
 * type 4. bind copies its texts into the views, loads the optional image through the supplied
 * Picasso instance, and keeps url, title and graphiq on the holder, where the click listener made
 * in the constructor can reach them.
 */
package com.elmevia.android.ui.home;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.CornerTransform;

import org.json.JSONObject;

public class StoryViewHolder extends HomeViewHolder {
  protected static String storyType = "Story";

  private ImageView imageView;
  private TextView titleView;
  private TextView descriptionView;
  private final TextView authorView;
  private final TextView timestampView;
  private final CornerTransform cornerTransform;

  String url;
  String title;
  boolean graphiq;

  public StoryViewHolder(LayoutInflater inflater, ViewGroup parent) {
    this(inflater.inflate(R.layout.view_home_story, parent, false));
  }

  public StoryViewHolder(View itemView) {
    super(itemView);
    imageView = (ImageView) itemView.findViewById(R.id.story_img);
    titleView = (TextView) itemView.findViewById(R.id.story_title);
    descriptionView = (TextView) itemView.findViewById(R.id.story_description);
    authorView = (TextView) itemView.findViewById(R.id.story_author);
    timestampView = (TextView) itemView.findViewById(R.id.story_timestamp);
    // Built once per holder from 2dp converted to pixels, and reused for every image load.
    cornerTransform = new CornerTransform((int)AppUtils.dpToPx(itemView.getContext(), 2.0F), 0.0F, 4);
    itemView.setOnClickListener(new StoryClickListener(this));
  }

  @Override
  public void bind(HomeItem item, Picasso imageLoader) {
    StoryItem storyItem = (StoryItem) item;

    titleView.setText(storyItem.title);
    descriptionView.setText(storyItem.description);
    authorView.setText(storyItem.author);
    timestampView.setText(storyItem.timestamp);

    // optString yields an empty string for a missing key, so null and empty both hide the image;
    // setting VISIBLE in the other branch restores it on a recycled holder.
    if (storyItem.img == null || storyItem.img.length() == 0) {
      imageView.setVisibility(View.GONE);
    } else {
      imageView.setVisibility(View.VISIBLE);
      imageLoader.load(storyItem.img)
        .fit()
        .centerCrop()
        .tag("home")
        .placeholder(R.color.ftb_gray)
        .transform(cornerTransform)
        .into(imageView);
    }

    url = storyItem.url;
    title = storyItem.title;
    graphiq = storyItem.graphiq;
  }

  public static HomeItem fromJson(JSONObject json) {
    return new StoryItem(json);
  }

  private static class StoryItem implements HomeItem {

    private String title;
    private String description;
    private String timestamp;
    private String author;
    private String url;
    private String img;
    private boolean graphiq;

    private StoryItem(JSONObject json) {
      title = json.optString("title");
      description = json.optString("description");
      // The date is read as seconds and multiplied by 1000 for milliseconds, e.g. 60 becomes
      // 60000; a missing date reads as 0. The relative text is fixed when the item is parsed and
      // does not change as time passes.
      timestamp = DateUtils.getRelativeTimeSpanString(json.optLong("date") * 1000).toString();
      author = json.optString("author");
      url = json.optString("url");
      img = json.optString("img");
      graphiq = json.optBoolean("graphiq");
    }

    @Override
    public int getViewType() {
      return 4;
    }
  }
}
