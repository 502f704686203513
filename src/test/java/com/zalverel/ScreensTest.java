/*
 * Runs the app's screens under Robolectric the way a user would: the splash login, the drawer
 * entries, category tabs with paging and pull-to-refresh, the connection error view, a static home
 * page, search, page and link screens, favourites, settings, and a demo build that asks for the
 * site address. answerDialog() and collect() fill and confirm whichever dialog is showing,
 * menuIntent() reads the intent behind a drawer entry by its title, and shownList() finds the list
 * on the pager page in view. Some checks reach private fields of support-library views by
 * reflection, to fire or count listeners that have no public accessor.
 */
package com.zalverel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.inkfreenews.android.R;
import com.zalverel.activity.ArticleActivity;
import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.FavoritesActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.application.BaseApplication;
import com.zalverel.fragment.ListPostFragment;
import com.zalverel.listener.SearchPostRecyclerScrollListener;
import com.zalverel.listener.ShakeSensorListener;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Comment;
import com.zalverel.object.Post;
import com.zalverel.object.User;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.views.MLWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, home, drawer and list screens, run as a user runs them. */
public class ScreensTest extends AppTestBase {

    /** Fills the latest dialog's fields with these texts and presses its positive button. */
    private static AlertDialog answerDialog(String... texts) {
        // Casts the most recent dialog, so it must be called only while that dialog is an
        // AlertDialog. Texts go into its edit fields in view-tree order, and more texts than
        // fields would throw.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<EditText> edits = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), edits);
        for (int i = 0; i < texts.length; i++) {
            edits.get(i).setText(texts[i]);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A wait whose condition already holds, used so the work queued by the click gets its turn
        // before returning.
        waitFor(() -> true);
        return dialog;
    }

    /**
     * Depth-first walk of the view tree. An EditText is added and not searched further, and groups
     * are searched child by child, so fields come out in layout order.
     */
    private static void collect(View view, List<EditText> edits) {
        if (view instanceof EditText) {
            edits.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), edits);
            }
        }
    }

    @Test
    public void loginRefusesAWrongPasswordAndLetsTheSubscriberIn() {
        // Without a stored subscription, the splash shows the login dialog at once. It is kept as
        // first so the wait below can tell when the refused login has shown a new one.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        answerDialog(USER, "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        // A refused login leaves a toast and starts no screen.
        assertEquals(context.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        answerDialog(USER, PASSWORD);
        assertEquals(HomepageActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The accepted user name is kept in the subscription preferences.
        assertEquals(USER, new MySharedPreferences(context).getSubscriptionUser());
    }

    /**
     * Matches an entry by its title text and returns the intent attached to the menu item, so
     * checks can see where an entry leads without clicking it. A missing title fails the test.
     */
    private static Intent menuIntent(HomepageActivity home, String title) {
        Menu menu = ((NavigationView) home.findViewById(R.id.navigationView)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i).getIntent();
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        HomepageActivity home = startHome();
        Intent news = menuIntent(home, "News");
        // A category entry carries its slug as the tab to select.
        assertEquals("news", news.getStringExtra(HomepageActivity.EXTRA_TAB_SELECTED));
        assertEquals(PageActivity.class.getName(), menuIntent(home, "About us").getComponent().getClassName());
        assertEquals(BrowserActivity.class.getName(), menuIntent(home, "Weather").getComponent().getClassName());
        Intent story = menuIntent(home, "Top story");
        // An article entry carries its post id, here 102.
        assertEquals(102, story.getIntExtra(ArticleActivity.EXTRA_ARTICLE_ID, 0));
        assertEquals(FavoritesActivity.class.getName(), menuIntent(home, "Favorites").getComponent().getClassName());
        // Contact is a mailto intent with an empty subject and body.
        assertEquals("mailto:news@inkfree.example?subject=&body=", menuIntent(home, "Contact us").getDataString());
        assertEquals(SettingsActivity.class.getName(), menuIntent(home, "Settings").getComponent().getClassName());
        assertTrue(menuIntent(home, "Log out").getBooleanExtra("performLogout", false));
        // a category entry brings its tab to the front
        homeController.newIntent(news);
        assertEquals(1, ((ViewPager) home.findViewById(R.id.homepage_pager)).getCurrentItem());
    }

    @Test
    public void logoutAsksForTheLoginAgain() {
        HomepageActivity home = startHome();
        Intent logout = menuIntent(home, "Log out");
        // Running the logout intent through a new splash clears the stored subscription user and
        // shows the login again.
        Robolectric.buildActivity(SplashScreenActivity.class, logout).setup();
        assertNull(new MySharedPreferences(context).getSubscriptionUser());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * ViewPager keeps neighbouring pages as children, so the page in view is the one whose left
     * edge equals the pager's scroll position.
     */
    private static RecyclerView shownList(HomepageActivity home) {
        ViewPager pager = home.findViewById(R.id.homepage_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            RecyclerView list = page.findViewById(R.id.gridViewArticles);
            if (list != null && page.getLeft() == pager.getScrollX()) {
                return list;
            }
        }
        throw new AssertionError("no list");
    }

    /**
     * Lays a view out at 720 by 1280 so a RecyclerView creates child views that can be read.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void aCategoryPagesOnScrollAndRefreshesOnPull() throws Exception {
        HomepageActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.homepage_pager)).setCurrentItem(1, false);
        waitFor(() -> shownList(home).getAdapter() != null && shownList(home).getAdapter().getItemCount() == 10);
        RecyclerView list = shownList(home);
        // A short list of 400 pixels lets a 5000-pixel scroll reach the end, which makes the list
        // load the next page.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 400);
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() > 10);

        // A comment is added to post 114 after the list loaded, so the refresh must bring the new
        // count into the posts table.
        Comment comment = new Comment();
        comment.setPost(new ZalverelAPI().getPostResult(114).getPost());
        comment.setContent("Late, but good");
        comment.setAuthor(new User("Bo", "bo@example.org"));
        new ZalverelAPI().addComment(comment);
        SwipeRefreshLayout swipe = ((View) list.getParent()).findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Each poll opens a PostsTable and reads post 114's stored count, which is 1 once the
        // refresh has rewritten it.
        waitFor(() -> {
            PostsTable posts = new PostsTable(context);
            posts.open();
            return posts.getPostsById(114).comments_count == 1;
        });
    }

    @Test
    public void withoutAConnectionTheErrorShowsAndRetryRecovers() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so the retry can restore it.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomepageActivity home = startHome();
        // Started with no network, home shows its error layout.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_error).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.findViewById(R.id.btn_retry_connection).performClick();
        // Recovery is judged by the four tabs appearing, as in a normal start, read through
        // homeController on each poll.
        waitFor(() -> ((android.support.design.widget.TabLayout) homeController.get().findViewById(R.id.sliding_tabs)).getTabCount() == 4);
    }

    @Test
    public void aStaticHomeShowsTheSitePageOrAddress() throws Exception {
        siteSettings("home_page_type", "page");
        HomepageActivity home = startHome();
        // With a page as the home type, the web view loads the page address with id 11 appended,
        // and the category tabs are hidden.
        assertEquals(SettingsUtils.getPageUrl() + "11", shadowOf((MLWebView) home.findViewById(R.id.home_webview)).getLastLoadedUrl());
        assertEquals(View.GONE, home.findViewById(R.id.sliding_tabs).getVisibility());
        siteSettings("home_page_type", "url", "home_page_url", "http://localhost/front");
        home = startHome();
        // With an address as the home type, the web view loads that address unchanged.
        assertEquals("http://localhost/front", shadowOf((MLWebView) home.findViewById(R.id.home_webview)).getLastLoadedUrl());
    }

    @Test
    public void searchOpensResultsAndAnEmptyQueryNothing() throws Exception {
        HomepageActivity home = startHome();
        MenuItem item = ((android.support.v7.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        SearchView search = (SearchView) item.getActionView();
        search.setQuery("", true);
        // Submitting an empty query starts no screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        search.setQuery("cup", true);
        // A real query starts SearchActivity with the term as an extra, and the results screen is
        // then built from that intent.
        Intent results = shadowOf(home).getNextStartedActivity();
        assertEquals("cup", results.getStringExtra(SearchActivity.EXTRA_SEARCH));
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, results).setup().get();
        RecyclerView list = screen.findViewById(R.id.gridViewArticles);
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getVisibility() == View.VISIBLE);
        layout(list);
        assertEquals("Local club wins the cup", ((TextView) list.getChildAt(0).findViewById(R.id.post_title)).getText().toString());

        // results for another term leave one search listener on the list
        ListPostFragment fragment = (ListPostFragment) screen.getSupportFragmentManager().findFragmentById(R.id.list_container);
        // Loads for another term with an empty list, on the same list that already has a search
        // listener.
        fragment.loadPosts(new ArrayList<>(), "rain");
        // RecyclerView's listener list is private, so it is read by reflection and only
        // SearchPostRecyclerScrollListener entries are counted.
        Field listeners = RecyclerView.class.getDeclaredField("mScrollListeners");
        listeners.setAccessible(true);
        assertEquals(1, ((List<?>) listeners.get(list)).stream().filter(l -> l instanceof SearchPostRecyclerScrollListener).count());
    }

    @Test
    public void aPageAndALinkShowInTheirScreens() {
        HomepageActivity home = startHome();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, menuIntent(home, "About us")).setup().get();
        MLWebView web = page.findViewById(R.id.webview_for_component);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The page's HTML is loaded with a base URL, and it is checked by a phrase from its text.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("independent paper"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, menuIntent(home, "Weather")).setup().get();
        // A link entry loads its address directly into the web view.
        assertEquals("http://weather.example.org/today", shadowOf((MLWebView) browser.findViewById(R.id.webview_for_component)).getLastLoadedUrl());
    }

    @Test
    public void favouritesScreenListsTheFavourites() {
        Post post = new ZalverelAPI().getPostResult(130).getPost();
        // A favourite stored before the screen starts must appear as its only row.
        CommonFunctions.addFavoritePost(context, post, false);
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.gridViewArticles);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layout(list);
        assertEquals(post.title, ((TextView) list.getChildAt(0).findViewById(R.id.post_title)).getText().toString());
    }

    @Test
    public void settingsSwitchPushOffAndPickCategories() {
        // Categories are fetched first so the settings screen has them to list.
        CommonFunctions.getAllForLeftMenu(context);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.push_all)).setChecked(false);
        LinearLayout list = settings.findViewById(R.id.settings_list);
        // Child 3 of the settings list is taken to be the Sports checkbox, which the text
        // assertion below confirms.
        CheckBox sports = (CheckBox) list.getChildAt(3);
        assertEquals("Sports", sports.getText().toString());
        sports.setChecked(true);
        ((CheckBox) settings.findViewById(R.id.push_enabled)).setChecked(false);
        MySharedPreferences preferences = new MySharedPreferences(context);
        assertTrue(!preferences.getPreferencesPush() && !preferences.getPreferencesAll());
        // The chosen category is saved by its id, here 4, in the tags set of the settings
        // preferences, even after push is switched off.
        assertEquals("[4]", SettingsUtils.getSettingsPreference(context).getStringSet("tags", null).toString());
    }

    /** A demo build: one whose R.string.root_url is empty. */
    public static class DemoBuild extends BaseApplication {
        /**
         * Built once and reused, so every later call gets the same Resources.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // Reuses the real assets, metrics and configuration. getString(int) answers an
                // empty string for root_url and defers to the base for every other id.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return id == R.string.root_url ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    @Config(application = DemoBuild.class)
    public void aDemoBuildAsksForTheSiteAddressAtTheFirstStart() {
        // Removes any stored site address, so the app falls back on the empty resource value.
        SettingsUtils.getSettingsPreference(context).edit().remove("root_url").commit();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // In this build the splash shows no login dialog and goes straight on to home.
        assertNull(ShadowDialog.getLatestDialog());
        Intent intent = nextStarted(splash.get());
        // The splash is paused before home resumes and stopped after it, the usual order when one
        // activity hands over to another.
        splash.pause();
        ActivityController<HomepageActivity> home = Robolectric.buildActivity(HomepageActivity.class, intent).create().start().resume();
        splash.stop();
        waitFor(() -> true);
        // An address of only spaces is refused, and no screen starts.
        AlertDialog first = answerDialog("  ");
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        // The shake listener's dialog is opened directly, with no sensor involved, and it must be
        // a new dialog.
        ShakeSensorListener.getShakeListener().showDialog(null);
        assertTrue(first != ShadowDialog.getLatestDialog());
        answerDialog("news.example.org");
        assertEquals("http://news.example.org", SettingsUtils.getRootUrl());
        // Accepting an address starts over at the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
