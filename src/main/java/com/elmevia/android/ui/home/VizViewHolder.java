/*
 * Shows a Viz card on the home list. fromJson reads app name, link, image URL, title and the
 * image's pixel size into a VizItem with view type 5. bind shows the app name, loads the image,
 * sets the view's ratio from that size, and keeps url and title on the holder for the click
 * listener attached in the constructor.
 */
package com.elmevia.android.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.ui.widget.FixedRatioImageView;

import org.json.JSONObject;

public class VizViewHolder extends HomeViewHolder {
  protected static String vizTypeName = "Viz";

  /**
   * Start empty rather than null, so they hold strings even before the first bind.
   */
  String url = "";
  String title = "";

  private FixedRatioImageView imageView;
  private TextView appNameView;

  private static class VizItem implements HomeItem {

    private String appName;
    private String url;
    private String img;
    private final String title;
    private int width;
    private int height;

    private VizItem(JSONObject json) {
      appName = json.optString("app_name");
      url = json.optString("url");
      img = json.optString("img");
      title = json.optString("title");
      width = json.optInt("width");
      height = json.optInt("height");
    }

    @Override
    public int getViewType() {
      return 5;
    }
  }

  public VizViewHolder(View itemView) {
    super(itemView);
    imageView = (FixedRatioImageView) itemView.findViewById(R.id.widget_img);
    appNameView = (TextView) itemView.findViewById(R.id.widget_app_name);
    itemView.setOnClickListener(new VizClickListener(this));
  }

  public VizViewHolder(LayoutInflater inflater, ViewGroup parent) {
    this(inflater.inflate(R.layout.view_home_viz, parent, false));
  }

  @Override
  public void bind(HomeItem item, Picasso imageLoader) {
    VizItem vizItem = (VizItem) item;
    appNameView.setText(vizItem.appName);
    // Load at a fixed width of 1000, keeping the image's aspect ratio (within 1000 by 1000 when
    // the width is unknown)
    imageLoader.load(vizItem.img)
      .resize(1000, vizItem.width > 0 ? (1000 * vizItem.height)/vizItem.width : 1000)
      .centerInside()
      .tag("home")
      .into(imageView);

    // The ratio is width over height, e.g. 800 by 600 gives about 1.33; for the same size the
    // resize above asks for 1000 by 750.
    imageView.setRatio(vizItem.width / (float) vizItem.height);

    url = vizItem.url;
    title = vizItem.title;
  }

  public static HomeItem fromJson(JSONObject json) {
    return new VizItem(json);
  }
}
