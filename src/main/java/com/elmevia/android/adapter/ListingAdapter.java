/*
 * Feeds a RecyclerView with HomeItem rows, picking a holder class from each item's view type and
 * binding it with one shared Picasso instance and the card click listener. While loading is on,
 * one extra spinner row follows the items, and getItem returns spinnerItem for that index.
 * getItemColumnSpan tells a grid layout how many columns each row takes. setActive resumes or
 * cancels image requests tagged "home".
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elmevia.android.ui.home.HomeHeaderHolder;
import com.elmevia.android.ui.home.HomeItem;
import com.elmevia.android.ui.home.HomeViewHolder;
import com.elmevia.android.ui.home.ListingHolder;
import com.elmevia.android.ui.home.ListingListHolder;
import com.elmevia.android.ui.home.SectionHeaderHolder;
import com.elmevia.android.ui.home.SpinnerViewHolder;
import com.elmevia.android.ui.home.StoryViewHolder;
import com.elmevia.android.ui.home.TopicListViewHolder;
import com.elmevia.android.ui.home.TopicViewHolder;
import com.elmevia.android.ui.home.VizViewHolder;
import com.elmevia.android.util.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Home feed cards, with a spinner row at the end while loading. Cards take one column, the other
 * rows the full width.
 */
public class ListingAdapter extends RecyclerView.Adapter<HomeViewHolder> {

    private final LayoutInflater inflater;
    private final Picasso imageLoader;
    private final int spanCount;
    private final ArrayList<HomeItem> items = new ArrayList<>();
    /**
     * One spinner item is reused for the trailing loading row; its view type 1 falls to the
     * default SpinnerViewHolder branch of onCreateViewHolder.
     */
    private final HomeItem spinnerItem = new SpinnerViewHolder.ViewTypeItem(1);
    /**
     * When true, getItemCount counts one extra row at index items.size().
     */
    private boolean loading;
    private CardClickListener cardClickListener;

    /**
     * On a screen 600dp wide spanCount is 1 and every row spans one column; at 960dp or wider,
     * full-width rows span 2.
     */
    public ListingAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        imageLoader = Picasso.with(context);
        // Same column count as GridFragment's layout manager.
        spanCount = AppUtils.getScreenWidthDp(context) >= 960 ? 2 : 1;
    }

    public void setCardClickListener(CardClickListener listener) {
        cardClickListener = listener;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<HomeItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void startLoading() {
        if (!loading) {
            loading = true;
            // The spinner sits at index items.size(), so that is the inserted position; the guard
            // keeps a second call from reporting the row twice.
            notifyItemInserted(items.size());
        }
    }

    public void stopLoading() {
        if (loading) {
            loading = false;
            // Removed at index items.size(), the spinner's position; the guard ignores a stop that
            // has no matching start.
            notifyItemRemoved(items.size());
        }
    }

    /**
     * true resumes and false cancels the "home" requests the holders make.
     */
    public void setActive(boolean active) {
        if (active) {
            imageLoader.resumeTag("home");
        } else {
            imageLoader.cancelTag("home");
        }
    }

    public int getItemColumnSpan(int position) {
        // Positions outside the rows, e.g. -1 or getItemCount(), span one column.
        if (position < 0 || position >= getItemCount()) {
            return 1;
        }
        // Types 4, 5, 6 and 9 take one column, and every other type, including the spinner's 1,
        // takes spanCount. With spanCount 2, a section header fills both columns while two story
        // cards sit side by side.
        switch (getItem(position).getViewType()) {
            case 4:
            case 5:
            case 6:
            case 9:
                return 1;
            default:
                return spanCount;
        }
    }

    private HomeItem getItem(int position) {
        // Any index at or past items.size() maps to the spinner; that index is reached only while
        // loading adds the extra row.
        return position < items.size() ? items.get(position) : spinnerItem;
    }

    @Override
    public int getItemCount() {
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 0, 2, 3, 4, 5, 6, 8 and 9 have their own holders; any other type, such as the
        // spinner's 1, builds a SpinnerViewHolder that is given the type.
        switch (viewType) {
            case 0:
                return new HomeHeaderHolder(inflater, parent);
            case 2:
                return new SectionHeaderHolder(inflater, parent);
            case 3:
                return new TopicListViewHolder(inflater, parent);
            case 4:
                return new StoryViewHolder(inflater, parent);
            case 5:
                return new VizViewHolder(inflater, parent);
            case 6:
                return new ListingHolder(inflater, parent);
            case 8:
                return new ListingListHolder(inflater, parent);
            case 9:
                return new TopicViewHolder(inflater, parent);
            default:
                return new SpinnerViewHolder(inflater, parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        // The listener is set before every bind, so a recycled holder always carries the current
        // one, which is null if none was set.
        holder.setCardClickListener(cardClickListener);
        holder.bind(getItem(position), imageLoader);
    }

    /**
     * The holders receive these callbacks through setCardClickListener.
     */
    public interface CardClickListener {
        void onStoryClicked(String url, String title, boolean isGraphiq, String storyType);

        void onEventTracked(int category, int event, String eventate, String itemPosition, String title);

        void onLoadFailed(int reason, String url, String description);
    }

}
