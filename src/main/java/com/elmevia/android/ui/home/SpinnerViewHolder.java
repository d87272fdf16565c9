/*
 * Inflates the layout for a home row that carries no data of its own, choosing it by view type and
 * pairing it with ViewTypeItem, a list item that holds only that type, so bind has nothing to fill
 * in.
 */
package com.elmevia.android.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;

public class SpinnerViewHolder extends HomeViewHolder {

  public SpinnerViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
    this(inflateView(inflater, parent, viewType));
  }

  public SpinnerViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void bind(HomeItem item, Picasso imageLoader) {
  }

  /**
   * Maps type 1 to the spinner layout and type 80 to the static bookmark layout; any other type
   * leaves layoutId at 0.
   */
  public static View inflateView(LayoutInflater inflater, ViewGroup parent, int viewType) {
    int layoutId = 0;

    switch (viewType) {
      case 1:
        layoutId = R.layout.view_home_spinner;
        break;
      case 80:
        layoutId = R.layout.view_home_static_bookmark;
        break;
    }

    // Unknown view types get an empty placeholder view
    return layoutId != 0  ? inflater.inflate(layoutId, parent, false) : new View(inflater.getContext());
  }

  public static class ViewTypeItem implements HomeItem {

    private int viewType;

    public ViewTypeItem(int viewType) {
      this.viewType = viewType;
    }

    @Override
    public int getViewType() {
      return viewType;
    }
  }
}
