/*
 * Base for retained fragments that show a ListingAdapter in a RecyclerView grid and fill it from
 * DataLoader tasks. A subclass calls loadData with a task id and its arguments, and the receiver
 * made in onCreate passes the reply to onReceiveResult. That method ends the adapter's loading
 * state and hands the reply's data object to parseResults. The grid has two columns on screens at
 * least 960dp wide and one column otherwise, and an item may span up to every column. The layout
 * manager's scroll state is saved in onStop and restored in onResume.
 */
package com.elmevia.android.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevia.android.adapter.ListingAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.io.DataLoader;
import com.elmevia.android.io.ServiceReceiver;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.EndScrollListener;
import com.elmevia.android.util.SharedPools;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GridFragment extends Fragment implements ServiceReceiver.ResultListener {
    ListingAdapter adapter;
    GridLayoutManager layoutManager;

    private ServiceReceiver receiver;
    private DataLoader dataLoader;
    private RecyclerView recyclerView;

    /**
     * True from loadData until the next reply arrives; subclasses can also set it through
     * setLoading.
     */
    private boolean loading;
    /**
     * Layout manager state taken in onStop; it outlives activity recreation because the instance
     * is retained.
     */
    private Parcelable scrollState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so onCreate runs once and the receiver, adapter and saved scroll state carry
        // over to each new view.
        setRetainInstance(true);
        receiver = new ServiceReceiver(new Handler());
        receiver.setResultListener(this);
        dataLoader = DataLoader.getInstance();
        adapter = new ListingAdapter(getActivity());
        scrollListener.setCurrentPage(1);
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_home, container, false);
        // Row views are recycled through the static pool, so other RecyclerViews given the same
        // pool can reuse them.
        recyclerView.setRecycledViewPool(SharedPools.recycledViewPool);
        recyclerView.setAdapter(adapter);
        final int spanCount = AppUtils.getScreenWidthDp(getActivity()) >= 960
                ? 2 : 1;
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // An item's column span is capped at spanCount, so an item with span 2 fills the
                // single column on a narrow screen.
                return Math.min(adapter.getItemColumnSpan(position), spanCount);
            }
        });
        final int space = AppUtils.getDimensionInt(getActivity(), R.dimen.card_gutter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // A view on its way out has no position.
                if (position < 0) {
                    return;
                }
                // Example: spanCount 2 with an item span of 1 gives 2 items per row; an item span
                // of 2 gives 1, so full-width items get no side offsets.
                int itemsPerRow = spanCount / Math.min(adapter.getItemColumnSpan(position), spanCount);

                if (space > 0) {
                    // position % itemsPerRow is taken as the column. Inner edges get half a gutter each,
                    // so with space 16 the gap between two columns is 8 + 8.
                    outRect.left = itemsPerRow > 1 && position % itemsPerRow > 0 ? space / 2 : 0;
                    outRect.right = itemsPerRow > 1 && position % itemsPerRow < (itemsPerRow - 1) ? space / 2 : 0;
                    // Every row but the last gets a bottom gutter. With 10 items and 2 per row,
                    // position 7 has 10 - 7 = 3 items left, which is more than 2, so it gets
                    // space. Position 8 has 2 left and gets none.
                    outRect.bottom = state.getItemCount() - position > itemsPerRow ? space : 0;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(scrollListener);
        return recyclerView;
    }

    /**
     * Resume scrolling to previous position, if available.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (scrollState != null) {
            // This runs after onCreateView has built a new layout manager, so a recreated grid
            // returns to the position it had when it was stopped.
            layoutManager.onRestoreInstanceState(scrollState);
        }
    }

    /**
     * Save scroll position.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Taken on every stop and held in the retained instance until the next resume.
        scrollState = layoutManager.onSaveInstanceState();
    }

    protected ListingAdapter getAdapter() {
        return adapter;
    }

    /**
     * The RecyclerView is updated at once only if the view exists; otherwise onCreateView attaches
     * the field's new adapter when the view is built.
     */
    protected void setAdapter(ListingAdapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onDestroy() {
        // With the listener detached, a reply that comes after destroy does not reach this
        // fragment.
        receiver.setResultListener(null);
        adapter.setActive(false);
        super.onDestroy();
    }

    protected void loadData(int task, Bundle args) {
        loading = true;
        adapter.startLoading();
        // The receiver travels inside args so the DataLoader task can send its reply to it. args
        // must not be null, and the caller's bundle is changed.
        args.putParcelable("receiver", receiver);
        dataLoader.load(getActivity(), task, args);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        String results = resultData.getString("results");
        if (results != null) {
            Log.i("results", results);
        }
        // Loading ends on every reply, whatever its result; only resultCode 1 is parsed.
        adapter.stopLoading();
        loading = false;
        if (resultCode == 1) {
            try {
                JSONObject root = new JSONObject(results);
                // optJSONObject gives null when data is absent or is not an object, so
                // parseResults must accept null. A parse failure is only printed.
                parseResults(root.optJSONObject("data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void parseResults(JSONObject data);
    protected abstract void onTaskStatus(int resultCode);

    private EndScrollListener scrollListener =
            new EndScrollListener() {
                @Override
                public void onScrolledToEndOfList() {

                }

                @Override
                public int getScrollOffset() {
                    return GridFragment.this.getScrollOffset();
                }
            };

    /**
     * Returns how far the list has scrolled past the top of item 0, or -1 once item 0 is no longer
     * the first visible item or no child is laid out. Example: a first child whose top is at -40
     * gives 40.
     */
    private int getScrollOffset() {
        int yOffset = -1;
        if (layoutManager.findFirstVisibleItemPosition() == 0 && recyclerView.getChildCount() > 0) {
            yOffset = recyclerView.getChildAt(0).getTop() * -1;
        }
        return yOffset;
    }

    protected void onLayoutChanged(int spanCount, int layoutId) {

    }

    protected void onRefreshed(int resultCode, boolean topped) {

    }

    public boolean isLoading() {
        return loading;
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
    }
}
