/*
 * Pages through search results as the user scrolls. The next offset is the size of the shared
 * posts list, which LoadMoreSearchItems receives together with the adapter. A load starts only
 * when the list has grown past the last requested offset and
 * ListPostRecyclerScrollListener.isAtEnd reports one of the last two rows visible.
 */
package com.zalverel.listener;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.ProgressBar;

import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.object.PostListItem;
import com.zalverel.tasks.LoadMoreSearchItems;

import java.util.List;

/** Loads more results of a search when the list is scrolled to its end. */
public class SearchPostRecyclerScrollListener extends RecyclerView.OnScrollListener {
    private final Context context;
    private final StaggeredGridLayoutManager layoutManager;
    private final String searchTerm;
    private final ProgressBar loadingMore;
    private final List<PostListItem> posts;
    private final ListPostsAdapter adapter;
    private int requestedOffset;

    public SearchPostRecyclerScrollListener(Context context, StaggeredGridLayoutManager layoutManager, String searchTerm,
                                            ProgressBar loadingMore, int count, List<PostListItem> posts, ListPostsAdapter adapter) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.searchTerm = searchTerm;
        this.loadingMore = loadingMore;
        this.posts = posts;
        this.adapter = adapter;
        // count - 1 lets the first page trigger a load as soon as it is shown. Example: count 10
        // gives 9, and posts.size() 10 > 9 loads from offset 10. If that load adds nothing, the
        // size stays 10, which is not above 10, so paging stops.
        this.requestedOffset = count - 1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The offset is read from the list every time, so rows added by a finished load move it
        // forward without any setter.
        int offset = posts.size();
        if (offset > requestedOffset && ListPostRecyclerScrollListener.isAtEnd(layoutManager)) {
            requestedOffset = offset;
            new LoadMoreSearchItems(searchTerm, context, loadingMore, null, posts, adapter)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, offset);
        }
    }
}
