/*
 * Base activity that builds the navigation drawer menu from locally stored categories, pages and
 * URLs. It also mirrors the menu into Utils.menu for screens that copy it instead of rebuilding
 * it. setupNavigationDrawer clears the menu, resets the order counter and adds sections in a fixed
 * sequence: static home, categories, regular pages, custom URLs, then built-in pages. Every item
 * takes the current maxMenuItemOrder and advances it, so items appear in insertion order, and each
 * carries the Intent to launch. The drawer is closed on pause or on a new intent, and a feature
 * image is shared once permission request 1 is granted.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.inkfreenews.android.R;
import com.zalverel.config.Config;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.URL;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.Utils;

import java.util.List;

public class DrawerFragmentActivity extends BaseFragmentActivity {
    protected DrawerLayout mDrawerLayout;
    protected NavigationView navigationView;
    /**
     * Group for the home item. Categories use FIRST+1, pages FIRST+2 and URLs FIRST+3.
     */
    public static int staticHomeGroupId = Menu.FIRST;
    public static int categoriesGroupId = Menu.FIRST + 1;
    protected int baseMenuItemOrder = 1; // Menu.FIRST
    /**
     * Order for the next added item; reset to baseMenuItemOrder at each rebuild.
     */
    private int maxMenuItemOrder = baseMenuItemOrder;

    private ZalverelAPI api;

    public CategoryPage cat_pages_menu;

    public DrawerFragmentActivity() {
        super();
        api = new ZalverelAPI();
    }

    /**
     * ColorStateList uses the first matching row: selected gives red, focused and pressed gives
     * blue, and anything else gray. The empty state set matches everything, so it must come last.
     */
    private int[][] states = new int[][] {
            new int[] { android.R.attr.state_selected }, // selected
            new int[] { android.R.attr.state_focused, android.R.attr.state_pressed }, // focused
            new int[] {} // empty
    };

    private int[] colors = new int[] {
            Color.RED, // selected
            Color.BLUE, // focused
            Color.GRAY, // default
    };

    @Override
    protected void onPause() {
        super.onPause();
        // The field may still be null here, so closing is skipped.
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawers();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mDrawerLayout != null)
            mDrawerLayout.closeDrawers();
    }

    protected void setupNavigationDrawer() {
        Menu m = navigationView.getMenu();
        m.clear();
        // Restarting at 1 gives orders 1, 3, 5 and so on to items added in sequence.
        maxMenuItemOrder = baseMenuItemOrder;
        cat_pages_menu = CommonFunctions.getAllForLeftMenuFromDB(this);

        final ColorStateList colorStateList = new ColorStateList(states, colors);
        navigationView.setItemTextColor(colorStateList);
        navigationView.setItemIconTintList(colorStateList);

        displayHomepageControlsInMenu(m);

        if (cat_pages_menu != null) {
            displayCatsInMenu(m, cat_pages_menu.getList_categories());
            // The same page list is passed twice: false adds only regular pages here, true adds
            // built-in pages after the URLs.
            displayPagesInMenu(m, cat_pages_menu.getList_pages(), false);

            displayUrlsInMenu(m, cat_pages_menu.getList_urls());
            displayPagesInMenu(m, cat_pages_menu.getList_pages(), true);
        }

        // A new MenuBuilder on each rebuild, filled with each item's group, id, order, title and
        // intent.
        Utils.menu = new MenuBuilder(this.getApplicationContext());
        Utils.menu.clear();
        for (int i = 0; i < m.size(); i++) {
            MenuItem base = m.getItem(i);
            MenuItem newItem = Utils.menu.add(base.getGroupId(), base.getItemId(), base.getOrder(), base.getTitle());
            newItem.setIntent(base.getIntent());
        }
    }

    protected void displayHomepageControlsInMenu(Menu m) {
        MenuItem menuItem;
        // The home entry appears only with a static home; the extra tells HomepageActivity to show
        // the homepage.
        if (SettingsUtils.hasStaticHome()) {
            menuItem = addMenuItem(m, staticHomeGroupId, R.id.home_navigation_menu_item, R.string.action_home);
            Intent intent = new Intent(this, HomepageActivity.class);
            intent.putExtra(HomepageActivity.EXTRA_HOMEPAGE, true);
            menuItem.setIntent(intent);
        }
    }

    protected void displayCatsInMenu(Menu menu, List<Category> list_categories) {
        if (list_categories != null) {
            for (Category item : list_categories) {
                MenuItem menuItem = null;
                Intent intent = null;
                // The category with slug Config.ALL_POSTS becomes the article list entry, only if
                // that entry is enabled. With a static home its title is the configured one
                // (default Config.ARTICLES); otherwise it is labeled as home.
                if (item.getSlug().equals(Config.ALL_POSTS)) {
                    if (SettingsUtils.hasArticleListMenu()) {
                        SharedPreferences settings = this.getSharedPreferences("ZalverelPreferences", MODE_PRIVATE);
                        String articleListMenuItemTitle;
                        if (SettingsUtils.hasStaticHome()) {
                            articleListMenuItemTitle = settings.getString("article_list_menu_item_title", Config.ARTICLES);
                        } else {
                            articleListMenuItemTitle = this.getString(R.string.action_home);
                        }
                        menuItem = addMenuItem(menu, categoriesGroupId, R.id.home_navigation_menu_item, articleListMenuItemTitle);
                        intent = new Intent(this, HomepageActivity.class);
                        intent.putExtra(HomepageActivity.EXTRA_TAB_SELECTED, item.getSlug());
                    }
                } else {
                    menuItem = addMenuItem(menu, categoriesGroupId, 0, item.getName());
                    intent = new Intent(this, HomepageActivity.class);
                    intent.putExtra(HomepageActivity.EXTRA_TAB_SELECTED, item.getSlug());
                }
                if(menuItem != null)
                    menuItem.setIntent(intent);
                // Runs for every category, even a skipped one, on top of the step in addMenuItem.
                // An added category advances the order by 4, e.g. 1 to 5, and a skipped one by 2.
                increaseOrder();
            }
        }
    }

    private void increaseOrder() {
        maxMenuItemOrder = maxMenuItemOrder + 2;
    }

    protected void displayPagesInMenu(Menu menu, List<Page> pages, boolean system) {
        if (pages != null) {
            for (Page item : pages) {
                String title = "";
                int resTitle = -1;
                boolean isSystem = true;
                Intent intent = null;
                // Reserved ids select built-in entries; any other id is a regular page opened in
                // PageActivity.
                if (item.getId() == 2130706432) {
                    boolean showFav = CommonFunctions.getBooleanPreference(SettingsUtils.getSettingsPreference(this), "show_favorites", true);
                    // Favorites is hidden when show_favorites is false; the default is true.
                    if (!showFav){
                        continue;
                    }
                    resTitle = R.string.page_title_favorites;
                    intent = new Intent(this, FavoritesActivity.class);
                } else if (item.getId() == 2130706436) {
                    // These entries get a title but no intent, so their menu item is added without
                    // one.
                    title = "Facebook";
                } else if (item.getId() == 2130706437) {
                    title = "Twitter";
                } else if (item.getId() == 2130706433) {
                    if (!SettingsUtils.showContactEmail()){
                        continue;
                    }
                    String contact_email = "";
                    // With an empty contact email the link is "mailto:?subject=&body=".
                    if (SettingsUtils.getContactEmail().length() > 0) {
                        contact_email = SettingsUtils.getContactEmail();
                    }
                    resTitle = R.string.menu_email;
                    intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.parse("mailto:" + contact_email + "?subject=" + "" + "&body=" + "");
                    intent.setData(data);
                } else if (item.getId() == 2130706434) {
                    resTitle = R.string.action_settings;
                    intent = new Intent(this, SettingsActivity.class);
                } else if (item.getId() == 2130706435 && CommonFunctions.getSubscriptionsEnable()) {
                    resTitle = R.string.action_logout;
                    intent = new Intent(this, SplashScreenActivity.class);
                    intent.putExtra("performLogout", true);
                    // Clears the back stack down to the splash screen, which then performs the
                    // logout.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    title = item.getTitle();
                    isSystem = false;
                    intent = new Intent(this, PageActivity.class);
                    intent.putExtra(PageActivity.EXTRA_ID, item.getId());
                    intent.putExtra(PageActivity.EXTRA_URL, item.getLink());
                    intent.putExtra(PageActivity.EXTRA_IS_FROM_MENU, true);
                }
                // Keeps an entry only when its kind matches this pass: built-in pages when system
                // is true, regular pages when false.
                if (isSystem && system || !isSystem && !system) {
                    MenuItem menuItem = null;
                    // Resource-titled entries advance the order one extra step; text entries with
                    // an empty title are not added.
                    if (resTitle != -1){
                        menuItem = addMenuItem(menu, Menu.FIRST + 2, 0, resTitle);
                        increaseOrder();
                    }
                    else if (!TextUtils.isEmpty(title)){
                        menuItem = addMenuItem(menu, Menu.FIRST + 2, 0, title);
                    }
                    if (menuItem != null && intent != null) {
                        menuItem.setIntent(intent);
                    }
                }
            }

        }
    }

    public void displayUrlsInMenu(Menu menu, List<com.zalverel.object.URL> urls) {
        for (com.zalverel.object.URL item : urls) {
            MenuItem menuItem = addMenuItem(menu, Menu.FIRST + 3, 0, item.title);

            String urlStr = item.url;
            if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
                urlStr = "http://" + urlStr;
            }

            String root_url = SettingsUtils.getRootUrl().replace("http://", "").replace("https://", "").replace("www.", "").replace("//", "");

            Intent in;
            // only a post number on this site opens as an article
            if (urlStr.toLowerCase().contains(root_url.toLowerCase()) && urlStr.toLowerCase().matches("(.*)p=[0-9]+$(.*)")) {
                int number = CommonFunctions.getID(urlStr);
                String fullUrl = SettingsUtils.getFullArticleUrl() + "?post_id=" + number + "&fullcontent=true";

                in = new Intent(this, ArticleActivity.class);
                in.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, number);
            } else {
                in = new Intent(this, com.zalverel.activity.BrowserActivity.class);
                in.putExtra("URL", urlStr);
                in.putExtra("OPENLINKS", true);
            }
            menuItem.setIntent(in);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only the first grant result is checked; the image URL comes from this activity's
                // intent extra.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ShareUtils.shareFeatureImage(this, getIntent().getStringExtra(ShareUtils.EXTRA_IMAGE_URL));
                }
            }
        }
    }

    /**
     * Adds the item at the current order and advances the order by 2; the overload below differs
     * only in taking a string resource.
     */
    private MenuItem addMenuItem(Menu menu, int setId, int id, String title) {
        MenuItem mi = menu.add(setId, id, maxMenuItemOrder, title);
        increaseOrder();
        return mi;
    }

    private MenuItem addMenuItem(Menu menu, int setId, int id, int titleRes) {
        MenuItem mi = menu.add(setId, id, maxMenuItemOrder, titleRes);
        increaseOrder();
        return mi;
    }
}
