/*
 * Runs a site search for the query passed in the intent and fills the shared list with the
 * results, with the query as the toolbar title. The search and the conversion of posts into list
 * items both run on a thread pool.
 */
package com.zalverel.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;

import java.util.ArrayList;
import java.util.List;

/** The posts the site finds for a query; more load while scrolling. */
public class SearchActivity extends ListScreen {
    public static String EXTRA_SEARCH = "EXTRA_SEARCH";
    private String query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, because ListScreen.onCreate asks getScreenTitle for the
        // toolbar title.
        query = getIntent().getStringExtra(EXTRA_SEARCH);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        EventsTracker.getTracker().trackSearch(query);
        listFragment.displayLoading();
        new AsyncTask<Void, Void, List<PostListItem>>() {
            @Override
            protected List<PostListItem> doInBackground(Void... params) {
                List<Post> posts = CommonFunctions.getPostsBySearch(SearchActivity.this, query, null);
                if (posts == null) {
                    // A failed search passes null on to the list rather than an empty list.
                    return null;
                }
                List<PostListItem> items = new ArrayList<>();
                for (Post post : posts) {
                    items.add(new PostListItem(post));
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<PostListItem> items) {
                // Results are not put into the list once the screen is closing.
                if (!isFinishing()) {
                    listFragment.loadPosts(items, query);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String getScreenTitle() {
        return query;
    }
}
