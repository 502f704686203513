/*
 * Downloads a page of posts for one category in the background while the UI is locked and a
 * loading view is shown. On a first load it first reads every favourite post id from the local
 * favourites table, downloads each of those posts through the API and stores the non-null ones in
 * the posts table, then clears the first-load flag. Only the category download is given the offset
 * passed to execute. The UI lock taken in onPreExecute is released only in onPostExecute, which
 * also hides the loading view and stops the swipe refresh.
 */
package com.zalverel.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;

import com.zalverel.config.Config;
import com.zalverel.network.GetPostResult;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.Post;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.UiLocker;
import com.zalverel.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreListItems extends AsyncTask<Integer, Void, List<Post>> {

    private Category mCurrentCat;
    private Context context;
    private View loadingMore;
    private final SwipeRefreshLayout mSwipeRefreshLayout;
    private Integer offset;
    private long timeMoreListItem;
    private UiLocker uiLocker;
    private Boolean firstLoad;
    private Boolean refreshCategories = false;

    public LoadMoreListItems(
            Category currentCat,
            Context context,
            View loadingMore,
            SwipeRefreshLayout swipeRefreshLayout,
            Boolean firstLoad,
            @NonNull UiLocker uiLocker

    ) {
        this.mCurrentCat        = currentCat;
        this.context            = context;
        this.loadingMore        = loadingMore;
        this.mSwipeRefreshLayout = swipeRefreshLayout;
        this.firstLoad          = firstLoad;
        this.uiLocker           = uiLocker;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        timeMoreListItem = System.currentTimeMillis();
        Log.d("Load_posts:", "start");

        if (loadingMore != null) {
            loadingMore.setVisibility(View.VISIBLE);
        }

        uiLocker.lockUI();
    }

    @Override
    protected void onCancelled() {
        Log.d("Load_posts:", "cancel");
        super.onCancelled();
    }

    @Override
    protected List<Post> doInBackground(Integer... params) {
        Log.d("AN536", "Loading category " + (mCurrentCat != null ? mCurrentCat.getName() : null));
        List<Post> receivedPosts = null;
        if (params != null && params.length > 0) {
            // offset stays null when execute is called without arguments.
            offset = params[0];
        }

        if (mCurrentCat != null) {
            if (firstLoad) {
                final FavoritesTable favoritesTable = new FavoritesTable(context);
                favoritesTable.open();
                final List<Integer> list_favorites_id = favoritesTable.getAllFav();
                favoritesTable.close();

                // A null list of favourite ids skips the whole sync, but the first-load flag is
                // still cleared below.
                if (list_favorites_id != null) {

                    final List<Post> list_favorites_posts = new ArrayList<>();
                    ZalverelAPI mApi = new ZalverelAPI();
                    for (Integer fav_id : list_favorites_id) {
                        GetPostResult result = mApi.getPostResult(fav_id);
                        // One network request per favourite id, made one after another; getPost()
                        // may give null, and the insert loop skips those.
                        list_favorites_posts.add(result.getPost());
                    }

                    final PostsTable postsTable = new PostsTable(context);
                    postsTable.open();

                    for (Post todayPost : list_favorites_posts
                            ) {
                        if (todayPost != null) {
                            postsTable.insertPostWithCheck(todayPost, "");
                        }
                    }
                    postsTable.close();
                }

                // Clearing the flag here makes the check below pass, so a first load still
                // downloads the category page in the same call.
                firstLoad = false;

                // For the all-posts category, a stop-downloading intent for Config.ALL_POSTS is
                // sent right after the favourites sync.
                if (mCurrentCat.getSlug().equals(Config.ALL_POSTS))//Tell the list fragment to refresh when loading all posts
                {
                    receivedPosts = new ArrayList<>();
                    IntentUtils.sendDownloadingStopIntent(context, Config.ALL_POSTS);
                }
            }
            if (!firstLoad) {
                Log.d("Load_posts:", "start loading posts from category " + mCurrentCat.getSlug());
                receivedPosts = CommonFunctions.downloadPosts(context, mCurrentCat.getSlug(), offset);
            }
        } else {
            // Without a category nothing is downloaded, null is returned and only the
            // refreshCategories flag is set.
            refreshCategories = true;
        }
        return receivedPosts;
    }

    @Override
    protected void onPostExecute(List<Post> receivedPosts) {
        super.onPostExecute(receivedPosts);

        System.out.println("TESTING: refreshCategories = " + refreshCategories.toString());

        if (loadingMore != null) {
            loadingMore.setVisibility(View.GONE);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        Log.d("Load_posts:", "finish");

        // The lock is released after the loading view and the swipe refresh have been reset.
        uiLocker.unlockUI();
    }
}
