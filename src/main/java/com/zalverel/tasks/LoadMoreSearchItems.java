/*
 * Runs a search for one string in the background, starting at the offset passed to execute, and
 * appends each found post as a list item to the caller's list before notifying the adapter. The
 * loading view is shown before the search and hidden afterwards, along with the swipe refresh.
 */
package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.CommonFunctions;

import java.util.List;

public class LoadMoreSearchItems extends AsyncTask<Integer, Void, List<Post>> {

    private String mSearchString;
    private Context context;
    private View loadingMore;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private Integer offset;
    private List<PostListItem> list_posts;
    private RecyclerView.Adapter listAdapter;

    public LoadMoreSearchItems(String searchString, Context context, View loadingMore, SwipeRefreshLayout swipeRefreshLayout, List<PostListItem> list, RecyclerView.Adapter listAdapter) {
        this.mSearchString = searchString;
        this.context = context;
        this.loadingMore = loadingMore;
        mSwipeRefreshLayout = swipeRefreshLayout;
        this.list_posts = list;
        this.listAdapter = listAdapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (loadingMore != null) {
            loadingMore.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected List<Post> doInBackground(Integer... params) {

        List<Post> receivedPosts = null;
        if (params != null && params.length > 0) {
            offset = params[0];
        }

        // A null search string skips the request, so the task returns null.
        if (mSearchString != null) {
            receivedPosts = CommonFunctions.getPostsBySearch(context, mSearchString, offset);
        }

        return receivedPosts;
    }

    @Override
    protected void onPostExecute(List<Post> result) {
        super.onPostExecute(result);
        if (result != null) {
            // Results are appended, not swapped in: 10 existing items plus 5 results give 15.
            for (Post post : result) {
                list_posts.add(new PostListItem(post));
            }
        }

        // The adapter is notified and the spinners are stopped even when nothing came back.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        if (loadingMore != null) {
            loadingMore.setVisibility(View.GONE);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }
}
