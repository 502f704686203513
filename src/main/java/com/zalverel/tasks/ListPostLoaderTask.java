/*
 * Loads the posts of one category from the local posts-categories table on a background thread and
 * shows them in a recycler. The caller's list is shared: onPreExecute reads its size to decide
 * whether to hide the recycler, and onPostExecute replaces its contents with the loaded rows,
 * notifies the adapter, then switches the recycler and the "nothing" view. Paging is paused for
 * the load: all scroll listeners are removed before it starts, and the given scroll listener is
 * added back afterwards with the list size as its offset.
 */
package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.zalverel.listener.ListPostRecyclerScrollListener;
import com.zalverel.object.PostListItem;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.tools.CommonFunctions;

import java.util.List;

public class ListPostLoaderTask extends AsyncTask<String, Void, List<PostListItem>> {


    private final RecyclerView mRecycler;
    private final RecyclerView.Adapter mAdapter;
    private final Context mContext;
    private final List<PostListItem> postList;
    private final ListPostRecyclerScrollListener mScrollListener;
    private final View mTextNothing;

    public ListPostLoaderTask(Context context, List<PostListItem> post_list_items,
                              RecyclerView.Adapter adapter, RecyclerView recycler,
                              View textNothing, View layout_loading,
                              ListPostRecyclerScrollListener scrollListener) {
        this.mContext = context;
        this.postList = post_list_items;
        this.mAdapter = adapter;
        this.mRecycler = recycler;
        this.mTextNothing = textNothing;
        this.mScrollListener = scrollListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        long start_condition_time = System.currentTimeMillis();

        // An empty list hides the recycler until results arrive; a list that already has items
        // stays visible while it is refreshed.
        if (postList.size() == 0 && mRecycler != null) {
            mRecycler.setVisibility(View.GONE);
        }
        if (mRecycler != null) {
            // Removing every scroll listener keeps the paging listener from firing during the
            // reload; onPostExecute adds it back.
            mRecycler.clearOnScrollListeners();
        }
        Log.d("LOADING", "Pre Took: " + (System.currentTimeMillis() - start_condition_time));
    }

    @Override
    protected List<PostListItem> doInBackground(String... params) {

        List<PostListItem> list_posts = null;
        if (params != null) {
            long start_condition_time = System.currentTimeMillis();
            final PostsCategoriesTable postsCategoriesTable = new PostsCategoriesTable(mContext);
            postsCategoriesTable.open();
            // params[0] is the category slug; only the first argument is read.
            list_posts = postsCategoriesTable.getPostsForFragmentCategorySlug(params[0]);
            postsCategoriesTable.close();
            // An empty result becomes null, so onPostExecute has one "no rows" case and leaves the
            // current list untouched.
            if (list_posts == null || list_posts.size() <= 0) {
                list_posts = null;
            }

            Log.d("LOADING", "Background Took: " + (System.currentTimeMillis() - start_condition_time));

        }

        return list_posts;
    }

    @Override
    protected void onPostExecute(List<PostListItem> params) {
        super.onPostExecute(params);

        long start_condition_time = System.currentTimeMillis();
        if (mAdapter != null && params != null && postList != null) {
            // Clear arrays list and add new items

            postList.clear();
            postList.addAll(params);
            mAdapter.notifyDataSetChanged();

            Log.d("LOADING", "Refreshed list: ");
        }
        // With items, the recycler is shown and the "nothing" view hidden; an empty list only
        // hides the recycler and leaves the "nothing" view as it was.
        if (postList != null) {
            if (postList.size() > 0) {
                if (mRecycler != null) {
                    mRecycler.setVisibility(View.VISIBLE);
                }
                if (mTextNothing != null) {
                    mTextNothing.setVisibility(View.GONE);
                }
            } else {
                if (mRecycler != null) {
                    mRecycler.setVisibility(View.GONE);
                }
            }
        } else {
            if (mRecycler != null) {
                mRecycler.setVisibility(View.GONE);
            }
            // The "nothing" view is shown only while CommonFunctions.downloading is false.
            if (mTextNothing != null && !CommonFunctions.downloading) {
                mTextNothing.setVisibility(View.VISIBLE);
            }
        }

        // Setup recycler
        if (mRecycler != null && mScrollListener != null) {
            if (postList != null) {
                // The listener gets the number of items now shown, e.g. 20 loaded posts give an
                // offset of 20, and 0 when there is no list.
                mScrollListener.setOffset(postList.size());
            } else {
                mScrollListener.setOffset(0);
            }
            mRecycler.addOnScrollListener(mScrollListener);
        }

        Log.d("LOADING", "Post Took: " + (System.currentTimeMillis() - start_condition_time));
    }
}
