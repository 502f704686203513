/*
 * Static helpers that link the screens, the local SQLite tables and the remote API: menu entries,
 * post lists and page or post content are fetched over the network when a connection is up, stored
 * in the tables, and read back from those tables when offline. Ad placement reads the chosen
 * platform and unit ids from the settings preferences, builds a MoPub, Google publisher, AdMob or
 * Facebook view inside an AdPlace container and reports the outcome through loadFinished.
 * getSettings downloads the remote configuration, writes each key through checkDifferenceAndPut
 * and reports whether any tracked value changed. Many calls here block on network or database I/O.
 * The static downloading flag is raised only while downloadPosts runs.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.inkfreenews.android.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.interfaces.IsAddedInteface;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.object.PostCategory;
import com.zalverel.object.PostListItem;
import com.zalverel.object.URL;
import com.zalverel.sqlite.CacheTable;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PagesTable;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.sqlite.UrlsTable;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.tools.ads.native_ads_list.facebook.NativeFacebookAdViewHolder;
import com.zalverel.utils.CacheUtils;
import com.zalverel.utils.IntentUtils;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonFunctions {
    private static final String TAG = CommonFunctions.class.getSimpleName();
    /**
     * Set to true at the start of downloadPosts and back to false at its end; it stays true if the
     * download throws, since there is no finally block. It is a plain static field with no
     * synchronization.
     */
    public static boolean downloading = false;
    /**
     * Type tags accepted by checkDifferenceAndPut; any other tag stores nothing but still makes
     * that method return true.
     */
    public static final String CONFIG_TYPE_STRING = "string";
    public static final String CONFIG_TYPE_INT = "int";
    public static final String CONFIG_TYPE_BOOL = "bool";

    /**
     * Number of extra attempts after the first failed Facebook native ad load, so up to four load
     * attempts in total.
     */
    private static int MAX_RETRIES_FOR_FACEBOOK = 3;
    /**
     * Delay in milliseconds before each retry: 30 * 1000 = 30000.
     */
    private static long DELAY_BETWEEN_RETRIES_FOR_FACEBOOK = 30 * 1000; // 30 seconds

    /**
     * True only when there is an active network whose state is CONNECTED; a null active network,
     * or one that is still connecting or suspended, counts as offline.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null) {
            NetworkInfo.State network = netInfo.getState();
            // compareTo on an enum returns 0 only for the same constant, so this is an equality
            // test against CONNECTED.
            if (network.compareTo(NetworkInfo.State.CONNECTED) == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Replaces the stored menu with the given object: each of the pages, categories and URL tables
     * is opened, cleared, refilled and closed in turn. A null argument leaves all three tables as
     * they were, so stale menu data survives a failed fetch.
     */
    public static void storeCatPageInDb(CategoryPage cat_pages, Context context){
        //save cat_pages in db
        if (cat_pages != null) {
            PagesTable pTable = new PagesTable(context);
            CategoriesTable cTable = new CategoriesTable(context);
            UrlsTable urlTable = new UrlsTable(context);

            Iterator<Page> itP = cat_pages.getList_pages().iterator();
            pTable.open();
            // Clearing before inserting makes each call a full replacement, not a merge with
            // earlier rows.
            pTable.clearTable();
            while (itP.hasNext()) {
                Page item = itP.next();
                // Pages with a null or empty title are dropped, so they never appear in the
                // offline menu.
                if (item.getTitle() != null && !item.getTitle().equals("")) {
                    pTable.insertItem(item);
                }
            }
            pTable.close();

            Iterator<Category> itC = cat_pages.getList_categories().iterator();
            cTable.open();
            cTable.clearTable();
            while (itC.hasNext()) {
                Category item = itC.next();
                cTable.insertItem(item);

            }
            cTable.close();

            Iterator<URL> itU = cat_pages.getList_urls().iterator();
            urlTable.open();
            urlTable.clearTable();
            while (itU.hasNext()) {
                URL url = itU.next();
                // The table was just cleared, so this check only drops a URL that appears more
                // than once in the same list; the first title seen for that URL wins.
                if (!urlTable.hasUrl(url.url)) {
                    urlTable.insertUrl(url.url, url.title);
                }
            }
            urlTable.close();
        }
    }

    /**
     * Writes each post through insertPostWithCheck, linking it to categorySlug, which may be null
     * for search results or favorites. A null list is a no-op.
     */
    public static void storePostInDb(Context context, List<Post> list_posts, String categorySlug){
        if (list_posts != null) {
            // Store posts into DB
            PostsTable pTable = new PostsTable(context);
            pTable.open();

            for (Post item : list_posts) {
                pTable.insertPostWithCheck(item, categorySlug);
            }

            pTable.close();
        }
    }


    /**
     * Wipes the posts, cache, post-category links, categories and URL tables, each opened and
     * closed in turn. The pages table and the favorites table are left untouched, so favorite ids
     * survive the wipe even though their post rows are removed.
     */
    public static void clearPostsFromDb(Context context){
        PostsTable pTable = new PostsTable(context);
        pTable.open();
        pTable.clearTable();
        pTable.close();

        CacheTable cTable = new CacheTable(context);
        cTable.open();
        cTable.clearTable();
        cTable.close();

        PostsCategoriesTable pcTable = new PostsCategoriesTable(context);
        pcTable.open();
        pcTable.clearTable();
        pcTable.close();

        CategoriesTable caTable = new CategoriesTable(context);
        caTable.open();
        caTable.clearTable();
        caTable.close();

        UrlsTable uTable = new UrlsTable(context);
        uTable.open();
        uTable.clearTable();
        uTable.close();
    }

    /**
     * Writes content to CacheTable on a new background thread and returns at once, so a read that
     * comes straight after may not see the row yet. getPageContent uses type 1 and getPostContent
     * uses type 2, both keyed by the item id.
     */
    public static void storeCacheInDb(final Context context, final int type, final int id, final String content){
        new Thread(){
            public void run(){
                // Any failure, including a database error, is only logged; the caller is never
                // told that the write did not happen.
                try{
                    CacheTable cTable = new CacheTable(context);
                    cTable.open();
                    cTable.insertItemWithCheck(type, id, content);
                    cTable.close();
                }catch(Exception e){
                    Log.e("cache", "Exception in CommonFunctions.storeCacheInDb");
                }
            }
        }.start();
    }

    /**
     * Builds the navigation menu from the network. The fixed local entries are added first, then
     * the API fills in the rest. The result is stored in the database for offline use and the
     * leftmenu_update cache timer is restarted. The call runs on the caller's thread and performs
     * network and database I/O.
     */
    public static CategoryPage getAllForLeftMenuViaHttp(Context context){
        CategoryPage cat_pages = new CategoryPage();
        String cat_title_all_posts = context.getResources().getString(R.string.action_home);
        String page_title_favorites = context.getResources().getString(R.string.page_title_favorites);
        String menu_email = context.getResources().getString(R.string.menu_email);
        String menu_settings = context.getResources().getString(R.string.action_settings);
        String logout = context.getResources().getString(R.string.action_logout);
        // The home entry is a menu category with slug Config.ALL_POSTS; favorites and email are
        // pages with fixed ids, so menu handlers can recognise them without a server round trip.
        cat_pages.list_categories.add(new Category(cat_title_all_posts, Config.ALL_POSTS, null, Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
        cat_pages.list_pages.add(new Page(2130706432, page_title_favorites, Page.POST_FIELDS.LIST_TYPE_MENU));
        cat_pages.list_pages.add(new Page(2130706433, menu_email, Page.POST_FIELDS.LIST_TYPE_MENU));
        // The settings entry is added only when the show_settings resource is true, and the logout
        // entry below only when subscriptions are enabled.
        if (BaseApplication.getContext().getResources().getBoolean(R.bool.show_settings)) {
            cat_pages.list_pages.add(new Page(2130706434, menu_settings, Page.POST_FIELDS.LIST_TYPE_MENU));
        }
        if (getSubscriptionsEnable()){
            cat_pages.list_pages.add(new Page(2130706435, logout, Page.POST_FIELDS.LIST_TYPE_MENU));
        }
        // The prefilled object is passed in and whatever the API returns becomes the result, so
        // the fixed entries survive only if the API keeps them.
        ZalverelAPI mbAPI = new ZalverelAPI();
        cat_pages = mbAPI.getAllCategoriesPages(context, cat_pages);
        // Storing happens before the timer refresh, so the menu tables are already rewritten when
        // the cache is marked as fresh.
        storeCatPageInDb(cat_pages, context);
        CacheUtils.refreshCacheTimer("leftmenu_update");
        return cat_pages;
    }

    /**
     * Offline counterpart of getAllForLeftMenuViaHttp. Each table is first asked how much menu
     * data it holds, and only non-empty tables are loaded into a fresh CategoryPage. If all three
     * are empty the method returns null, which callers must handle.
     */
    public static CategoryPage getAllForLeftMenuFromDB(Context context){
        CategoryPage cat_pages = new CategoryPage();
        PagesTable pTable = new PagesTable(context);
        CategoriesTable cTable = new CategoriesTable(context);
        UrlsTable urlTable = new UrlsTable(context);
        boolean nothing_to_display = false;

        // The counts are taken with the table opened and closed on its own; each table is reopened
        // later only if it has rows.
        cTable.open();
        int count_cats_in_db = cTable.checkIfHasData(Category.CATEGORY_FIELDS.LIST_TYPE_MENU);
        cTable.close();

        pTable.open();
        int count_pages_in_db = pTable.checkIfHasData(Page.POST_FIELDS.LIST_TYPE_MENU);
        pTable.close();

        urlTable.open();
        int count_urls_in_db = urlTable.checkIfHasData();
        urlTable.close();

        if (count_cats_in_db > 0) {
            cTable.open();
            cat_pages.setList_categories(cTable.getWithType(Category.CATEGORY_FIELDS.LIST_TYPE_MENU));
            cTable.close();
        }

        if (count_pages_in_db > 0) {
            pTable.open();
            cat_pages.setList_pages(pTable.getByType(Page.POST_FIELDS.LIST_TYPE_MENU));
            pTable.close();
        }

        if (count_urls_in_db > 0) {
            urlTable.open();
            cat_pages.setList_urls(urlTable.getAllUrl());
            urlTable.close();
        }

        // Example: 0 categories, 3 pages and 0 URLs still returns an object holding only the
        // pages. Only 0, 0 and 0 yields null.
        if (count_cats_in_db == 0 && count_pages_in_db == 0 && count_urls_in_db == 0) {
            nothing_to_display = true;
        }

        if (nothing_to_display) {
            cat_pages = null;
        }

        return cat_pages;
    }

    /**
     * Parses the run of digits at the end of the string. For "post123", i starts at 7 and steps
     * back while the preceding character is a digit, stopping at 4, so substring(4) is "123" and
     * the result is 123. A string with no trailing digits, an empty string or a run too large for
     * an int makes parseInt throw NumberFormatException.
     */
    public static int getID(String string) {
        int i = string.length();

        // The loop has an empty body; it only moves i left to the first digit of the trailing run.
        for(; i > 0 && Character.isDigit(string.charAt(i - 1)); --i);

        return Integer.parseInt(string.substring(i));
    }

    /**
     * Chooses the menu source by connectivity at the moment of the call: network, which also
     * refreshes the stored copy, when online, otherwise the database, which may return null.
     */
    public static CategoryPage getAllForLeftMenu(Context context) {
        CategoryPage cat_pages;
        if(hasInternet(context)) {
            System.out.println("TESTING: HAS INTERNET!!!");
            cat_pages = getAllForLeftMenuViaHttp(context);
        } else {
            System.out.println("TESTING: NO INTERNET!!!");
            cat_pages = getAllForLeftMenuFromDB(context);
        }

        return cat_pages;
    }

    /**
     * Loads the article list for the first category of the menu only. It returns null when the
     * menu is null or has no categories, or when that category ends up with no articles, so a null
     * result means there is nothing to show on the home page.
     */
    public static CategoryPage getPostsForHomepage(Context context, CategoryPage cat_pages, Integer offset){
        if (cat_pages == null || cat_pages.getList_categories() == null
                || cat_pages.getList_categories().size() == 0) {
            cat_pages = null;
        } else {
            Category item = cat_pages.getList_categories().get(0);
            item.setList_articles(CommonFunctions.getPostsByCategory(context, item.getSlug(), offset , true));
            // loaded is set only when online, so a list built from the offline cache stays marked
            // as not loaded.
            if (CommonFunctions.hasInternet(context)) {
                item.loaded = true;
            }
            // getPostsByCategory never returns null, so in practice this branch is taken when the
            // list is empty.
            if (item.list_articles == null || item.list_articles.isEmpty()) {
                cat_pages = null;
            }
        }
        return cat_pages;
    }

    public static List<Post> getPostsByCategory(Context context, String categorySlug, Integer offset, boolean homepage){
        List<Post> cat_posts = null;

        //if post in db
        if (!hasInternet(context) || homepage) {
            // Offline, or for the home page, the stored posts for the slug are read first,
            // starting at offset.
            PostsCategoriesTable pcTable = new PostsCategoriesTable(context);
            pcTable.open();
            cat_posts = pcTable.getPostsForCategoryId(categorySlug, offset);
            pcTable.close();
        }

        // otherwise download from zalverel server
        if ((hasInternet(context) && !homepage) || (hasInternet(context) && cat_posts == null && homepage)) {
            // Online and not the home page: always downloads. Online and home page: downloads only
            // when the database returned null; an empty list from the database does not trigger a
            // download.
            cat_posts = downloadPosts(context, categorySlug, offset);
        }

        // Always returns a new mutable list, empty when nothing was found, so callers can change
        // it without touching the source list.
        return cat_posts!= null ? new ArrayList<>(cat_posts) : new ArrayList<Post>();
    }

    /**
     * Reads all stored posts for the slug, with a null offset, and never touches the network.
     * Returns an empty list instead of null.
     */
    public static List<Post> getPostByCategoryFromDb(Context context, String categorySlug) {
        List<Post> cat_posts = null;
        PostsCategoriesTable pcTable = new PostsCategoriesTable(context);
        pcTable.open();
        cat_posts = pcTable.getPostsForCategoryId(categorySlug, null);
        pcTable.close();
        return cat_posts!= null ? new ArrayList<>(cat_posts) : new ArrayList<Post>();
    }

    /**
     * Counts stored posts for the slug from the given offset, using only the database. The
     * homepage argument has no effect on the count.
     */
    public static long getNoPostsByCategory(Context context, String slug, Integer offset, boolean homepage) {
        long nrPosts = 0;

        //if post in db
        PostsCategoriesTable pcTable = new PostsCategoriesTable(context);
        pcTable.open();
        nrPosts = pcTable.getNoPostsForCategorySlug(slug, offset);
        pcTable.close();

        return nrPosts;
    }

    /**
     * Case-insensitive suffix test: "photo.JPG" gives true, while "img.webp" or "a.png?x=1" give
     * false, since the check looks only at the very end of the string.
     */
    public static boolean hasImageSuffix(String src) {
        src = src.toLowerCase();
        return src.endsWith(".jpeg") ||
                src.endsWith(".png") ||
                src.endsWith(".jpg") ||
                src.endsWith(".gif");
    }

    /**
     * Fetches posts from the API and stores them, or falls back to the database. The start and
     * stop intents bracket the work so listeners can show progress for this slug. It returns null
     * when the API returns null; the fallback path returns a list.
     */
    @Nullable
    public static List<Post> downloadPosts(Context context, String categorySlug, Integer offset) {
        downloading = true;
        IntentUtils.sendDownloadingStartIntent(context, categorySlug);
        ZalverelAPI mbAPI = new ZalverelAPI();
        CategoriesTable categoriesTable = new CategoriesTable(context);
        categoriesTable.open();
        // A non-empty slug must exist in CategoriesTable, since category is dereferenced below
        // when the slug is not empty.
        Category category = categoriesTable.getCategoryBySlug(categorySlug);
        categoriesTable.close();
        List<Post> cat_posts;
        // Goes to the network when online and at least one of these holds: the
        // settings_update_time cache check fails, fewer than 15 posts are stored for the slug at
        // this offset, or no offset was given. Otherwise it reads the database through
        // getPostsByCategory with homepage true, which can call back into downloadPosts when
        // online and the stored list is null.
        if (hasInternet(context) && (!CacheUtils.isCacheAliveCall("settings_update_time", 0.5f)
                || (getNoPostsByCategory(context, categorySlug, offset, true) < 15)
                || (offset == null) ))
        {
            // An empty or null slug means all posts, with no category tagging.
            if (categorySlug == null || categorySlug.isEmpty()) {
                //if we don't have a category slug, we get all the posts
                cat_posts = mbAPI.getAllPosts(context, offset);
            } else {
                //otherwise we get only the posts for the category
                cat_posts = mbAPI.getPostsByCategorySlug(category.getSlug(), offset);
                // Posts from a category query may not list that category themselves, so the
                // requested slug is appended to each post's category list when missing, creating
                // the list if needed. Example: a post listing only "world", fetched for "sports",
                // ends with both "world" and "sports".
                if (cat_posts != null) {
                    // Make sure that each post lists the requested category
                    for (Post post : cat_posts) {
                        boolean postHasCategoryInList = false;
                        if (post.list_categories != null) {
                            for (PostCategory cat : post.list_categories) {
                                if (cat.getSlug() != null
                                        && cat.getSlug().equals(categorySlug)) {
                                    postHasCategoryInList = true;
                                    break;
                                }
                            }
                        }
                        if (!postHasCategoryInList) {
                            if (post.list_categories == null) {
                                post.list_categories = new ArrayList<>();
                            }
                            post.list_categories.add(new PostCategory(categorySlug));
                        }
                    }
                }
            }

            // Stored with the requested slug so later offline reads for this category find these
            // posts; a null list is skipped by storePostInDb.
            CommonFunctions.storePostInDb(context, cat_posts, categorySlug);
        } else {
            // get the posts from the cache
            cat_posts = getPostsByCategory(context, categorySlug, offset, true);
        }
        // Reset and stop intent run on both branches, but not if anything above threw.
        downloading = false;
        IntentUtils.sendDownloadingStopIntent(context, categorySlug);
        return cat_posts;
    }

    /**
     * Online: downloads the post body and caches it in the background as type 2. Offline: reads
     * the cached type 2 row for the post id. When online, a null download is returned as is,
     * without consulting the cache.
     */
    public static String getPostContent(Context context, Post item){
        String content = null;

        // get post content online
        if (hasInternet(context)) {
            ZalverelAPI mbAPI = new ZalverelAPI();
            content = mbAPI.getPostContent(item);
            if (content != null) {
                // Only a non-null body is cached, so a failed download never overwrites an earlier
                // cached copy.
                storeCacheInDb(context, 2, item.id, content);
            }
        }
        // get post content from db
        else {
            // Offline reads may return null when the post was never opened online.
            CacheTable cTable = new CacheTable(context);
            cTable.open();
            content = cTable.getContent(2, item.id);
            cTable.close();
        }

        return content;
    }

    /**
     * Same flow as getPostContent but for pages: the body is fetched from url, while the cache key
     * is the page id with type 1, so callers must pass the url that belongs to that page.
     */
    public static String getPageContent(Context context, Page item, String url) {
        String content = null;

        // get page content online
        if (hasInternet(context)) {
            ZalverelAPI mbAPI = new ZalverelAPI();
            content = mbAPI.getUrlContent(url);
            if (content != null) {
                storeCacheInDb(context, 1, item.id, content);
            }
        }
        // get page content from db
        else {
            CacheTable cTable = new CacheTable(context);
            cTable.open();
            content = cTable.getContent(1, item.id);
            cTable.close();
        }

        return content;
    }

    /**
     * Search works only online; offline it returns null instead of an empty list. Results are
     * stored with a null category slug, so they are saved but not linked to any category.
     */
    public static List<Post> getPostsBySearch(Context context, String query, Integer offset){
        List<Post> cat_posts = null;

        // get posts by search online
        if(hasInternet(context)){
            ZalverelAPI mbAPI = new ZalverelAPI();
            cat_posts = mbAPI.getPostsBySearch(query, offset);
            storePostInDb(context, cat_posts, null);
        }
        return cat_posts;
    }

    /**
     * is_fav is the current state, and the call flips it: true removes the favorite and tracks
     * "OFF", false inserts it and tracks "ON". A null item does nothing.
     */
    public static void addFavoritePost(Context context, Post item, Boolean is_fav){
        if (item != null) {
            FavoritesTable fTable = new FavoritesTable(context);

            // post is currently a favorite so............
            if (is_fav) {

                // Track this 'unfavorite' action
                EventsTracker
                        .getTracker()
                        .trackFavorite("OFF", item.url);

                // then un-favorite post
                fTable.open();
                fTable.removeFav(item.getId());
                fTable.close();
            }
            // post isn't currently a favorite so............
            else {

                // Track this 'favorite' action
                EventsTracker
                        .getTracker()
                        .trackFavorite("ON", item.url);

                // mark it as favorite
                fTable.open();
                fTable.insertFav(item.getId());
                fTable.close();
            }

            // need to store post in db so that we can fetch it and show it in the favorites list
            PostsTable pTable = new PostsTable(context);
            pTable.open();
            pTable.insertPostWithCheck(item, null);
            pTable.close();
        }
    }

    /**
     * Reads the favorite ids, then loads the matching stored posts. Returns null when the
     * favorites table returns null; favorites whose post row has been cleared by clearPostsFromDb
     * depend on getFavoritePosts for how they are handled.
     */
    public static List<PostListItem> getFavorites(Context context){
        List<PostListItem> posts = null;
        FavoritesTable fTable = new FavoritesTable(context);
        fTable.open();
        List<Integer> list_favorites_id = fTable.getAllFav();
        fTable.close();

        if(list_favorites_id != null){
            PostsTable pTable = new PostsTable(context);
            pTable.open();
            posts = pTable.getFavoritePosts(list_favorites_id);
            pTable.close();
        }

        return posts;
    }

    /**
     * Reads the subscriptions boolean resource; it gates the logout menu entry in
     * getAllForLeftMenuViaHttp.
     */
    public static boolean getSubscriptionsEnable()
    {
        return BaseApplication.getContext().getResources().getBoolean(R.bool.subscriptions);
    }

    /**
     * Posts the credentials as a form to the plugins URL plus "/login" and blocks until the reply
     * arrives, so it must run off the main thread. It returns true only when the reply parses as
     * JSON with a "capabilities" array; only then are the credentials saved to the subscription
     * profile.
     */
    public static boolean subscriptionLogin(String receivedUser, String receivedPass)
    {
        boolean result=false;
        String root = SettingsUtils.getPluginsUrl();
        String serviceName = "/login";
        String fullUrl = root+serviceName;
        Response response = null;
        JSONObject json_data = null;
        String user = receivedUser;
        String pass =  receivedPass;
        try {
            // Cookies go through the JVM-wide default CookieHandler, so a session cookie set by
            // the login reply is shared with other users of that handler.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingInterceptor())
                    .cookieJar(new JavaNetCookieJar(CookieHandler.getDefault()))
                    .build();

            RequestBody formBody = new FormBody.Builder()
                    .add("username", user)
                    .add("password", pass)
                    .build();

            // An IOException from execute returns false straight away; an HTTP error status is not
            // checked and falls through to JSON parsing.
            Request request = new Request.Builder().url(fullUrl).post(formBody).build();
            response = client.newCall(request).execute();

        } catch (IOException e1) {
            e1.printStackTrace();
            Crashlytics.logException(e1);

            e1.printStackTrace();
            Log.e("subscriptions", "Error in http connection "+e1.toString());
            return result;
        }
        try
        {
            // A body that is not JSON, or a "capabilities" value that is not an array, throws and
            // is caught below, giving false.
            json_data = new JSONObject(response.body().string());
            if(json_data.has("capabilities"))
            {
                JSONArray json_data2 = json_data.getJSONArray("capabilities");
                if(json_data2!=null)
                {
                    // any capabilities array, even an empty one, counts as a successful login
                    //save profile
                    MySharedPreferences sp = new MySharedPreferences(BaseApplication.getContext());
                    sp.setSubscriptionProfile(user, pass);
                    result=true;
                }
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);

            e.printStackTrace();
            Log.e("subscriptions", "Error converting result "+e.toString());
            return false;
        }

        return result;
    }

    /**
     * Clears the stored subscription profile by writing null for both user and password.
     */
    public static void subscriptionLogout()
    {
        MySharedPreferences sp = new MySharedPreferences(BaseApplication.getContext());
        sp.setSubscriptionProfile(null, null);
    }

    /**
     * Adds one ad view to the target container, chosen by the advertising_platform preference,
     * with ADMOB as the default. Native ads are used only on article fragment screens with a
     * native unit id; otherwise a banner is loaded, except inside ArticleActivity. It returns
     * early when the context is null, all ads are disabled, or the platform is "null", "NONE" or
     * unknown.
     */
    public static void insertAd(final Activity activity, final Context context, final AdPlace target, final EventsTracker.AdPosition adPosition, boolean isArticleFragmentScreen, IsAddedInteface isAddedInteface) {

        if (context == null) {
            return;
        }

        // Checked before any preference is read, so disabled ads cost no view creation.
        if (BaseApplication.shouldDisableAllKindOfAds()) {
            return;
        }

        // Values stored as the text "null" or "NONE" both mean no ads.
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        String advertising_platform = settings.getString("advertising_platform",
                AdPlatform.ADMOB.getSharedPreferencesName());
        if(advertising_platform!=null)
        {
            if(advertising_platform.equals("null") || advertising_platform.equals("NONE")){
                return;
            }
        }

        // Only the four known platform names continue; any other value returns without logging.
        if (!advertising_platform.equals(AdPlatform.MOPUB.getSharedPreferencesName())
                && !advertising_platform.equals(AdPlatform.GDFP.getSharedPreferencesName())
                && !advertising_platform.equals(AdPlatform.ADMOB.getSharedPreferencesName())
                && !advertising_platform.equals(AdPlatform.FB.getSharedPreferencesName()))
        {
            return;
        }

        // Phones and tablets use separate banner unit ids; a missing id defaults to "", which each
        // branch treats as no banner.
        String banner_url = (Utils.isTablet(context)) ?
                settings.getString("android_tablet_banner_unit_id", "")
                : settings.getString("android_phone_banner_unit_id", "");

        String nativeAdId = settings.getString("android_native_ad_article_unit_id", "");
        String nativeType = settings.getString("android_native_ad_article_type", "");
        // 0 means no explicit height; the native size helpers then derive a height or type from
        // nativeType.
        int nativeHeight = settings.getInt("android_native_ad_article_height", 0);

        boolean isTablet = Utils.isTablet(context);



        if(advertising_platform!=null){
            // MoPub loads a banner for any screen whenever a banner id is set; it has no native ad
            // path and no ArticleActivity check.
            if (advertising_platform.equals(AdPlatform.MOPUB.getSharedPreferencesName())) {

                if (banner_url != null && banner_url.length() > 0) {

                    MoPubView moPubView = new MoPubView(activity);
                    moPubView.setAdUnitId(banner_url);
                    moPubView.loadAd();
                    // The listener is set after loadAd, so any callback fired before this line
                    // would not reach target.
                    moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                        @Override
                        public void onBannerLoaded(MoPubView banner) {
                            target.loadFinished(AdPlace.LoadStatus.SUCCESS);

                        }
                        @Override
                        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                            target.loadFinished(AdPlace.LoadStatus.FAIL);
                        }
                        @Override
                        public void onBannerClicked(MoPubView banner) {
                        }
                        @Override
                        public void onBannerExpanded(MoPubView banner) {
                        }
                        @Override
                        public void onBannerCollapsed(MoPubView banner) {
                        }
                    });

                    // Added to the container immediately; loadFinished reports the later outcome.
                    target.getAdContainer().addView(moPubView);
                }
            }
        }



        if(advertising_platform!=null) {
            if (advertising_platform.equals(AdPlatform.GDFP.getSharedPreferencesName())) {

                if (banner_url != null && banner_url.length() > 0) {

                    // On article fragment screens with a native id, this platform shows a
                    // publisher banner, not a native ad, using the banner unit id.
                    if (nativeAdId != null && nativeAdId.length() > 0 && isArticleFragmentScreen) {

                        PublisherAdView adView = new PublisherAdView(activity);
                        // Tablets ask for two candidate sizes by orientation, LEADERBOARD or
                        // FULL_BANNER with BANNER as the second choice; phones ask for BANNER
                        // only. Landscape is true if the current configuration says so or the
                        // is_landscape resource is set.
                        if(isTablet)
                        {
                            Resources res = context.getResources();
                            int orientation = res.getConfiguration().orientation;
                            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE ||
                                    res.getBoolean(R.bool.is_landscape);
                            if(isLandscape)
                            {
                                adView.setAdSizes(AdSize.LEADERBOARD, AdSize.BANNER);
                            }
                            else
                            {
                                adView.setAdSizes(AdSize.FULL_BANNER, AdSize.BANNER);
                            }
                        }
                        else
                        {
                            adView.setAdSizes(AdSize.BANNER);
                        }

                        adView.setAdUnitId(banner_url);
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                target.loadFinished(AdPlace.LoadStatus.SUCCESS);
                            }
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // On failure the container is hidden and loadFinished is not
                                // called, unlike the other listeners here.
                                try {
                                    target.getAdContainer().setVisibility(View.GONE);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                    e.printStackTrace();
                                }
                            }
                        });
                        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                .build();

                        adView.loadAd(adRequest);
                        target.getAdContainer().addView(adView);

                        // Returning here keeps the later banner path from adding a second view.
                        return;
                    }

                    // Outside ArticleActivity the banner path is used instead.
                    if (banner_url != null && banner_url.length() > 0 && !(activity instanceof ArticleActivity)) {
                        loadBanner(advertising_platform, banner_url, target, adPosition);
                    }
                }


            }

            // AdMob native article ads use NativeExpressAdView sized full width by the derived
            // height.
            if (advertising_platform.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {

                if (nativeAdId != null && nativeAdId.length() > 0 && isArticleFragmentScreen) {

                    NativeExpressAdView adView = new NativeExpressAdView(context);
                    adView.setAdUnitId(nativeAdId);
                    // Example: nativeType "medium" with height 0 resolves to the medium default
                    // height resource, while any non-zero height is used as given.
                    adView.setAdSize(getAdMobNativeAdArticleSize(nativeType, nativeHeight));
                    // The minimum height uses the raw configured value, which may be 0, not the
                    // height derived for the ad size.
                    target.getAdContainer().setMinimumHeight(nativeHeight);
                    target.getAdContainer().setVisibility(View.VISIBLE);

                    //prepare the ad request
                    AdRequest.Builder adRequest = new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");


                    //load the built AdRequest object into the AdView
                    adView.loadAd(adRequest.build());
                    // Set after loadAd, so listener callbacks depend on the load not finishing
                    // first; onAdOpened is tracked as a native ad click.
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            target.loadFinished(AdPlace.LoadStatus.SUCCESS);
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            target.loadFinished(AdPlace.LoadStatus.FAIL);
                        }
                        @Override
                        public void onAdOpened() {
                            EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, adPosition, banner_url);
                        }
                    });

                    target.getAdContainer().addView(adView);

                    // Returns so no banner is added below the native ad.
                    return;
                }

                if (banner_url != null && banner_url.length() > 0 && !(activity instanceof ArticleActivity)) {
                    loadBanner(advertising_platform, banner_url, target, adPosition);
                }
            }

            if (advertising_platform.equals(AdPlatform.FB.getSharedPreferencesName())) {
                if (nativeAdId != null && nativeAdId.length() > 0 && isArticleFragmentScreen) {

                    // Maps the configured type and height to one of the Facebook view types; any
                    // non-zero height yields HEIGHT_300.
                    NativeAdView.Type nativeAdViewType = getFacebookNativeHeight(nativeType, nativeHeight);

                    // The inflated layout is added first with full width and wrap-content height;
                    // the view holder in loadFacebookNativeAd then fills the container once the ad
                    // loads.
                    ViewGroup viewToAdd = getFacebookAdView(LayoutInflater.from(context), nativeAdViewType);
                    target.getAdContainer().addView(viewToAdd, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Starts with retry count 0; later attempts are scheduled inside
                    // loadFacebookNativeAd.
                    loadFacebookNativeAd(activity, target, adPosition, nativeAdId, nativeAdViewType, 0, isAddedInteface);

                    return;
                }

                if (banner_url != null && banner_url.length() > 0 && !(activity instanceof ArticleActivity)) {
                    loadBanner(advertising_platform, banner_url, target, adPosition);
                }
            }
        }
    }

    /**
     * Creates a new NativeAd and view holder on each attempt and loads it. On success the holder
     * fills the container and SUCCESS is reported. On error, while the fragment is still added,
     * another attempt is scheduled after the delay. Attempts with currentRetries 0, 1, 2 and 3 can
     * run; when the one with 3 fails, newRetries is 4, which is over the limit, so nothing more
     * happens and no FAIL is reported for that last attempt.
     */
    private static void loadFacebookNativeAd(Context context, AdPlace target, EventsTracker.AdPosition adPosition, String nativeAdId, NativeAdView.Type nativeAdViewType, int currentRetries, IsAddedInteface isAddedInteface) {
        final NativeAd nativeAd = new NativeAd(context, nativeAdId);
        NativeFacebookAdViewHolder nativeFacebookAdViewHolder = new
                NativeFacebookAdViewHolder(nativeAd, nativeAdViewType, target.getAdContainer(), getFacebookNativeAdViewAttributes());

        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Once the fragment is detached, errors are ignored and no retry is scheduled.
                if (isAddedInteface.isFragmentAdded()) {
                    Log.e(TAG, "Facebook native ad failed to load, error = " + error.getErrorMessage());
                    final int newRetries = currentRetries + 1;
                    if(newRetries <= MAX_RETRIES_FOR_FACEBOOK) { // we should retry loading
                        Log.i(TAG, "Retrying to load in 30 seconds");
                        // new Handler() binds to the looper of the thread running onError, so the
                        // retry runs on that thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "Retrying to load, failed to load tries = " + newRetries);
                                loadFacebookNativeAd(context, target, adPosition, nativeAdId, nativeAdViewType, newRetries, isAddedInteface);
                            }
                        }, DELAY_BETWEEN_RETRIES_FOR_FACEBOOK);
                        // FAIL is reported once for each scheduled retry, so target may receive
                        // FAIL several times before a later SUCCESS.
                        target.loadFinished(AdPlace.LoadStatus.FAIL);
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Any earlier view registration is released before initAdView, so the loaded ad is
                // bound to the current views.
                nativeAd.unregisterView();
                nativeFacebookAdViewHolder.initAdView();
                target.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.NATIVE, adPosition, nativeAdId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    /**
     * Picks the layout by view type: HEIGHT_400 and HEIGHT_300 map to the large layout, HEIGHT_100
     * to the small one, and HEIGHT_120 or any other type to the medium one.
     */
    public static ViewGroup getFacebookAdView(LayoutInflater layoutInflater, NativeAdView.Type nativeAdViewType) {
        int id;
        switch (nativeAdViewType) {
            case HEIGHT_400:
            case HEIGHT_300:
                id = R.layout.fb_large_ad;
                break;
            case HEIGHT_100:
                id = R.layout.fb_small_ad;
                break;
            case HEIGHT_120:
            default:
                id = R.layout.fb_medium_ad;
                break;
        }
        // Inflated with no parent, so layout params must come from the caller; insertAd supplies
        // them when adding the view.
        return (ViewGroup)layoutInflater.inflate(id, null, false);
    }

    /**
     * Styles Facebook native ads with a white background and black title. Description and button
     * use the toolbar background colour, the button text uses the settings text colour, and a
     * border colour of 0 is fully transparent in ARGB.
     */
    public static NativeAdViewAttributes getFacebookNativeAdViewAttributes() {
        return new NativeAdViewAttributes()
                .setBackgroundColor(Color.WHITE)
                .setTitleTextColor(Color.BLACK)
                .setDescriptionTextColor(ToolbarUtils.getBackgroundColor(BaseApplication.getContext()))
                .setButtonColor(ToolbarUtils.getBackgroundColor(BaseApplication.getContext()))
                .setButtonBorderColor(0)
                .setButtonTextColor(SettingsUtils.getBackgroundTextColor(BaseApplication.getContext()));
    }

    /**
     * Maps the stored article ad position "top", "bottom" or "both" to the enum; anything else,
     * including a missing key stored as "", maps to UNDEFINED.
     */
    public static AdPosition getAdPosition() {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getInstance());
        String adPositionAsString = settings.getString("android_native_ad_article_position", "");
        AdPosition adPosition;

        switch (adPositionAsString) {
            case "top":
                adPosition = AdPosition.TOP;
                break;
            case "bottom":
                adPosition = AdPosition.BOTTOM;
                break;
            case "both":
                adPosition = AdPosition.BOTH;
                break;
            default:
                adPosition = AdPosition.UNDEFINED;
                break;

        }
        return adPosition;
    }

    /**
     * A non-zero height is returned unchanged. Height 0 is replaced by the default resource for
     * "small", "medium" or "large"; any other type keeps 0. nativeType must not be null when the
     * height is 0.
     */
    public static int getAdmobNativeHeight(String nativeType, int nativeHeight) {
        if(nativeHeight == 0) {
            // height not set, deduce from size
            if(nativeType.equals("small")) {
                nativeHeight = BaseApplication.getContext().getResources().getInteger(R.integer.small_native_ad_default_height);
            }
            else if(nativeType.equals("medium")) {
                nativeHeight = BaseApplication.getContext().getResources().getInteger(R.integer.medium_native_ad_default_height);
            }
            else if(nativeType.equals("large")) {
                nativeHeight = BaseApplication.getContext().getResources().getInteger(R.integer.large_native_ad_default_height);
            }
        }
        return nativeHeight;
    }

    /**
     * Full-width AdMob size whose height comes from getAdmobNativeHeight.
     */
    @NonNull
    private static AdSize getAdMobNativeAdArticleSize(String nativeType, int nativeHeight) {
        return new AdSize(AdSize.FULL_WIDTH, getAdmobNativeHeight(nativeType, nativeHeight));
    }

    /**
     * Starts from HEIGHT_300 and changes it only when height is 0: "small" gives HEIGHT_100,
     * "medium" gives HEIGHT_120, and "large" or other types keep HEIGHT_300. Example: ("small",
     * 250) returns HEIGHT_300, because the height is not 0.
     */
    public static NativeAdView.Type getFacebookNativeHeight(String nativeType, int nativeHeight) {
        NativeAdView.Type nativeAdViewType = NativeAdView.Type.HEIGHT_300;
        if(nativeHeight == 0) {
            // height not set, deduce from size
            if(nativeType.equals("small")) {
                nativeAdViewType = NativeAdView.Type.HEIGHT_100;
            }
            else if(nativeType.equals("medium")) {
                nativeAdViewType = NativeAdView.Type.HEIGHT_120;
            }
            else if(nativeType.equals("large")) {
                nativeAdViewType = NativeAdView.Type.HEIGHT_300;
            }
        }
        return nativeAdViewType;
    }

    /**
     * Routes a banner load to the platform loader. MoPub has no case here, so a MoPub name reaches
     * the final line and is only reported to Crashlytics with no view added.
     */
    public static void loadBanner(String advertising_platform, String banner_url, AdPlace target, EventsTracker.AdPosition adPosition) {
        if (advertising_platform.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {
            loadAdMobBanner(banner_url, target, adPosition);
            return;
        }

        if (advertising_platform.equals(AdPlatform.FB.getSharedPreferencesName())) {
            loadFbBanner(banner_url, target, adPosition);
            return;
        }

        if (advertising_platform.equals(AdPlatform.GDFP.getSharedPreferencesName())) {
            loadGdfpBanner(banner_url, target);
            return;
        }

        // Reached for any unmatched platform; the target gets no loadFinished call.
        Crashlytics.logException(new Exception("No banner with this platform. Platform = " + advertising_platform));
    }

    /**
     * Loads a publisher banner using the application context. Tablets use LEADERBOARD in landscape
     * and FULL_BANNER in portrait, phones use BANNER, and the outcome goes to target.loadFinished.
     */
    private static void loadGdfpBanner(final String banner_url, final AdPlace target) {
        PublisherAdView adView = new PublisherAdView(BaseApplication.getContext());
        AdSize sizeToLoad;
        // Landscape counts as true when either the current configuration or the is_landscape
        // resource says so, matching the check in insertAd.
        if(Utils.isTablet(BaseApplication.getContext()))
        {
            sizeToLoad =  AdSize.LEADERBOARD;
            Resources res = BaseApplication.getContext().getResources();
            int orientation = res.getConfiguration().orientation;
            boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE ||
                    res.getBoolean(R.bool.is_landscape);
            if(!isLandscape)
            {
                sizeToLoad =  AdSize.FULL_BANNER;
            }
        }
        else
        {
            sizeToLoad =  AdSize.BANNER;
        }
        adView.setAdSizes(sizeToLoad);
        adView.setAdUnitId(banner_url);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                target.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                target.loadFinished(AdPlace.LoadStatus.FAIL);
            }
        });
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        adView.loadAd(adRequest);
        target.getAdContainer().addView(adView);
    }

    /**
     * Loads an adaptive SMART_BANNER into the container and reports SUCCESS or FAIL; onAdOpened is
     * tracked as a banner click. It repeats the disable check because callers can reach it without
     * insertAd.
     */
    public static void loadAdMobBanner(String banner_url, final AdPlace targetView, final EventsTracker.AdPosition adPosition) {
        if(BaseApplication.shouldDisableAllKindOfAds()) {
            return;
        }

        AdView adView = new AdView(BaseApplication.getContext());
        adView.setAdUnitId(banner_url);
        adView.setAdSize(AdSize.SMART_BANNER);
        // The container must already have layout params, since they are changed in place to full
        // width; a smart banner sizes itself to the width it is given.
        ViewGroup.LayoutParams lp = targetView.getAdContainer().getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        targetView.getAdContainer().setLayoutParams(lp);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        // The listener reads this copy of the unit id when tracking clicks.
        final String banner_url_f = banner_url; // necessary for listener
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                targetView.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                targetView.loadFinished(AdPlace.LoadStatus.FAIL);
            }
            @Override
            public void onAdOpened() {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.BANNER, adPosition, banner_url_f);
            }
        });
        targetView.getAdContainer().addView(adView);
    }

    /**
     * Loads a Facebook banner, 90 high on tablets and 50 high on phones. The view goes into the
     * container before the listener is set and loading starts, and the outcome goes to
     * adTarget.loadFinished.
     */
    public static void loadFbBanner(String banner_url, final AdPlace adTarget, final EventsTracker.AdPosition adPosition) {
        final String bannerUrlCopy = banner_url;
        com.facebook.ads.AdSize adSize;
        if(Utils.isTablet(BaseApplication.getContext())) {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        }
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView(BaseApplication.getContext(),
                banner_url, adSize);
        // Added before loadAd, so the view takes its place in the layout whether or not the ad
        // loads.
        adTarget.getAdContainer().addView(adView);
        adView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adTarget.loadFinished(AdPlace.LoadStatus.FAIL);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adTarget.loadFinished(AdPlace.LoadStatus.SUCCESS);
            }

            @Override
            public void onAdClicked(Ad ad) {
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.BANNER, adPosition, bannerUrlCopy);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    /**
     * True when the category_filter resource is neither empty nor "all".
     */
    public static boolean isCategoryFilterSet(Context context)
    {
        String strCategoriesFilter = context.getResources().getString(R.string.category_filter);
        return !(strCategoriesFilter.length()==0 || strCategoriesFilter.equals("all"));
    }

    /**
     * Returns {"all"} when no filter is set. With a filter and no categories, it returns the
     * trimmed comma-separated tokens: "3, news" gives {"3","news"}. With categories, it returns
     * the ids, as strings, of those that pass isCategoryInFilter, so a slug token turns into that
     * category's id.
     */
    public static Set<String> categoryIdsInFilter(Context context, List<Category> categories)
    {
        HashSet<String> result = new HashSet<String>();
        //check if the categories_filter is set
        String strCategoriesFilter = context.getResources().getString(R.string.category_filter);
        if(strCategoriesFilter.length()==0 || strCategoriesFilter.equals("all"))
        {
            //there is no filter set, so we keep everything
            result.add("all");
        }
        else if (categories == null) {
            // No fetched categories, get them from the textual description provided by string.xml
            String []categoryFilterIds = strCategoriesFilter.split(",");
            for (int cati2 = 0 ; cati2<categoryFilterIds.length ; cati2++)
                result.add(categoryFilterIds[cati2].trim());
        }
        else
        {
            //something is set, we need to check the categories against the filter
            for(int cati=0;cati<categories.size();cati++)
            {
                Category c = categories.get(cati);
                boolean ok = isCategoryInFilter(context, c);
                if(ok)
                {
                    result.add(String.valueOf(c.getId()));
                }

            }
        }
        return result;
    }
    /**
     * A category passes when any trimmed comma-separated token equals its id as a string or its
     * slug. Example: filter "5,sports" accepts id 7 with slug "sports" and id 5 with any slug. An
     * empty or "all" filter accepts every category.
     */
    public static boolean isCategoryInFilter(Context context, Category c)
    {
        boolean isCatGood = false;
        //check if the categories_filter is set
        String strCategoriesFilter = context.getResources().getString(R.string.category_filter);
        if(strCategoriesFilter.length()==0 || strCategoriesFilter.equals("all"))
        {
            //there is no filter set, so we keep everything
            isCatGood = true;
        }
        else
        {
            //something is set, we need to check the categories against the filter
            String []categoryFilterIds = strCategoriesFilter.split(",");
            for(int cati2=0;cati2<categoryFilterIds.length;cati2++)
            {
                if(String.valueOf(c.getId()).equals(categoryFilterIds[cati2].trim()))
                {
                    isCatGood = true;
                    break;
                }

                // The slug must not be null when a filter is set, since equals is called on it.
                if (c.getSlug().equals(categoryFilterIds[cati2].trim())) {
                    isCatGood = true;
                    break;
                }
            }
        }
        return isCatGood;
    }

    /**
     * Reads a flag that the server may send as a JSON boolean, the integer 1 or the string "1".
     * Any other integer or string gives false. An absent key, JSON null or another type, such as a
     * double or a nested object, keeps def.
     */
    private static boolean getBooleanValue(JSONObject json_data, String param, boolean def)
    {
        boolean res = def;
        // opt returns null for a missing key, which keeps def; json_data itself must not be null.
        Object obj = json_data.opt(param);
        if(obj!=null)
        {
            if(obj instanceof Boolean)
            {
                res = (Boolean) obj;
            }
            else if (obj instanceof Integer)
            {
                if (((Integer) obj).intValue() == 1)
                {
                    res = true;
                }
                else
                {
                    res = false;
                }
            }
            else if (obj instanceof String)
            {
                if(((String) obj).equals("1"))
                {
                    res = true;
                }
                else
                {
                    res = false;
                }
            }
        }
        return res;
    }

    /**
     * Returns the stored boolean, or defaultValue when reading fails, for instance when the key
     * holds a value of another type, which getBoolean reports with a ClassCastException.
     */
    public static boolean getBooleanPreference(SharedPreferences settings, String key, boolean defaultValue) {
        try {
            return settings.getBoolean(key, defaultValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return defaultValue;
    }

    /**
     * Same fallback as getBooleanPreference for int values.
     */
    public static int getIntPreference(SharedPreferences settings, String key, int defaultValue) {
        try {
            return settings.getInt(key, defaultValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Same fallback for strings; a stored null or missing key yields defaultValue through
     * getString itself.
     */
    public static String getStringPreference(SharedPreferences settings, String key, String defaultValue) {
        try {
            return settings.getString(key, defaultValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return defaultValue;
    }

    //type is bool, int or string
    //return false if no difference was found and true if val is different than the current preference
    public static boolean checkDifferenceAndPut(SharedPreferences settings, String type, String key, Object val)
    {
        // Each call opens its own editor and applies it, so every changed key is saved
        // independently of other calls. A key not yet stored always counts as a change, even when
        // val equals the default used for reading.
        SharedPreferences.Editor prefEditor = settings.edit();

        if(type.equals(CONFIG_TYPE_BOOL))
        {
            // Boolean and int values are compared after unboxing, so val must match the type tag;
            // a mismatch throws ClassCastException.
            if (settings.contains(key)) {
                boolean oldval = getBooleanPreference(settings, key, false);
                if ((Boolean) val == oldval)
                    return false;
            }
            prefEditor.putBoolean(key, (Boolean)val);

        }
        else if(type.equals(CONFIG_TYPE_INT))
        {
            if (settings.contains(key)) {
                int oldval = getIntPreference(settings, key, 0);
                if ((Integer) val == oldval)
                    return false;
            }
            prefEditor.putInt(key, (Integer)val);

        }
        else if(type.equals(CONFIG_TYPE_STRING))
        {
            if (settings.contains(key)) {
                String oldval = getStringPreference(settings, key, "");
                if (val.equals(oldval)) {
                    return false;
                }
            }
            prefEditor.putString(key, (String)val);
        }
        // Reached for new or changed values and for an unknown type tag; in the last case the
        // editor is empty and nothing is written.
        prefEditor.apply();

        return true;
    }

    /**
     * Always false.
     */
    public static boolean isSubscribed(){
        return false;
    }

    /**
     * Downloads the remote configuration, stores each field in the ZalverelPreferences file and
     * returns true if any tracked field changed, so callers can decide whether to reload. It
     * blocks on two network calls, the config URL and the plugin version, so it must run off the
     * main thread.
     */
    public static boolean getSettings(Context context) {
        boolean somethings_changed = false;

        String result = null;
        JSONObject jsObject = null;
        try {
            java.net.URL url = new java.net.URL(SettingsUtils.getConfigUrl());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            int responseCode = urlConnection.getResponseCode();
            InputStream inputStream;
            // On a non-200 status the error body is read and parsed as JSON too, so a JSON error
            // reply is treated like a config.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = urlConnection.getInputStream();
            } else {
                inputStream = urlConnection.getErrorStream();
            }

            // If no body can be read, or any step above throws, jsObject stays null.
            if (inputStream != null) {
                result = CommonFunctions.readStream(inputStream);
                inputStream.close();
            }
            urlConnection.disconnect();

            if(result!=null)
            {
                jsObject = new JSONObject(result);
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        // With jsObject null, the first getBooleanValue call throws a NullPointerException that
        // the catch below only prints, so plugin_version may be updated but nothing after it is,
        // including settings_update_time.
        try {
            SharedPreferences settings = context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = settings.edit();
            //get settings from zalverel server
            ZalverelAPI mbAPI = new ZalverelAPI();
            // The root URL comes from preferences when stored, otherwise from the root_url string
            // resource.
            String root_url = getStringPreference(settings, "root_url", BaseApplication.getContext().getString(R.string.root_url));
            String plugin_version = mbAPI.getPluginVersion(root_url + SettingsUtils.getPluginUrl());
            // Each |= folds one key's result into the return value; a single changed key is enough
            // to make it true.
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "plugin_version", plugin_version);

            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "enable_dates", getBooleanValue(jsObject, "enable_dates", false));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "enable_featured_images", getBooleanValue(jsObject, "enable_featured_images", false));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "enable_hierarchical_pages", getBooleanValue(jsObject, "enable_hierarchical_pages", false));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "original_size_image_list", getBooleanValue(jsObject, "original_size_image_list", false));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "original_size_featured_image", getBooleanValue(jsObject, "original_size_featured_image", false));
            // Home page type
            String typeStr = jsObject.optString("home_page_type");
            HomePageType hpType;
            // The home page type is stored as its integer identifier: "page" gives 1, "url" gives
            // 2, and anything else, including a missing key, gives 0 for LIST.
            if(typeStr.equals("page")) {
                hpType = HomePageType.PAGE;
            } else if (typeStr.equals("url")) {
                hpType = HomePageType.URL;
            } else {
                hpType = HomePageType.LIST;
            }

            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "home_page_type", hpType.getIdentifier());
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "home_page_full", getBooleanValue(jsObject, "home_page_full", false));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_article_list_menu_item", getBooleanValue(jsObject, "show_article_list_menu_item", false));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "home_page_url", jsObject.optString("home_page_url"));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "home_page_id", jsObject.optInt("home_page_id"));
            // An empty or missing title falls back to Config.ARTICLES, so the stored title is
            // never empty.
            String articleListMenuItem = jsObject.optString("article_list_menu_item_title");
            if(articleListMenuItem.length()==0)
            {
                articleListMenuItem = Config.ARTICLES;
            }
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "article_list_menu_item_title", articleListMenuItem);
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_favorites", getBooleanValue(jsObject, "show_favorites", false));

            // A non-empty override_google_analytics_id resource takes precedence and is applied
            // directly; only otherwise is the server's tracking id queued in prefEditor.
            if(!TextUtils.isEmpty(BaseApplication.getContext().getResources().getString(R.string.override_google_analytics_id))){
                // Use the ID from values/strings
                EventsTracker
                        .getTracker()
                        .setGoogleAnalyticsId(BaseApplication.getContext().getResources().getString(R.string.override_google_analytics_id));
            }
            else{
                // Use the ID from ZalveRel backend
                String ga_id = jsObject.optString("google-tracking-id", "");
                // Values queued on prefEditor are saved only by the apply at the end; an exception
                // before then drops all of them.
                prefEditor.putString("google-tracking-id", ga_id);
            }

            String quantcastKey = jsObject.optString("quantcast_api_key", "");
            prefEditor.putString("quantcast_api_key", quantcastKey);

            // comScore IDs
            String comScoreC2Code = jsObject.optString("comscore_c2", "");
            String comScoreSecretCode = jsObject.optString("comscore_secret", "");
            prefEditor.putString("comscore_c2", comScoreC2Code);
            prefEditor.putString("comscore_secret", comScoreSecretCode);

            //prepare right to left text
            boolean rtl_val = getBooleanValue(jsObject, "rtl_text_enable", false);
            prefEditor.putBoolean("rtl_text_enable", rtl_val);


            // Unlike most flags, tabs default to shown when the server omits the key.
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show-android-cat-tabs", getBooleanValue(jsObject, "show-android-cat-tabs", true));

            JSONObject inf_colorsObj = jsObject.optJSONObject("interface_colors");
            if (inf_colorsObj != null) {
                String nav_bar_bgcolor = inf_colorsObj.optString("navigation_bar_background", "");
                somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "navigation_bar_background", nav_bar_bgcolor);


                String nav_bar_textcolor = inf_colorsObj.optString("navigation_bar_text", "");
                somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "navigation_bar_text", nav_bar_textcolor);
                nav_bar_textcolor = inf_colorsObj.optString("navigation_bar_button_text", "");
                somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "navigation_bar_button_text", nav_bar_textcolor);
            }

            JSONObject inf_imagesObj = jsObject.optJSONObject("interface_images");
            if (inf_imagesObj != null) {
                String nav_bar_logo = inf_imagesObj.optString("navigation_bar_logo", "");// default is ""
                somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "navigation_bar_logo", nav_bar_logo);
            }

            //advertising setup
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "advertising_platform", jsObject.optString("advertising_platform"));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_phone_banner_unit_id", jsObject.optString("android_phone_banner_unit_id"));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_tablet_banner_unit_id", jsObject.optString("android_tablet_banner_unit_id"));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_banner_position", jsObject.optString("android_banner_position"));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_interstitial_unit_id", jsObject.optString("android_interstitial_unit_id"));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "android_interstitial_interval", jsObject.optInt("android_interstitial_interval", 0));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_unit_id", jsObject.optString("android_native_ad_unit_id", ""));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "android_native_ad_interval", jsObject.optInt("android_native_ad_interval", 0));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_type", jsObject.optString("android_native_ad_type", ""));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "android_native_ad_height", jsObject.optInt("android_native_ad_height", 0));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_article_unit_id", jsObject.optString("android_native_ad_article_unit_id", ""));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_article_position", jsObject.optString("android_native_ad_article_position", ""));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_native_ad_article_type", jsObject.optString("android_native_ad_article_type", ""));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "android_native_ad_article_height", jsObject.optInt("android_native_ad_article_height", 0));

            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "android_banner_position", jsObject.optString("android_banner_position"));

            // Active if articles in list have excerpts
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_excerpts", getBooleanValue(jsObject, "show_excerpts", false));

            // Custom fields
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_custom_field", getBooleanValue(jsObject, "show_custom_field", false));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_comments_count", getBooleanValue(jsObject, "show_comments_count", true));
            // From here these keys are stored but do not affect the returned value, so changing
            // them alone does not signal a reload.
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "copyright_string", jsObject.optString("copyright_string"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "contact_email", jsObject.optString("contact_email"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_contact_email", getBooleanValue(jsObject, "show_contact_email", true));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_name", jsObject.optString("app_name"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "comments_system", jsObject.optString("comments_system"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "datetype", jsObject.optString("datetype"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "dateformat", jsObject.optString("dateformat"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "timezone", jsObject.optString("timezone"));

            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "disqus_shortname", jsObject.optString("disqus_shortname"));

            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "list_format", jsObject.optString("list_format"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "followimagelinks", getBooleanValue(jsObject, "followimagelinks", true));

            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "webview_js", jsObject.optString("webview_js"));
            checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "webview_css", jsObject.optString("webview_css"));

            // Align images (from standard posts) to the top in compact (single/double) list view?
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "AlignCompactImageTop", getBooleanValue(jsObject, "AlignCompactImageTop", context.getResources().getBoolean(R.bool.AlignCompactImageTop)));

            // RateMe options
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "show_rating_prompt", getBooleanValue(jsObject, "show_rating_prompt", context.getResources().getBoolean(R.bool.show_rate_me)));
            // Several defaults below come from app resources, so a missing server key falls back
            // to the value built into the app.
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_INT, "days_interval_rating_prompt", jsObject.optInt("days_interval_rating_prompt", context.getResources().getInteger(R.integer.rateme_launches_initial)));

            // app subscription options
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "app_subscription_enabled", getBooleanValue(jsObject, "app_subscription_enabled", context.getResources().getBoolean(R.bool.default_app_subscription_enabled)));
            // getString, not optString, is used for the subscription fields: a missing key throws
            // JSONException, skips every later key and leaves settings_update_time and the
            // prefEditor values unsaved.
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_android_in_app_purchase_id", (jsObject.getString("app_subscription_android_in_app_purchase_id")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_logo", (jsObject.getString("app_subscription_logo")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_background_color", (jsObject.getString("app_subscription_background_color")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_title", (jsObject.getString("app_subscription_title")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_description", (jsObject.getString("app_subscription_description")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_call_to_action_color", (jsObject.getString("app_subscription_call_to_action_color")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_btn_title", (jsObject.getString("app_subscription_btn_title")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_btn_description", (jsObject.getString("app_subscription_btn_description")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_btn_text_color", (jsObject.getString("app_subscription_btn_text_color")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_btn_background_color", (jsObject.getString("app_subscription_btn_background_color")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_small_description", (jsObject.getString("app_subscription_small_description")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_small_description_color", (jsObject.getString("app_subscription_small_description_color")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_close_btn_color", (jsObject.getString("app_subscription_close_btn_color")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_trial_btn_title", (jsObject.getString("app_subscription_trial_btn_title")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscription_trial_btn_description", (jsObject.getString("app_subscription_trial_btn_description")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscriptions_subscribe_link_text", (jsObject.getString("app_subscriptions_subscribe_link_text")));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_STRING, "app_subscriptions_manage_subscription_link_text", (jsObject.getString("app_subscriptions_manage_subscription_link_text")));

            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_interstitial_app_subscription_show", getBooleanValue(jsObject, "android_interstitial_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_interstitial_ads)));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_native_ad_app_subscription_show", getBooleanValue(jsObject, "android_native_ad_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_native_list_ads)));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_native_ad_article_app_subscription_show", getBooleanValue(jsObject, "android_native_ad_article_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_native_article_ads)));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_phone_banner_app_subscription_show", getBooleanValue(jsObject, "android_phone_banner_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_native_article_ads)));
            somethings_changed |= checkDifferenceAndPut(settings, CONFIG_TYPE_BOOL, "android_tablet_banner_app_subscription_show", getBooleanValue(jsObject, "android_tablet_banner_app_subscription_show", context.getResources().getBoolean(R.bool.default_app_subscription_show_native_article_ads)));

            // The update time is written only after every key above succeeded; downloadPosts uses
            // this key for its cache freshness check.
            long now = Calendar.getInstance().getTimeInMillis();
            prefEditor.putLong("settings_update_time", now);
            prefEditor.apply();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return somethings_changed;
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * lost. An IOException returns whatever was read so far. The caller closes the stream.
     */
    public static String readStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r;
        try {
            r = new BufferedReader(new InputStreamReader(inputStream));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Reads the subscription ad flag with default false, so when the key is absent these ads are
     * off.
     */
    public static boolean isShowNativeAdsInList(){
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getBoolean("android_native_ad_app_subscription_show", false);
    }

    public static boolean isShowNativeAdsInArticle(){
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getBoolean("android_native_ad_article_app_subscription_show", false);
    }

    public static boolean isShowNotTabletBannerAdsInArticle(){
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getBoolean("android_phone_banner_app_subscription_show", false);
    }

    public static boolean isShowTabletBannerAdsInArticle(){
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getBoolean("android_tablet_banner_app_subscription_show", false);
    }

    public static boolean isShowInterstitialAds(){
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        return settings.getBoolean("android_interstitial_app_subscription_show", false);
    }

    /**
     * Returns the gcm_sender_id string resource.
     */
    public static String getSenderId() {
        return BaseApplication.getContext().getString(R.string.gcm_sender_id);
    }

    /**
     * Sends the OneSignal tag with key "all" and value "all".
     */
    public static void setOneSignalToDefaultNotificationSettings() {
        String allKey = "all";
        OneSignal.sendTag(allKey,allKey);
    }

    /**
     * Home page kinds, stored in preferences by getSettings as the integers 0, 1 and 2.
     */
    public enum HomePageType {
        LIST(0), PAGE(1), URL(2);
        private int identifier;
        /**
         * Reverse lookup of a stored identifier. The loop checks every constant; identifiers are
         * unique, so at most one matches.
         */
        public static HomePageType identifierToHomepageType(int identifier) {
            HomePageType result = null;
            for (HomePageType hpType : HomePageType.values()) {
                if(hpType.identifier == identifier) {
                    result = hpType;
                }
            }
            // An identifier outside 0 to 2, for example a corrupted preference, throws
            // IllegalArgumentException instead of returning null.
            if(result == null) {
                throw new IllegalArgumentException("Not registered identifier passed");
            }
            return result;
        }

        HomePageType(int identifier) {
            this.identifier = identifier;
        }

        public int getIdentifier() {
            return identifier;
        }
    }

    /**
     * Produced by getAdPosition from the stored article ad position; it is a separate type from
     * the EventsTracker.AdPosition that insertAd takes.
     */
    public enum AdPosition {
        TOP, BOTTOM, BOTH, UNDEFINED;

    }

    /**
     * Reloads a WebView every given number of seconds until the activity is gone or finishing.
     */
    protected static class ReloadWebView extends TimerTask{
            Activity context;
            WebView wv;
            Timer timer;

            public ReloadWebView(Activity context, int seconds, WebView wv){
                this.context = context;
                this.wv = wv;
                timer = new Timer();
                // Constructing the task starts it: the first run comes after one period and later
                // runs repeat at that period, in milliseconds. A seconds value of 0 or less makes
                // Timer.schedule throw IllegalArgumentException, since its period must be
                // positive.
                timer.schedule(this, seconds*1000, seconds*1000);
            }

            /**
             * Runs on the Timer's own background thread, not the UI thread.
             */
            public void run(){
                if(context!=null && !context.isFinishing()){
                    // WebView methods must be called on the UI thread, so the reload is posted
                    // there through the activity.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            wv.reload();
                        }
                    });
                }
                else{
                    // the timer's thread ends with it
                    timer.cancel();
                }
            }
        }
}
