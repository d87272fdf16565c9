/*
 * Shows a single topic card on the home list. fromJson reads id, name and an optional image URL
 * into a TopicItem with view type 9. bind applies the card tint and text colors, sets the name,
 * loads or hides the image, and stores topicId and topicName on the holder for the click listener
 * made in the constructor.
 */
package com.elmevia.android.ui.home;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

import org.json.JSONObject;

public class TopicViewHolder extends HomeViewHolder {
  protected static String topicTypeName = "Topic";

  int topicId;
  String topicName;

  private final ImageView imageView;
  private final TextView nameView;
  private final TextView buttonView;
  private final int imageSize;
  private final Drawable background;
  private final View itemView;

  private static class TopicItem implements HomeItem {

    private int id;
    private String name;
    private String img;
    private int cardColor;

    private TopicItem(JSONObject json) {
      id = json.optInt("id");
      name = json.optString("name");
      // isNull is true for both a missing key and a JSON null, so either gives a null img, which
      // bind treats like an empty string.
      img = json.isNull("img") ? null : json.optString("img");
    }

    @Override
    public int getViewType() {
      return 9;
    }
  }

  public TopicViewHolder(LayoutInflater inflater, ViewGroup parent) {
    this(inflater.inflate(R.layout.view_home_topic, parent, false));
  }

  public TopicViewHolder(View itemView) {
    super(itemView);
    imageView = (ImageView) itemView.findViewById(R.id.topic_img);
    nameView = (TextView) itemView.findViewById(R.id.topic_title);
    buttonView = (TextView) itemView.findViewById(R.id.topic_btn);
    // Side of the square the topic image is resized into.
    imageSize = AppUtils.getDimensionInt(itemView.getContext(), R.dimen.home_card_topic_image);
    this.itemView = itemView;

    // mutate gives this holder its own drawable state, so the color filter set in bind does not
    // change other card backgrounds loaded from the same resource; the same drawable is reused on
    // every bind.
    background = this.itemView.getContext().getResources().getDrawable(R.drawable.card_background).mutate();

    itemView.setOnClickListener(new TopicClickListener(this));
  }

  @Override
  public void bind(HomeItem item, Picasso imageLoader) {
    TopicItem topicItem = (TopicItem) item;

    // Both branches set the background and both text colors, because a recycled holder keeps
    // whatever the previous item applied. A non-zero cardColor tints the card by multiplying and
    // switches the text to white. Zero applies a white multiply, which leaves the card colors as
    // they are.
    if (topicItem.cardColor != 0) {

      background.setColorFilter(topicItem.cardColor, PorterDuff.Mode.MULTIPLY);
      AppUtils.setBackground(itemView, background);

      nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
      buttonView.setTextColor(itemView.getContext().getResources().getColor(R.color.white));
    } else {
      background.setColorFilter(itemView.getContext().getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
      AppUtils.setBackground(itemView, background);
      nameView.setTextColor(itemView.getContext().getResources().getColor(R.color.text_gray_dark));
      buttonView.setTextColor(itemView.getContext().getResources().getColor(R.color.text_gray));
    }

    nameView.setText(topicItem.name);

    if (topicItem.img == null || topicItem.img.length() == 0) {
      imageView.setVisibility(View.GONE);
    } else {
      imageView.setVisibility(View.VISIBLE);
      // resize with centerInside scales the image to fit inside imageSize by imageSize keeping its
      // aspect ratio; unlike the story card, no placeholder is shown while it loads.
      imageLoader.load(topicItem.img)
        .resize(imageSize, imageSize)
        .centerInside()
        .tag("home")
        .into(imageView);
    }

    // Kept on the holder after the views are filled, for reading when the card is clicked.
    topicId = topicItem.id;
    topicName = topicItem.name;
  }

  public static HomeItem fromJson(JSONObject json) {
    return new TopicItem(json);
  }
}
