/*
 * Home-feed header row whose height can be set per item: a HeaderItem with a positive height
 * replaces the row's layout params, otherwise the inflated layout's height stands.
 */
package com.elmevia.android.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;

public class HomeHeaderHolder extends HomeViewHolder {

    private View headerView;

    public HomeHeaderHolder(LayoutInflater inflater, ViewGroup parent) {
        this(inflater.inflate(R.layout.view_home_header, parent, false));
    }

    public HomeHeaderHolder(View headerView) {
        super(headerView);
        this.headerView = headerView;
    }

    @Override
    public void bind(HomeItem item, Picasso imageLoader) {
        HeaderItem headerItem = (HeaderItem)item;
        // A zero or negative height keeps the current params.
        if(headerItem.height > 0){
            this.headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerItem.height));
        }
    }

    public static class HeaderItem implements HomeItem {
        @Override
        public int getViewType() {
            // View type 0 identifies header rows.
            return 0;
        }

        public int height;
    }

}
