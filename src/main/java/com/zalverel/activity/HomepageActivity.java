/*
 * Runs the app's home screen: a category view pager with optional tabs, an optional web-view
 * "static home", a navigation drawer, a banner ad and a subscription drawer item driven by
 * billing. When the splash screen reported nothing to display, onCreate shows an error layout
 * whose retry button runs LoadHomepage, which recreates the activity once a menu exists; otherwise
 * it loads the menu and builds drawer, home page, pager, tabs and push handling in that order.
 * Push data reaches loadFromPush through the activity's intent extras, written by onOpenedFromPush
 * or onNewIntent, and opens a page, a fetched article or a URL. Billing connects in onResume and
 * after the banner loads, and onPurchasesUpdated decides banner visibility and the drawer's
 * subscription item. The inherited cat_pages_menu is shared by menu loading, the pager, push
 * handling and LoadHomepage, and mBannerAd by insertBannerAd, the billing callbacks and the
 * post-download receiver.
 */
package com.zalverel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.inkfreenews.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.interfaces.HomePageFirstLoad;
import com.zalverel.listener.ShakeSensorListener;
import com.zalverel.network.GetPostResult;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Category;
import com.zalverel.object.Page;
import com.zalverel.object.Post;
import com.zalverel.push.Device;
import com.zalverel.push.OneSignalNotificationOpenedHandler;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.LoadingSettingData;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.HomePageViewPager;
import com.zalverel.views.MLWebView;
import com.zalverel.views.ZalverelChromeClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own first-load flag holder, push-opened listener and billing listener, so the push
 * handler and the BillingManager call back into this instance.
 */
public class HomepageActivity extends DrawerFragmentActivity implements HomePageFirstLoad , OneSignalNotificationOpenedHandler.OpenedFromPushListener
                                                                     ,  BillingManager.BillingUpdatesListener
                                                                    , BillingManager.ServiceConnectedListener {
    private static final String TAG = "HomepageActivity";
    /**
     * Intent extra keys: EXTRA_TAB_SELECTED and EXTRA_HOMEPAGE are read by onNewIntent; the push
     * keys are written by onOpenedFromPush and read by loadFromPush.
     */
    public static String EXTRA_TAB_SELECTED = "TAB_SELECTED";
    public static String EXTRA_HOMEPAGE = "SHOW_HOMEPAGE";
    public static String EXTRA_IS_FROM_PUSH = "EXTRA_IS_FROM_PUSH";
    public static String EXTRA_POST_ID = "EXTRA_POST_ID";
    public static String EXTRA_URL = "EXTRA_URL";
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 99;
    /**
     * Category the user is on; set by loadMenuData when the menu has one item, by onPageSelected,
     * and to the first category when a push article loads.
     */
    public Category mCurrentCat = new Category();
    /**
     * Article fetched for a push notification in loadFromPush; stays an empty Post until then, and
     * becomes null if the fetch returns no post.
     */
    public Post mCurrentArticle = new Post();
    private LinearLayout layout_error;
    private LinearLayout layout_content;
    private Button btn_retry_connection;
    private MyFragmentPagerAdapter pagerAdapter;
    private HomePageViewPager mViewPager;
    private MLWebView homeWebView;
    /**
     * Copied from the splash screen in onCreate and rewritten by LoadHomepage; it chooses between
     * the error layout and the full setup, and is saved in onSaveInstanceState.
     */
    private boolean nothing_to_display = false;
    /**
     * True only while the static home web view is shown (showStaticHome); onBackPressed uses it to
     * step back through that web view's history.
     */
    private boolean homeShowing = false;
    private ActionBar actionBar;
    private ImageView logo;
    private InterstitialAdsController adsController;
    private BillingManager mBillingManager;
    private AdPlace mBannerAd;
    /**
     * Tracking position that matches the container mBannerAd was built on, top or bottom; passed
     * to CommonFunctions.insertAd.
     */
    private EventsTracker.AdPosition mBannerPosition;
    /**
     * True when right-to-left text is on, by preference or locale, and the device runs API 16 or
     * lower; the pager's pages are then addressed from the end of the category list.
     */
    private boolean isRtlPre17Api;
    private TabLayout tabLayout;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation ids turn off the transition animation when this screen opens.
        overridePendingTransition(0, 0);
        adsController = InterstitialAdsController.getInstance();

        // The billing manager exists only when subscriptions are enabled; every later use checks
        // it for null, and without it the banner is shown purely by its load status.
        if (SettingsUtils.isSubscriptionEnabled()) {
            mBillingManager = new BillingManager(this, this, this);
        }
        // Reads the splash screen's static flag, so this activity's layout choice depends on the
        // splash screen having run first in this process or on LoadHomepage having cleared it.
        nothing_to_display = SplashScreenActivity.nothing_to_display;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Relaxing the thread policy lets this activity do blocking work on the main thread:
            // loadMenuData() may fetch the menu over HTTP from UI callbacks.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        initializeView();
        // A bottom banner is inserted at once; a top banner is inserted later by
        // loadingPostsReceiver, once the posts download ends.
        if(SettingsUtils.isBannerAtBottom()) {
            mBannerPosition = EventsTracker.AdPosition.BANNER_HOMEPAGE_BOTTOM;
            mBannerAd = new AdPlace((RelativeLayout) findViewById(R.id.bottom_ad));
            insertBannerAd();
        } else {
            mBannerPosition = EventsTracker.AdPosition.BANNER_HOMEPAGE_TOP;
            mBannerAd = new AdPlace((RelativeLayout) findViewById(R.id.top_ad));
        }

        // Going offline only shows a toast; setup below still runs and each part handles the
        // missing network itself.
        if (!CommonFunctions.hasInternet(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
        }
        // Order matters: loadMenuData fills cat_pages_menu before the pager and push handling read
        // it, and setupViewPager must create mViewPager before setUpActionBar attaches tabs to it.
        if (!nothing_to_display) {
            loadMenuData();
            setupNavigationDrawer();
            setupHomePage();
            setupViewPager();
            // Settings are refreshed 2000 ms after start, off the main thread.
            setupSettingsWithDelay(2000);
            setUpActionBar();
            displayViewPost();
            loadFromPush();
        } else {
            // Only the error layout is shown; none of the pager, drawer or push setup runs on this
            // path until LoadHomepage recreates the activity.
            layout_error.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
            // With nothing to display, retry runs LoadHomepage, which loads the menu and rebuilds
            // the screen once there is one.
            btn_retry_connection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (CommonFunctions.hasInternet(getApplicationContext())) {
                        new LoadHomepage().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
        // Passes the saved state on so the demo dialog appears only on a fresh creation.
        initializeDemoMode(savedInstanceState);
        OneSignalNotificationOpenedHandler.addListener(this);
        // Listens for local "downloading-posts" broadcasts; the receiver removes itself after the
        // first end-of-download broadcast, and onDestroy unregisters it too.
        LocalBroadcastManager.getInstance(this).registerReceiver(loadingPostsReceiver, new IntentFilter("downloading-posts"));
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the interstitial, the push listener, the broadcast receiver
        // and the billing connection, before the superclass teardown.
        adsController.destroyInterstitial();
        OneSignalNotificationOpenedHandler.removeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loadingPostsReceiver);
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Posts to a Handler made on the calling thread, here the main thread from onCreate, so
     * LoadingSettingData starts on the thread pool delayTime ms later, e.g. 2000 ms after
     * onCreate.
     */
    private void setupSettingsWithDelay(int delayTime) {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new LoadingSettingData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, delayTime);
    }

    /**
     * Client used only by loadFromPush to fetch a pushed post on a background thread.
     */
    private ZalverelAPI api  = new ZalverelAPI();
    /**
     * Starts true and is set false once a pushed article is loaded; other classes read and write
     * it through the HomePageFirstLoad interface.
     */
    private Boolean firstLoad=true;

    @Override
    public void setFirstLoad(Boolean bool) {
        firstLoad=bool;
    }

    @Override
    public Boolean getFirstLoad() {
        return firstLoad;
    }

    @Override
    public void onOpenedFromPush() {
        getIntent().putExtra(EXTRA_IS_FROM_PUSH, true);
        String url = OneSignalNotificationOpenedHandler.getOnesignal_post_url();
        // A push with an address and no post id (read as 0) opens the address, which
        // loadFromPush() does only when there is no post id extra.
        if (OneSignalNotificationOpenedHandler.getOnesignal_post_id() == 0 && url != null && !url.isEmpty()) {
            getIntent().removeExtra(EXTRA_POST_ID);
        } else {
            getIntent().putExtra(EXTRA_POST_ID, OneSignalNotificationOpenedHandler.getOnesignal_post_id());
        }
        // The URL extra is put in both cases, even when it is null; loadFromPush reads it only
        // when no post id extra is present.
        getIntent().putExtra(EXTRA_URL, url);
        loadFromPush();
    }

    /**
     * Inflates the layout and binds every view field; it has to run before anything that touches
     * layout_error, layout_content, homeWebView or the tabs.
     */
    protected void initializeView() {
        setContentView(R.layout.activity_homepage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabLayout = (TabLayout)findViewById(R.id.sliding_tabs);

        // Same preference file that setupHomePage reads for the home page type.
        SharedPreferences sharedPreferences = getSharedPreferences("ZalverelPreferences",
                Context.MODE_PRIVATE);
        boolean rtl = CommonFunctions.getBooleanPreference(sharedPreferences, "rtl_text_enable", false);
        // Example: RTL preference on with API 16 gives true; the same preference on API 17 gives
        // false, and so does a left-to-right setup on any API.
        isRtlPre17Api = ( rtl || Utils.isRTL() ) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN;
        navigationView = (NavigationView) findViewById(R.id.navigationView);
        logo = (ImageView) findViewById(R.id.actionbar_logo);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        ToolbarUtils.setupActionBar(this, toolbar, Glide.with(this));
        ToolbarUtils.setBackgroundColor(this, toolbar);

        // A color of 0 is treated as "none configured", so the tab bar keeps its layout
        // background.
        int color = ToolbarUtils.getBackgroundColor(this);
        if (color != 0) {
            tabLayout.setBackgroundColor(color);
        }

        // With dark action-bar text, tabs, indicator and the menu icon are drawn gray; the icon is
        // wrapped with DrawableCompat so tinting works on older APIs; otherwise the white menu
        // icon is used as is.
        if (SettingsUtils.isActionBarTextDark()) {
            tabLayout.setTabTextColors(Color.GRAY, Color.GRAY);
            tabLayout.setSelectedTabIndicatorColor(Color.GRAY);
            Drawable sandwish = getResources().getDrawable(R.drawable.ic_menu_white_24dp);
            Drawable compatSandwish = DrawableCompat.wrap(sandwish);
            DrawableCompat.setTint(compatSandwish, Color.GRAY);
            actionBar.setHomeAsUpIndicator(compatSandwish);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        }
        homeWebView = (MLWebView) findViewById(R.id.home_webview);
        btn_retry_connection = (Button) findViewById(R.id.btn_retry_connection);
        layout_error = (LinearLayout) findViewById(R.id.layout_error);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    /**
     * Clears the banner container, hides it, installs a finished-loading listener and asks
     * CommonFunctions to load an ad into it; the listener, not this method, decides when the
     * banner becomes visible.
     */
    private void insertBannerAd() {
        if (mBillingManager != null) {
            // With billing, a loaded ad triggers a billing connection: the first runnable queries
            // purchases, whose handling in onPurchasesUpdated sets the banner's visibility, and
            // the second runnable shows the container without a purchase check.
            AdPlace.FinishedLoadingListener mCallback = new AdPlace.FinishedLoadingListener() {
                @Override
                public void onFinish() {
                    // The listener can fire after onDestroy has destroyed the billing manager; in
                    // that case it does nothing and the banner stays hidden.
                    if (!mBillingManager.isDestroyed()) {
                        mBillingManager.startServiceConnection(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       mBillingManager.queryPurchases();
                                                                   }
                                                               },
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
                                    }
                                });
                    }
                }
            };
            mBannerAd.setFinishedLoadingListener(mCallback);
        } else {
            mBannerAd.setFinishedLoadingListener(new AdPlace.FinishedLoadingListener() {
                @Override
                public void onFinish() {
                    // Without billing, the banner is shown for any load status except UNDETERMINED
                    // and FAIL.
                    final AdPlace.LoadStatus status = mBannerAd.getLoadStatus();
                    if (status == AdPlace.LoadStatus.UNDETERMINED ||
                            status == AdPlace.LoadStatus.FAIL) {
                        mBannerAd.getAdContainer().setVisibility(View.GONE);
                    } else {
                        mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
                    }
                }
            });

        }
        // Hiding and emptying first means a repeated call, from onConfigurationChanged or the
        // posts receiver, starts from a blank container and does not stack ad views.
        mBannerAd.getAdContainer().setVisibility(View.GONE);
        mBannerAd.getAdContainer().removeAllViews();
        CommonFunctions.insertAd(this, this, mBannerAd, mBannerPosition, false, null);
    }

    /**
     * Shows the shake-listener dialog only in demo mode without a URL and only on a fresh start,
     * not when the activity is restored.
     */
    protected void initializeDemoMode(Bundle savedInstanceState) {
        if (SettingsUtils.isInDemoModeButHasNoUrl()) {
            if (savedInstanceState == null) {
                ShakeSensorListener.getShakeListener().showDialog(null);
            }
        }
    }

    /**
     * Resets the loaded flag of each category in the menu; it assumes cat_pages_menu and its
     * category list are non-null, which loadMenuData checks before calling it.
     */
    protected void setAllCategoriesToUnloaded() {
        for (int k = 0; k < cat_pages_menu.getList_categories().size(); k++) {
            cat_pages_menu.getList_categories().get(k).loaded = false;
        }
    }

    /**
     * Tries the local database first and goes over HTTP only when the database returns nothing and
     * the device is online; the HTTP call runs on the calling thread, which the relaxed thread
     * policy in onCreate permits.
     */
    protected void loadMenuData() {
        cat_pages_menu = CommonFunctions.getAllForLeftMenuFromDB(HomepageActivity.this);
        // if not from db load via http
        if (CommonFunctions.hasInternet(this)) {
            if (cat_pages_menu == null) {
                cat_pages_menu = CommonFunctions.getAllForLeftMenuViaHttp(HomepageActivity.this);
            }
        }
        // With no menu or no category list, nothing else changes: mCurrentCat keeps its previous
        // value.
        if (cat_pages_menu == null || cat_pages_menu.getList_categories() == null) {
            return;
        }
        // Example: 3 categories and 2 pages give 5 items, so all category flags are reset; 1
        // category and 0 pages give 1, so that category becomes current; 0 categories and 1 page
        // give 1 and change nothing.
        int menuItemsAmount = cat_pages_menu.getList_categories().size() + cat_pages_menu.getList_pages().size();
        if (menuItemsAmount > 1) {
            setAllCategoriesToUnloaded();
        } else if (!cat_pages_menu.getList_categories().isEmpty()) {
            mCurrentCat = cat_pages_menu.getList_categories().get(0);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The web view is resumed and paused along with the activity (see onPause).
        if (homeWebView != null) {
            homeWebView.onResume();
        }
        // The drawer is rebuilt after the app returns from the background, and the pager is
        // refreshed.
        if (BaseApplication.wasInBackground) {
            setupNavigationDrawer();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (mBillingManager != null) {
            // Reconnects billing on each resume: on the first runnable purchases are queried
            // again, on the second the subscription drawer item is removed.
            mBillingManager.startServiceConnection(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           mBillingManager.queryPurchases();
                                                       }
                                                   },
                    new Runnable() {
                        @Override
                        public void run() {
                            removeSubscriptionMenuItem();
                        }
                    });
            mBillingManager.onResume();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (pagerAdapter != null) {
            String selTab = intent.getStringExtra(EXTRA_TAB_SELECTED);
            int posTab = pagerAdapter.getPositionBySlug(selTab);
            if (posTab != -1) {
                mViewPager.setCurrentItem(posTab);
            }
        }

        if (homeWebView != null) {
            if (intent.getBooleanExtra(EXTRA_HOMEPAGE, false)) {
                homeWebView.setVisibility(View.VISIBLE);
            } else {
                homeWebView.setVisibility(View.GONE);
            }
        }
        setIntent(intent);//must store the new intent, otherwise getIntent() will return the old one

        // Runs after setIntent because loadFromPush reads its push extras through getIntent().
        loadFromPush();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBillingManager != null) {
            mBillingManager.onPause();
        }
        if (homeWebView != null) {
            homeWebView.onPause();
        }
        BaseApplication.activityPaused();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the static home's web history while it can; after that, or when the
        // home is hidden, the normal back action runs.
        if( homeShowing && homeWebView != null && homeWebView.canGoBack() ) {
            homeWebView.goBack();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        insertBannerAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        final MenuItem itemSearch = menu.findItem(R.id.action_search);
        if(!BaseApplication.getContext().getResources().getBoolean(R.bool.show_search))
        {
            itemSearch.setVisible(false);
        }else {

            final SearchView searchView = (SearchView) itemSearch.getActionView();
            // With dark action-bar text, the search field, hint and icons are recolored gray; the
            // same recoloring is repeated in each search callback below.
            if (SettingsUtils.isActionBarTextDark()) {
                ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
                ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
                ((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
                ((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
            }
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The query is sent to searchFor, then the field is cleared and collapsed back
                    // to its icon.
                    searchFor(query);
                    searchView.setQuery("", false);
                    searchView.setIconified(true);
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (SettingsUtils.isActionBarTextDark()) {
                        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
                        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
                        ((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
                        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
                    }
                    return false;
                }
            });
            searchView.findViewById(R.id.search_close_btn).setOnGenericMotionListener(new View.OnGenericMotionListener() {
                @Override
                public boolean onGenericMotion(View v, MotionEvent event) {
                    if (SettingsUtils.isActionBarTextDark()) {
                        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
                        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
                        ((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
                        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
                    }
                    return false;
                }
            });
            ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the text in the search field, empties and collapses the SearchView
                    // and its menu item, and shows the logo again.
                    EditText et = (EditText) findViewById(R.id.search_src_text);
                    if (SettingsUtils.isActionBarTextDark()) {
                        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
                        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
                        ((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
                        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
                    }
                    //Clear query
                    et.setText("");
                    searchView.setQuery("", false);
                    searchView.onActionViewCollapsed();
                    itemSearch.collapseActionView();
                    logo.setVisibility(View.VISIBLE);
                }
            });
            // Opening the search field hides the logo; the close button and onClose show it again.
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logo != null) {
                        logo.setVisibility(View.GONE);
                    }
                    if (SettingsUtils.isActionBarTextDark()) {
                        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(Color.GRAY);
                        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(Color.LTGRAY);
                        ((ImageView) searchView.findViewById(R.id.search_button)).setColorFilter(Color.GRAY);
                        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setColorFilter(Color.GRAY);
                    }
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    if (logo != null) {
                        logo.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
            searchView.setQueryHint(getResources().getString(R.string.msg_search));
        }
        return true;
    }

    /**
     * Opens SearchActivity only for a non-empty query while online; an empty query does nothing
     * online, while being offline shows the error toast whatever the query.
     */
    private void searchFor(String search) {
        Log.i("SEARCH", "query: " + search);
        if (CommonFunctions.hasInternet(getApplicationContext())) {
            if (!search.equals("")) {
                Intent search_it = new Intent(getApplicationContext(), SearchActivity.class);
                search_it.putExtra(SearchActivity.EXTRA_SEARCH, search);
                startActivity(search_it);
                overridePendingTransition(R.anim.right_to_left,
                        android.R.anim.fade_out);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
        }
        return;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        int mCatIndex = 0;
        outState.putInt("catIndex", mCatIndex);
        outState.putBoolean("nothingToDisplay", nothing_to_display);
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            Crashlytics.log(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * Creates the adapter and pager only once; later calls only refresh the adapter, so a new
     * cat_pages_menu does not reach an existing adapter through this method.
     */
    protected void setupViewPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), cat_pages_menu, isRtlPre17Api, this);
        }
        if(mViewPager==null) {
            mViewPager = (HomePageViewPager) findViewById(R.id.homepage_pager);
            // ViewPager raises a limit below 1 to 1, so the neighbouring pages are still kept.
            mViewPager.setOffscreenPageLimit(0);
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The page position indexes the category list, counted from its end where
                    // the pages are reversed (RTL before API 17). A category id of 0 is counted as
                    // the home category.
                    mCurrentCat = cat_pages_menu.getList_categories().get(isRtlPre17Api ? pagerAdapter.getCount() - 1 - position : position);
                    // Example: with 5 pages in pre-17 RTL mode, position 4 maps to category index
                    // 0 and position 0 to index 4.
                    boolean homePageOpened = mCurrentCat.getId() == 0;
                    if (homePageOpened) {
                        EventsTracker.getTracker().trackHomeCategoryOpen();
                    } else {
                        EventsTracker.getTracker().trackNotHomeCategoryOpen(mCurrentCat.getSlug());
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // In pre-17 RTL mode the pager starts on its last page, which maps to category 0, and
            // that jump fires onPageSelected, which does the tracking; otherwise the first page is
            // tracked as the home category without checking its id.
            if (isRtlPre17Api) {
                mViewPager.setCurrentItem(pagerAdapter.getCount() - 1);
            } else {
                EventsTracker.getTracker().trackHomeCategoryOpen();
            }
        }
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    @Override
    public void onPurchasesUpdated(final List<Purchase> purchases) {
        MySharedPreferences sp = new MySharedPreferences(this);
        sp.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

        List<String> skuList = new ArrayList<>();
        skuList.add(SettingsUtils.getPurchaseId());
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@BillingClient.BillingResponse int responseCode, List<SkuDetails> skuDetailsList) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            if (skuDetailsList != null) {
                                boolean activeSubscription = false;
                                // For a list entry matching the configured product, the user
                                // counts as subscribed if CommonFunctions.isSubscribed() already
                                // says so or any purchase in this update has that product id.
                                for (SkuDetails skuDetails : skuDetailsList ) {
                                    String sku = skuDetails.getSku();
                                    if ( sku.equals(SettingsUtils.getPurchaseId()) ) {
                                        activeSubscription = true;
                                        boolean isSubscribed = CommonFunctions.isSubscribed();
                                        for (Purchase p : purchases) {
                                            if (p.getSku().equals(SettingsUtils.getPurchaseId())) {
                                                isSubscribed = true;
                                            }
                                        }
                                        if (mBannerAd != null) {
                                            boolean bannerAdsInArticle;
                                            if (Utils.isTablet(BaseApplication.getContext())) {
                                                bannerAdsInArticle = CommonFunctions.isShowTabletBannerAdsInArticle();
                                            } else {
                                                bannerAdsInArticle = CommonFunctions.isShowNotTabletBannerAdsInArticle();
                                            }
                                            int visibility = View.VISIBLE;
                                            // Example: subscribed and no article banners for this
                                            // device type gives GONE; subscribed, article banners
                                            // on and status SUCCESS gives VISIBLE; any
                                            // UNDETERMINED or FAIL status gives GONE.
                                            if (isSubscribed && !bannerAdsInArticle) {
                                                visibility = View.GONE;
                                            }
                                            AdPlace.LoadStatus status = mBannerAd.getLoadStatus();
                                            if (status == AdPlace.LoadStatus.UNDETERMINED ||
                                                    status == AdPlace.LoadStatus.FAIL) {
                                                visibility = View.GONE;
                                            }
                                            if (visibility == View.VISIBLE) {
                                                mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
                                            } else {
                                                mBannerAd.getAdContainer().setVisibility(View.GONE);
                                            }
                                        }
                                        addSubscriptionMenuItem(isSubscribed);
                                    }
                                }
                                //if the subscription product was not found, remove the subscription menu item
                                if (!activeSubscription) {
                                    removeSubscriptionMenuItem();
                                    // When the product is not offered, the banner is shown if its
                                    // ad loaded successfully, whatever the purchases.
                                    if (mBannerAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
                                        mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onServiceConnected() {
        mBillingManager.queryPurchases();
    }

    /**
     * Acts only on intents marked as from a push: a post id matching a menu page opens
     * PageActivity, another non-zero id fetches the post and opens ArticleActivity, id 0 stays on
     * this screen, and a URL without a post id opens WebActivity. The extras stay on the intent
     * afterwards, so another call with the same intent acts on them again.
     */
    protected void loadFromPush(){
        Log.i("HomepageActivity", "loadFromPush(): EXTRA_IS_FROM_PUSH = "
                        + getIntent().hasExtra(EXTRA_IS_FROM_PUSH)
                        + ", post id = " + getIntent().getIntExtra(EXTRA_POST_ID, -1)
                        + ", url = " + getIntent().getStringExtra(EXTRA_URL)
        );
        if(getIntent().hasExtra(EXTRA_IS_FROM_PUSH)){
            if(getIntent().hasExtra(EXTRA_POST_ID)){
                int postid=getIntent().getIntExtra(EXTRA_POST_ID , 0);
                if(cat_pages_menu==null){
                    // Push handling can run before a menu was loaded, for example after
                    // onOpenedFromPush, so the menu is loaded here if missing.
                    cat_pages_menu = CommonFunctions.getAllForLeftMenu(HomepageActivity.this);
                }
                // postid = 0 will open homepage instead
                Page page = null;
                if (cat_pages_menu != null) {
                    page = PageActivity.getPage(postid, cat_pages_menu.getList_pages());
                }
                if (postid != 0 && page != null) {
                    Intent page_intent = new Intent(this, PageActivity.class);
                    page_intent.putExtra(PageActivity.EXTRA_ID, postid);
                    page_intent.putExtra(PageActivity.EXTRA_URL, page.getMl_link());
                    startActivity(page_intent);
                    overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
                } else if(postid!=0 ) {
                    // load the post via the API, off the main thread, and store it in the database
                    new AsyncTask<Void, Void, Post>() {
                        @Override
                        protected Post doInBackground(Void... params) {
                            // Runs on a pool thread; a post id the API cannot resolve gives a null
                            // post and nothing is opened.
                            GetPostResult result = api.getPostResult(postid);
                            return result.getPost();
                        }

                        @Override
                        protected void onPostExecute(Post post) {
                            mCurrentArticle=post;

                            if (mCurrentArticle != null) {
                                List<Post> posts=new ArrayList<>();
                                posts.add(mCurrentArticle);
                                // ArticleActivity gets only the post id, not the post, so the
                                // fetched post is written to the database before the activity
                                // starts.
                                CommonFunctions.storePostInDb(getApplicationContext(), posts, null);
                                if(cat_pages_menu!=null&&cat_pages_menu.getList_categories() != null && !cat_pages_menu.getList_categories().isEmpty()){
                                    mCurrentCat=cat_pages_menu.getList_categories().get(0);
                                }
                                firstLoad=false;
                                if (mCurrentArticle != null) {
                                    Intent article_intent = new Intent(HomepageActivity.this, ArticleActivity.class);
                                    article_intent.putExtra(ArticleActivity.EXTRA_ARTICLE_ID, postid);
                                    startActivity(article_intent);
                                    overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
                                }
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else  if(getIntent().hasExtra(EXTRA_URL)){
                    // The URL is passed under PageActivity's URL key.
                    Intent web_intent = new Intent(this, WebActivity.class);
                    web_intent.putExtra(PageActivity.EXTRA_URL, getIntent().getStringExtra(EXTRA_URL));
                    startActivity(web_intent);
                    overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);

            }
        }
    }


    /**
     * Retry task for the nothing-to-display screen: both layouts are hidden while it runs, the
     * menu is loaded in the background, and on success the splash flag is cleared and the activity
     * recreated so onCreate takes the full setup path.
     */
    private class LoadHomepage extends AsyncTask<Void, Void, Void> {
        public LoadHomepage() {

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            layout_error.setVisibility(View.GONE);
            layout_content.setVisibility(View.GONE);
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            if (cat_pages_menu == null) {
                cat_pages_menu = CommonFunctions.getAllForLeftMenu(HomepageActivity.this);
            }
            if (cat_pages_menu != null) {
                nothing_to_display = false;
                // The device is registered for push only when a menu was found.
                Device.getInstance().register();
            } else {
                Log.e("posts", "nothing in posts");
                nothing_to_display = true;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (nothing_to_display) {
                // On failure only the error layout returns; the retry button keeps its listener,
                // so the task can be run again.
                layout_error.setVisibility(View.VISIBLE);
            } else {
                SplashScreenActivity.nothing_to_display = false;
                recreate();
            }
        }
    }

    /**
     * Tabs are used only when settings ask for Android tabs and there is no static home; the
     * pager's enabled flag follows the same choice. mViewPager must already exist, so this runs
     * after setupViewPager.
     */
    public void setUpActionBar() {
        boolean useAndroidTab = SettingsUtils.willUseAndroidTab(this) && !SettingsUtils.hasStaticHome();
        if (useAndroidTab) {
            mViewPager.enabled = true;
            if (tabLayout != null) {
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.setupWithViewPager(mViewPager);
            }
        } else {
            mViewPager.enabled = false;
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    public void displayViewPost() {
        layout_content.setVisibility(View.VISIBLE);
        layout_error.setVisibility(View.GONE);
    }

    /**
     * Chooses the home page from the stored home_page_type: LIST hides the web view and returns,
     * while PAGE and URL set up the web view, show it and load the address if online; offline, the
     * error layout is shown with a retry that runs this method again.
     */
    void setupHomePage() {

        SharedPreferences sharedPreferences = this.getSharedPreferences("ZalverelPreferences",
                Context.MODE_PRIVATE);
        CommonFunctions.HomePageType homePageType = CommonFunctions.HomePageType.identifierToHomepageType(sharedPreferences.getInt("home_page_type", 0));
        String url = null;

        if (homePageType != CommonFunctions.HomePageType.LIST) {
            homeWebView.setup(this, null);
            homeWebView.setWebChromeClient(new ZalverelChromeClient(this, homeWebView, this));
        }

        switch (homePageType) {
            case LIST:
                hideStaticHome();
                return;
            case PAGE:
                // Example: page id 42 gives the settings' page URL followed by 42, plus
                // "&full=true" when home_page_full is set.
                int number = sharedPreferences.getInt("home_page_id", 0);
                url = SettingsUtils.getPageUrl() + number;
                if (CommonFunctions.getBooleanPreference(sharedPreferences, "home_page_full", false)) {
                    url += "&full=true";
                }
                break;
            case URL:
                // For a custom URL, links do not open the external browser and the web view is
                // told to ignore the first URL it loads.
                homeWebView.setAllowOpenBrowserActivity(false);
                url = sharedPreferences.getString("home_page_url", null);
                homeWebView.setIgnoreFirstUrl(true);
                break;
        }

        showStaticHome();
        if (CommonFunctions.hasInternet(getApplicationContext())) {

            homeWebView.loadHomepage(url);

            layout_error.setVisibility(View.GONE);
            layout_content.setVisibility(View.VISIBLE);
        } else {
            layout_error.setVisibility(View.VISIBLE);
            layout_content.setVisibility(View.GONE);
            homeWebView.setVisibility(View.INVISIBLE);
            // Replaces any earlier retry listener, such as the LoadHomepage one, so retry reloads
            // only the home page.
            btn_retry_connection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonFunctions.hasInternet(getApplicationContext())) {
                        setupHomePage();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Marks the static home as shown so back navigation goes through its history, and puts the
     * action bar in standard navigation mode.
     */
    void showStaticHome() {
        homeShowing = true;
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        homeWebView.setVisibility(View.VISIBLE);
    }

    void hideStaticHome() {
        homeShowing = false;
        homeWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Removes any existing subscription item before adding one, so repeated purchase updates leave
     * a single item. It goes into the static-home group or the categories group, ordered right
     * after the home item (home order 3 gives 4) or at baseMenuItemOrder when there is no home
     * item.
     */
    private void addSubscriptionMenuItem(boolean isSubscribed) {
        Menu menu = navigationView.getMenu();

        removeSubscriptionMenuItem();

        MenuItem home;
        if (SettingsUtils.hasStaticHome()) {
            home = menu.findItem(R.id.home_navigation_menu_item);
        } else {
            home = menu.findItem(R.id.home);
        }
        int groupId;
        if (SettingsUtils.hasStaticHome()) {
            groupId = staticHomeGroupId;
        } else {
            groupId = categoriesGroupId;
        }

        int order;
        if (home != null) {
            order = home.getOrder() + 1;
        } else {
            order = baseMenuItemOrder;
        }
        String title;
        Intent intent;
        // Subscribers get a manage item that opens the configured URL in a viewer; everyone else
        // gets a subscribe item that opens SubscriptionActivity.
        if (isSubscribed) {
            title = SettingsUtils.getMenuArticleManageBtnText();
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.navigation_view_subscribed_url)));
        } else {
            title = SettingsUtils.getMenuArticleSubscribeBtnText();
            intent = new Intent(this, SubscriptionActivity.class);
        }
        MenuItem subscribe = menu.add(groupId, R.id.subscribe_navigation_menu_item, order, title);
        subscribe.setIntent(intent);
    }

    private void removeSubscriptionMenuItem() {
        // Removing by id does nothing when the item is absent, so this can run before any item was
        // added.
        navigationView.getMenu().removeItem(R.id.subscribe_navigation_menu_item);
    }



    /**
     * Reacts to the end of the posts download ("start" false): inserts the top banner, since a
     * bottom banner was inserted in onCreate, then unregisters itself so only the first end
     * broadcast is handled; "start" true broadcasts are ignored.
     */
    private BroadcastReceiver loadingPostsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean start = intent.getBooleanExtra("start", false);

            if (!start) {
                if (!SettingsUtils.isBannerAtBottom()) {
                    insertBannerAd();
                }

                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            }
        }
    };
}
