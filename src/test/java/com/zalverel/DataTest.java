/*
 * Exercises the app's data layer without any screen: settings, the drawer menu, paged post
 * downloads, cached post and page HTML, search, comments, favourites and subscription login,
 * through CommonFunctions, ZalverelAPI and the SQLite tables. Several tests fetch online first,
 * then cut the connection with offline() and check that the same call answers from what was
 * stored. That order matters, because nothing switches the network back on within a test. The last
 * tests check smaller rules directly: reading an id from a link, change detection when writing
 * preferences, the column order PostListItem reads, and the expiry of a cache timestamp.
 */
package com.zalverel;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;

import com.zalverel.config.Config;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Comment;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.object.User;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.CacheUtils;
import com.zalverel.utils.SettingsUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The site's data through the app's own classes, against the site stand-in. */
public class DataTest extends AppTestBase {
    /**
     * Clears the active network in Robolectric's connectivity shadow, so every later call in the
     * same test sees no connection.
     */
    private void offline() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void settingsFromTheSiteAreStored() {
        // The fetch stores the site's settings in the settings preferences, and the checks below
        // read them back from there.
        CommonFunctions.getSettings(context);
        SharedPreferences settings = SettingsUtils.getSettingsPreference(context);
        assertEquals("3.2.1", settings.getString("plugin_version", null));
        assertEquals("wordpress", SettingsUtils.getCommentSystem());
        assertEquals("inkfree_monthly", SettingsUtils.getPurchaseId());
        assertEquals("#1565C0", settings.getString("navigation_bar_background", null));
        // nothing changed the second time
        assertFalse(CommonFunctions.getSettings(context));
    }

    @Test
    public void menuComesFromTheSiteAndBackFromTheDatabaseOffline() {
        // The online call also stores categories, pages and links, and the offline call below must
        // answer from them.
        CategoryPage menu = CommonFunctions.getAllForLeftMenu(context);
        assertEquals(Arrays.asList(Config.ALL_POSTS, "news", "sports", "culture"), slugs(menu.getList_categories()));
        offline();
        CategoryPage stored = CommonFunctions.getAllForLeftMenu(context);
        // Categories are compared by slug and pages only by count, so the check does not depend on
        // equals for those objects.
        assertEquals(slugs(menu.getList_categories()), slugs(stored.getList_categories()));
        assertEquals(menu.getList_pages().size(), stored.getList_pages().size());
        // The first stored link's title shows that links are kept as well as categories and pages.
        assertEquals("Weather", stored.getList_urls().get(0).title);
    }

    /**
     * Keeps the list order, so the assertions check the order of the menu as well as its contents.
     */
    private static List<String> slugs(List<Category> categories) {
        return Arrays.asList(categories.stream().map(Category::getSlug).toArray(String[]::new));
    }

    @Test
    public void postsDownloadPageByPageAndReadBackInOrder() {
        // The menu is fetched first, so the news category is stored before posts are filed under
        // its slug.
        CommonFunctions.getAllForLeftMenu(context);
        // A null offset asks for the first page, and first.size() asks for what follows. With a
        // first page of 10, the second call starts at 10.
        List<Post> first = CommonFunctions.downloadPosts(context, "news", null);
        List<Post> second = CommonFunctions.downloadPosts(context, "news", first.size());
        assertEquals(10, first.size());
        assertTrue(second.size() > 0);
        PostsCategoriesTable table = new PostsCategoriesTable(context);
        table.open();
        List<PostListItem> stored = table.getPostsForFragmentCategorySlug("news");
        table.close();
        // The table must hold both pages with nothing lost or doubled (10 plus the second page's
        // count), with the first downloaded post first and the last one of the second page last.
        assertEquals(first.size() + second.size(), stored.size());
        assertEquals(first.get(0).getId(), stored.get(0).id);
        assertEquals(second.get(second.size() - 1).getId(), stored.get(stored.size() - 1).id);
        assertEquals("Rail line reopens after repairs", stored.get(0).title);
    }

    @Test
    public void postAndPageHtmlAreServedFromTheCacheOffline() throws Exception {
        CategoryPage menu = CommonFunctions.getAllForLeftMenu(context);
        // Post 115 comes straight from the API. An unknown id such as 9999 gives a result whose
        // post is null rather than an exception.
        Post post = new ZalverelAPI().getPostResult(115).getPost();
        assertEquals("Local club wins the cup", post.title);
        assertNull(new ZalverelAPI().getPostResult(9999).getPost());
        String html = CommonFunctions.getPostContent(context, post);
        // The last page in the menu is loaded by its link while online. Offline, the same page is
        // asked for with a null link, so only the cache can answer.
        String page = CommonFunctions.getPageContent(context, menu.getList_pages().get(menu.getList_pages().size() - 1), menu.getList_pages().get(menu.getList_pages().size() - 1).getLink());
        assertTrue(page.contains("Contact"));
        // If writing takes longer than this, the offline reads below find nothing cached and fail.
        Thread.sleep(500); // the cache is written on a thread of its own
        offline();
        assertEquals(html, CommonFunctions.getPostContent(context, post));
        assertEquals(page, CommonFunctions.getPageContent(context, menu.getList_pages().get(menu.getList_pages().size() - 1), null));
    }

    @Test
    public void searchFindsPostsByText() {
        // Text that appears only in post 115 gives exactly that post. Text found nowhere gives an
        // empty list, not null.
        List<Post> found = CommonFunctions.getPostsBySearch(context, "cup", null);
        assertEquals(1, found.size());
        assertEquals(115, found.get(0).getId());
        assertTrue(CommonFunctions.getPostsBySearch(context, "no such words", null).isEmpty());
    }

    @Test
    public void aPostedCommentShowsInTheCommentsHtml() {
        // The comment is tied to the post object fetched here. The count of 1 checked below means
        // post 120 had no comments before this one.
        Post post = new ZalverelAPI().getPostResult(120).getPost();
        Comment comment = new Comment();
        comment.setPost(post);
        comment.setContent("Great game");
        comment.setAuthor(new User("Max", "max@example.org"));
        new ZalverelAPI().addComment(comment);
        // Comments come back as HTML rather than objects, so the check looks for the comment
        // markup class plus the text and author inside it.
        String html = new ZalverelAPI().getCommentsByPost(120);
        assertTrue(html.contains("ml_comment") && html.contains("Great game") && html.contains("Max"));
        // The post is fetched again, because the earlier object still holds the count from before
        // the comment.
        assertEquals(1, new ZalverelAPI().getPostResult(120).getPost().comments_count);
    }

    @Test
    public void aFavouriteRoundTrips() {
        Post post = new ZalverelAPI().getPostResult(130).getPost();
        // The boolean picks the action: false adds the post to favourites and true removes it, as
        // the empty list after the second call shows.
        CommonFunctions.addFavoritePost(context, post, false);
        List<PostListItem> favorites = CommonFunctions.getFavorites(context);
        assertEquals(1, favorites.size());
        assertEquals(130, favorites.get(0).id);
        CommonFunctions.addFavoritePost(context, post, true);
        assertTrue(CommonFunctions.getFavorites(context).isEmpty());
    }

    @Test
    public void subscriptionLoginChecksThePassword() {
        assertTrue(CommonFunctions.subscriptionLogin(USER, PASSWORD));
        assertFalse(CommonFunctions.subscriptionLogin(USER, "wrong"));
        assertFalse(CommonFunctions.subscriptionLogin("nobody", PASSWORD));
    }

    @Test
    public void rules() {
        // The post id is read from the p query parameter of the link, here 123.
        assertEquals(123, CommonFunctions.getID("http://site/?p=123"));
        // no filter keeps everything, a filter keeps the categories named by id or slug
        assertEquals("[all]", CommonFunctions.categoryIdsInFilter(context, null).toString());
        // A separate preferences file keeps these writes apart from the app's settings.
        SharedPreferences prefs = context.getSharedPreferences("t", Context.MODE_PRIVATE);
        // checkDifferenceAndPut stores the value and returns true only when it differs from what
        // is stored. The first 1 under k is new, while the repeat is not.
        assertTrue(CommonFunctions.checkDifferenceAndPut(prefs, CommonFunctions.CONFIG_TYPE_INT, "k", 1));
        assertFalse(CommonFunctions.checkDifferenceAndPut(prefs, CommonFunctions.CONFIG_TYPE_INT, "k", 1));
        // The first empty string under s counts as a change and the second does not, so an absent
        // key and a stored empty value are different states.
        assertTrue(CommonFunctions.checkDifferenceAndPut(prefs, CommonFunctions.CONFIG_TYPE_STRING, "s", ""));
        assertFalse(CommonFunctions.checkDifferenceAndPut(prefs, CommonFunctions.CONFIG_TYPE_STRING, "s", ""));
    }

    @Test
    public void postListItemReadsTheColumnsInOrder() {
        // The column names here are free labels. What the item must pick up is the value at each
        // position: image at index 6, height at 8, sticky at 9.
        MatrixCursor cursor = new MatrixCursor(new String[]{"id", "title", "comments", "custom1", "excerpt", "date", "image", "w", "h", "sticky"});
        cursor.addRow(new Object[]{7, "T", 3, "c", "e", "2026-11-02 09:00:00", "/i.png", 600, 400, 2});
        cursor.moveToFirst();
        PostListItem item = new PostListItem(cursor);
        assertEquals(7, item.id);
        assertEquals(3, item.comments_count);
        assertEquals("/i.png", item.image_url);
        assertEquals(400, item.image_height);
        assertFalse(item.sticky);
        // The expected date comes from Post's own parser on the same text, so both sides go
        // through one conversion.
        assertEquals(Post.getDateFromRawValue("2026-11-02 09:00:00"), item.date);
    }

    @Test
    public void cacheStampExpires() {
        // With no stamp stored under x, the cache counts as dead. 0.5f is the age limit passed on
        // each call.
        assertFalse(CacheUtils.isCacheAliveCall("x", 0.5f));
        // Refreshing records the current time for x, which is well within the limit.
        CacheUtils.refreshCacheTimer("x");
        assertTrue(CacheUtils.isCacheAliveCall("x", 0.5f));
        // The stamp lives in the settings preferences as epoch milliseconds. Writing one 3600 *
        // 1000 ms old, an hour, puts it past the 0.5 limit.
        SettingsUtils.getSettingsPreference(context).edit().putLong("x", System.currentTimeMillis() - 3600 * 1000).commit();
        assertFalse(CacheUtils.isCacheAliveCall("x", 0.5f));
    }
}
