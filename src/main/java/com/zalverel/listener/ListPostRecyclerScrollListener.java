/*
 * Starts a background load of a category's next page of posts when the staggered grid shows one of
 * its last two rows. The owner calls setOffset with the number of posts already loaded. onScrolled
 * starts at most one LoadMoreListItems task per distinct offset, on the thread pool, and hands it
 * the category, progress bar and fragment. An offset of zero keeps the listener idle.
 */
package com.zalverel.listener;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.ProgressBar;

import com.zalverel.fragment.ListPostFragment;
import com.zalverel.object.Category;
import com.zalverel.tasks.LoadMoreListItems;

/** Loads the category's next page of posts when the list is scrolled to its end. */
public class ListPostRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final Context context;
    private final StaggeredGridLayoutManager layoutManager;
    private final Category category;
    private final ProgressBar loadingMore;
    private final ListPostFragment fragment;
    private int offset;
    /**
     * Offset of the last load started. It begins at -1 so that the first positive offset always
     * counts as new. Because it is kept, the many scroll events fired while the end stays visible
     * start only one load per offset.
     */
    private int requestedOffset = -1;

    public ListPostRecyclerScrollListener(Context context, StaggeredGridLayoutManager layoutManager, Category category,
                                          ProgressBar loadingMore, ListPostFragment fragment) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.category = category;
        this.loadingMore = loadingMore;
        this.fragment = fragment;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A zero offset means nothing has loaded yet, so scrolling starts no load. A load for a
        // new offset waits until setOffset moves the value past the one already requested.
        if (offset > 0 && offset != requestedOffset && isAtEnd(layoutManager)) {
            requestedOffset = offset;
            new LoadMoreListItems(category, context, loadingMore, null, false, fragment)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offset);
        }
    }

    /** True when one of the last two rows is showing. */
    static boolean isAtEnd(StaggeredGridLayoutManager layoutManager) {
        int last = -1;
        // findLastVisibleItemPositions(null) gives one position per span, and the largest is the
        // last item on screen. Example: 20 items with spans ending at 18 and 19 gives last 19 ≥
        // 18, so the list is at its end. With no items, last stays -1, which is ≥ -2, so an empty
        // list also counts as at its end.
        for (int position : layoutManager.findLastVisibleItemPositions(null)) {
            last = Math.max(last, position);
        }
        return last >= layoutManager.getItemCount() - 2;
    }
}
