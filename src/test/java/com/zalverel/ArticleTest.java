/*
 * Before each test, the site settings, menu data and the "news" category's posts are fetched into
 * the app's storage, and that category's post ids are kept in table order. Tests open an
 * ArticleActivity on one of those ids by index and read what its web views loaded through
 * Robolectric shadows. Menu actions are triggered through the toolbar's real menu items, and
 * started activities are checked from the intents the shadows record. Preference edits inside a
 * test change which path the article code takes on the next call.
 */
package com.zalverel;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.inkfreenews.android.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.ArticlePagerAdapter;
import com.zalverel.activity.CommentActivity;
import com.zalverel.activity.DisscusCommentsActivity;
import com.zalverel.activity.FacebookCommentsActivity;
import com.zalverel.activity.ImagePagerActivity;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Post;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.tools.ArticleJavascriptInterface;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.MLWebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article screen and what opens from it. */
public class ArticleTest extends AppTestBase {
    private List<Integer> news;

    @Before
    public void downloadNews() {
        CommonFunctions.getSettings(context);
        CommonFunctions.getAllForLeftMenu(context);
        CommonFunctions.downloadPosts(context, "news", null);
        // The ids can only be read after downloadPosts has stored the category's posts.
        PostsCategoriesTable table = new PostsCategoriesTable(context);
        table.open();
        // The order of this list is what open's index refers to, and the pager is expected to
        // follow it.
        news = table.getPostIdsForCategorySlug("news");
        table.close();
    }

    private ArticleActivity open(int index) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, news.get(index));
        intent.putExtra(ArticleActivity.EXTRA_CATEGORY_SLUG, "news");
        // setup runs the activity through its full start, and waitFor then lets its posted loading
        // run.
        ActivityController<ArticleActivity> controller = Robolectric.buildActivity(ArticleActivity.class, intent).setup();
        waitFor(() -> true);
        return controller.get();
    }

    private static String shownHtml(ArticleActivity article) {
        ViewPager pager = article.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen.
            // Neighbours kept by the pager sit a page width to either side.
            if (page.getLeft() == pager.getScrollX()) {
                MLWebView web = page.findViewById(R.id.webview_for_component);
                // Returns the last HTML the article code passed to loadDataWithBaseURL, as
                // recorded by the web view's shadow.
                return shadowOf(web).getLastLoadDataWithBaseURL().data;
            }
        }
        // Reached when no child lines up with the scroll offset, for example before layout.
        throw new AssertionError("no page shown");
    }

    private static MenuItem item(ArticleActivity article, int id) {
        return ((Toolbar) article.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    @Test
    public void theArticleShowsThePostAndSwipesThroughTheCategory() {
        ArticleActivity article = open(2);
        ViewPager pager = article.findViewById(R.id.pager);
        // The pager starts on the opened post's index, so item 2 is the third news post.
        assertEquals(2, pager.getCurrentItem());
        Post third = new ZalverelAPI().getPostResult(news.get(2)).getPost();
        assertTrue(shownHtml(article).contains(third.title));
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.article_img).getVisibility());
        // Passing false jumps without animation, and waitFor then lets the new page load its HTML.
        pager.setCurrentItem(3, false);
        waitFor(() -> true);
        assertTrue(shownHtml(article).contains(new ZalverelAPI().getPostResult(news.get(3)).getPost().title));

        // a post that is gone leaves the pager, and a page not yet shown moves on to the next post
        ArticlePagerAdapter adapter = (ArticlePagerAdapter) pager.getAdapter();
        assertEquals(news.get(5).intValue(), adapter.getPost(5).id);
        // Removing news post 0 shifts every later post down one. Position 5, which held news index
        // 5, now holds news index 6.
        PostNetworkStatusCommunicator.updatePost(null, news.get(0));
        waitFor(() -> true);
        assertEquals(news.get(6).intValue(), adapter.getPost(5).id);

        // the page direction goes into the html tag, and other attributes stay
        MLWebView web = article.findViewById(R.id.webview_for_component);
        web.loadDataWithBaseURL(null, "<html><body><p dir=\"rtl\" class=\"lead\">Hi</p></body></html>", "text/html", "utf-8", null);
        // dir="ltr" is added to the html tag, and the paragraph's dir attribute is removed. The
        // space before it stays, which leaves two spaces before class.
        assertEquals("<html dir=\"ltr\"><body><p  class=\"lead\">Hi</p></body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theStarAddsAndRemovesTheFavourite() {
        ArticleActivity article = open(0);
        // Selecting the same item twice toggles: the first call puts the post at the head of the
        // favourites, and the second leaves them empty.
        article.onOptionsItemSelected(item(article, R.id.action_favorite));
        assertEquals(news.get(0).intValue(), CommonFunctions.getFavorites(context).get(0).id);
        article.onOptionsItemSelected(item(article, R.id.action_favorite));
        assertTrue(CommonFunctions.getFavorites(context).isEmpty());
    }

    @Test
    public void shareSendsTheTitleAndAddress() {
        ArticleActivity article = open(1);
        // The share entry is an action view, so the click goes to its inner button instead of
        // through onOptionsItemSelected.
        item(article, R.id.action_share).getActionView().findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(article).getNextStartedActivity();
        // The started intent is the chooser, and the send intent it wraps is read from its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Post post = new ZalverelAPI().getPostResult(news.get(1)).getPost();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(post.title + "\n" + post.url, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wordpressCommentsListAndSend() throws Exception {
        ArticleActivity article = open(0);
        item(article, R.id.action_comment).getActionView().findViewById(R.id.button).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), intent.getComponent().getClassName());
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        MLWebView web = comments.findViewById(R.id.webview_for_component);
        // The comment screen has to finish loading before a comment is written; the wait ends when
        // txt_nothing becomes visible.
        waitFor(() -> comments.findViewById(R.id.txt_nothing).getVisibility() == View.VISIBLE);
        ((EditText) comments.findViewById(R.id.txt_comment)).setText("Good to know");
        comments.findViewById(R.id.btn_send).performClick();
        // Sending opens a dialog whose OK button stays disabled until both the name and the email
        // are filled, as the three checks below show.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.txt_name)).setText("Kim");
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(R.id.txt_email)).setText("kim@example.org");
        assertTrue(ok.isEnabled());
        ok.performClick();
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        // The loaded data is URL-encoded, so it is decoded before searching for the comment and
        // the name.
        String html = java.net.URLDecoder.decode(shadowOf(web).getLastLoadData().data, "utf-8");
        assertTrue(html.contains("Good to know") && html.contains("Kim"));
        assertEquals(View.VISIBLE, comments.findViewById(R.id.webview_comments).getVisibility());

        // An intent carrying no post leaves the send button disabled.
        CommentActivity noPost = Robolectric.buildActivity(CommentActivity.class, new Intent(context, CommentActivity.class)).setup().get();
        assertFalse(noPost.findViewById(R.id.btn_send).isEnabled());
    }

    @Test
    public void disqusAndFacebookOpenOnThePost() {
        ArticleActivity article = open(0);
        Post post = new ZalverelAPI().getPostResult(news.get(0)).getPost();
        // Each commit sets comments_system before openComments reads it, so each call routes by
        // the value just written.
        SettingsUtils.getSettingsPreference(context).edit().putString("comments_system", "disqus").commit();
        article.openComments();
        Intent disqus = shadowOf(article).getNextStartedActivity();
        assertEquals(DisscusCommentsActivity.class.getName(), disqus.getComponent().getClassName());
        // The Disqus address is getDisqusUrl plus "&post_id=" and the post id, appended after the
        // shortname query.
        assertEquals(SettingsUtils.getDisqusUrl() + "&post_id=" + post.id, disqus.getStringExtra("EXTRA_URL"));
        SettingsUtils.getSettingsPreference(context).edit().putString("comments_system", "facebook").commit();
        article.openComments();
        Intent facebook = shadowOf(article).getNextStartedActivity();
        assertEquals(FacebookCommentsActivity.class.getName(), facebook.getComponent().getClassName());
        assertEquals(post.url, facebook.getStringExtra("EXTRA_URL"));
        // A Disqus screen built from that intent must load exactly that address in its web view.
        DisscusCommentsActivity thread = Robolectric.buildActivity(DisscusCommentsActivity.class, disqus).setup().get();
        assertEquals(disqus.getStringExtra("EXTRA_URL"), shadowOf((MLWebView) thread.findViewById(R.id.webview_for_component)).getLastLoadedUrl());
    }

    @Test
    public void aTappedImageOpensTheGalleryAndALongPressSavesIt() {
        int index = 0;
        // Finds the first news post that has images, since the gallery needs at least one.
        while (new ZalverelAPI().getPostResult(news.get(index)).getPost().getList_images().isEmpty()) {
            index++;
        }
        ArticleActivity article = open(index);
        Post post = new ZalverelAPI().getPostResult(news.get(index)).getPost();
        MLWebView web = article.findViewById(R.id.webview_for_component);
        String image = post.getList_images().get(0).getLargestImageUrl();
        // Calls the bridge method directly with the first image's address. The gallery must then
        // open at position 0 with that image first.
        new ArticleJavascriptInterface(article, post.getList_images(), web).fillImageArray(image, image, image);
        waitFor(() -> true);
        Intent gallery = shadowOf(article).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(0, gallery.getIntExtra(ImagePagerActivity.EXTRA_POSITION, -1));
        assertEquals(image, ((ArrayList<?>) gallery.getSerializableExtra(ImagePagerActivity.EXTRA_IMAGES)).get(0));
        Robolectric.buildActivity(ImagePagerActivity.class, gallery).setup();
        // a scroll that ends on the image opens nothing, also after a cancelled gesture
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // Each pair is an action and a y coordinate at x 10. Cancel and down at y 0 are followed
        // by move and up at y 300, a drag that ends on the image.
        for (int[] event : new int[][]{{MotionEvent.ACTION_CANCEL, 0}, {MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            web.dispatchTouchEvent(MotionEvent.obtain(0, 0, event[0], 10, event[1], 0));
        }
        String loaded = shadowOf(web).getLastLoadedUrl();
        // A null last URL, or one that isn't "javascript:", shows the gesture injected no script
        // call.
        assertTrue(loaded == null || !loaded.startsWith("javascript:"));
        // a tap the page couldn't name opens the gallery at its start
        new ArticleJavascriptInterface(article, post.getList_images(), web).fillImageArray(image, image, null);
        waitFor(() -> true);
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());

        // Saving must queue exactly one DownloadManager request whose URI is the image address.
        new ImageSaveListener(article, web).saveImage(image);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(image, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void theRatingDialogComesAfterTheConfiguredLaunches() {
        // A zero-day interval leaves the launch count as the only condition for the prompt.
        SettingsUtils.getSettingsPreference(context).edit().putInt("days_interval_rating_prompt", 0).commit();
        int launches = context.getResources().getInteger(R.integer.rateme_launches_initial);
        // The first launches − 1 opens must not show a dialog, and the next open must. For
        // example, with 5 launches, opens one to four stay quiet and the fifth prompts.
        for (int i = 1; i < launches; i++) {
            open(0);
            // Having no dialog at all and having one that isn't showing both count as no prompt.
            assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }
        open(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
