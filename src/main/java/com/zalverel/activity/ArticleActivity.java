/*
 * Shows a swipeable pager of articles: either a single post, or every post of a category opened at
 * the tapped one, with a toolbar offering favorite, share, comments and subscription actions.
 * onCreate resolves the category slug to post ids through SQLite tables, builds an
 * ArticlePagerAdapter and positions it. Each page change goes through onPageSelected, which loads
 * the new fragment's post, stops scripts on the previous page, refreshes menu state and routes
 * through billing before any interstitial. When subscriptions are enabled, BillingManager
 * reconnects in onResume and on page changes, and onPurchasesUpdated decides whether the subscribe
 * button and an interstitial appear. The post-update listener is registered only between onResume
 * and onPause.
 */
package com.zalverel.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.inkfreenews.android.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.fragment.ArticleFragment;
import com.zalverel.object.Category;
import com.zalverel.object.Post;
import com.zalverel.sqlite.CategoriesTable;
import com.zalverel.sqlite.FavoritesTable;
import com.zalverel.sqlite.PostsCategoriesTable;
import com.zalverel.subscription.BillingManager;
import com.zalverel.subscription.ShowInterstitialOnFailRunnable;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.PostUpdateListener;
import com.zalverel.tools.RateMeMaybe;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.ArticleViewPager;
import com.zalverel.views.ZalverelChromeClient;

import java.util.ArrayList;
import java.util.List;

@TargetApi(value = 16)
public class ArticleActivity extends DrawerFragmentActivity implements ShareActionProvider.OnShareTargetSelectedListener, ViewPager.OnPageChangeListener, PostUpdateListener, BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {

    /**
     * Intent extra key for the id of the post to open; read with a default of -1.
     */
    public static String EXTRA_ARTICLE_ID = "ARTICLE_ID";
    /**
     * Intent extra key for a category slug; when present and matched, the pager holds every post
     * of that category.
     */
    public static String EXTRA_CATEGORY_SLUG = "CATEGORY_SLUG";

    /**
     * Null when no slug was passed or none matched; this decides which adapter constructor
     * onCreate uses.
     */
    private Category category;
    private ArticlePagerAdapter mViewPagerAdapter;
    private ArticleViewPager mViewPager;
    private MenuItem mItemSubscription;
    private MenuItem mItemShare;
    private Post post;
    private InterstitialAdsController adsController;
    private BillingManager mBillingManager;
    private MenuItem mItemComments;
    private TextView mTextComments;
    private FavoritesTable mFavoritesTable;
    /**
     * Whether the visible post is in the favorites table; set in onPrepareOptionsMenu and
     * onPageSelected, flipped on toggle, and read by changeIcFav.
     */
    boolean mIsFavorite = false;
    private MenuItem mFavouriteItem;
    /**
     * Page index last handled by the SKU details callback; starts at -1 so the first response
     * always counts as a new page.
     */
    private int lastPageIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading starts here so an ad can be ready when showInterstitial runs below or on a later
        // page change.
        adsController = InterstitialAdsController.getInstance();
        adsController.loadInterstitial();
        // Without subscriptions mBillingManager stays null, and every lifecycle and page path
        // null-checks it to fall back to showing ads directly.
        if (SettingsUtils.isSubscriptionEnabled()) {
            mBillingManager = new BillingManager(this, this, this);
        }

        // Gives -1 when the intent has no id; no category entry then matches, so the pager opens
        // on its first page.
        int specificArticleId = getIntent().getIntExtra(EXTRA_ARTICLE_ID, -1);
        String categorySlugTitle = getIntent().getStringExtra(EXTRA_CATEGORY_SLUG);
        // The categories table is opened and closed around this single lookup.
        if (categorySlugTitle != null) {
            CategoriesTable categoriesTable = new CategoriesTable(this);
            categoriesTable.open();
            this.category = categoriesTable.getCategoryBySlug(categorySlugTitle);
            categoriesTable.close();
        }
        setContentView(R.layout.activity_article);
        this.mViewPager = (ArticleViewPager) findViewById(R.id.pager);
        this.navigationView = (NavigationView) findViewById(R.id.navigationView);
        Menu menu = navigationView.getMenu();
        // Rebuilds this drawer from the shared Utils.menu, keeping each item's group, id, order,
        // title and intent; with no shared menu the inflated one is kept.
        if(Utils.menu != null) {
            menu.clear();

            for (int i = 0; i < Utils.menu.size(); i++) {
                MenuItem oldItem = Utils.menu.getItem(i);
                MenuItem addedItem = menu.add(oldItem.getGroupId(), oldItem.getItemId(), oldItem.getOrder(),
                        oldItem.getTitle());
                addedItem.setIntent(oldItem.getIntent());
            }
        }

        // Index of the requested post inside the category list. Example: ids [12, 40, 7] and
        // article 40 give offset 1, so the pager opens on the second article; an id not found
        // leaves 0.
        int offset = 0;
        if (category != null) {
            PostsCategoriesTable postsCategoriesTable = new PostsCategoriesTable(this);
            postsCategoriesTable.open();
            List<Integer> articlesInCategory = postsCategoriesTable.getPostIdsForCategorySlug(category.getSlug());
            postsCategoriesTable.close();
            if (articlesInCategory != null) {
                for (int i = 0; i < articlesInCategory.size(); i++) {
                    // The Integer from the list is unboxed to compare by value with the int id.
                    if (articlesInCategory.get(i) == specificArticleId) {
                        offset = i;
                        break;
                    }
                }
            }
            // A null list yields an adapter with zero pages.
            this.mViewPagerAdapter = new ArticlePagerAdapter(articlesInCategory, this);
        } else {
            this.mViewPagerAdapter = new ArticlePagerAdapter(specificArticleId, this);
        }

        this.mViewPager.setAdapter(mViewPagerAdapter);
        this.mViewPager.setOnPageChangeListener(this);
        this.mViewPager.setCurrentItem(offset);
        // Recording the opening page lets the next onPageSelected stop JavaScript on it.
        this.mLastPage = offset;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar(toolbar);

        // The interstitial and rating prompt run from here only when the pager opens on page 0.
        if (mViewPager.getCurrentItem() == 0) {
            if (mBillingManager == null) {
                adsController.showInterstitial(this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
            } else {
                // No success runnable is given here; only the failure path gets a runnable
                // carrying the interstitial for the article position.
                mBillingManager.startServiceConnection(null, new ShowInterstitialOnFailRunnable(this, mBillingManager, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE));
            }

            tryToShowRatingPrompt();
        }
    }

    @Override
    protected void onDestroy() {
        // Billing is released before the superclass tears the activity down.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        super.onDestroy();
    }

    /**
     * Hides the title and shows the up arrow, which onOptionsItemSelected handles by finishing.
     */
    public void setUpActionBar(Toolbar toolbar) {
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only once the visible page has a post; returning false leaves the
        // activity without an options menu.
        boolean result = false;
        Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
        if (post != null) {
            getMenuInflater().inflate(R.menu.menu_article, menu);
            // Menu items are kept in fields because the billing callbacks, page changes and post
            // updates change them later; each of those null-checks them since they stay null until
            // this runs.
            this.mItemSubscription = menu.findItem(R.id.action_subscription);
            // Purchases are queried only when the client reports OK; the result arrives in
            // onPurchasesUpdated, which styles the subscription item found above.
            if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
                mBillingManager.queryPurchases();
            }

            this.mItemComments = menu.findItem(R.id.action_comment);
            // The "disabled" comment system hides the item; any other value wires the action
            // view's button to openComments and its text to the post's count.
            if (!SettingsUtils.getCommentSystem().equals("disabled")) {
                ImageButton mButton = (ImageButton) mItemComments.getActionView().findViewById(com.facebook.R.id.button);
                Drawable icon = getResources().getDrawable(R.drawable.ic_mode_comment_white_24dp);
                icon = DrawableCompat.wrap(icon);
                // A gray SRC_IN tint keeps the white icon visible when the action bar text is
                // dark.
                if (SettingsUtils.isActionBarTextDark()) {
                    setTint(icon, Color.GRAY);
                }
                mButton.setImageDrawable(icon);
                mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openComments();
                    }
                });
                this.mTextComments = (TextView) mItemComments.getActionView().findViewById(R.id.comments);
                // The count text takes the toolbar background color.
                mTextComments.setTextColor(ToolbarUtils.getBackgroundColor(this));
                updateCommentsCount(post.getComments_count());
            } else {
                mItemComments.setVisible(false);
            }

            this.mItemShare = menu.findItem(R.id.action_share);
            // Visibility of sharing is controlled by a boolean resource.
            if (BaseApplication.getContext().getResources().getBoolean(R.bool.show_share)) {
                configureShareItem();
            } else {
                mItemShare.setVisible(false);
            }

            result = true;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so postUpdated only runs while the activity is
        // in the foreground.
        PostNetworkStatusCommunicator.addListener(this);

        if (mBillingManager != null) {
            // On connection purchases are queried; on failure the subscription item is hidden and
            // disabled.
            mBillingManager.startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    mBillingManager.queryPurchases();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if (mItemSubscription != null) {
                        mItemSubscription.setVisible(false);
                        mItemSubscription.setEnabled(false);
                    }
                }
            });

            mBillingManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBillingManager != null) {
            // Mirrors onResume: billing pauses before the post listener is removed.
            mBillingManager.onPause();
        }

        PostNetworkStatusCommunicator.removeListener(this);
    }

    @Override
    public void postUpdated(Post post, int oldId) {
        // A null post means the post with oldId is gone, so it is dropped from the pager;
        // otherwise the count is refreshed only when the update is for the visible post.
        if (post == null) {
            mViewPagerAdapter.removePost(oldId);
        } else {
            Post currentPost = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
            if (currentPost != null && currentPost.id == post.id) {
                updateCommentsCount(post.comments_count);
            }
        }
    }

    @Override
    public void onBillingClientSetupFinished() {
    }

    @Override
    public void onPurchasesUpdated(final List<Purchase> purchases) {
        final MySharedPreferences sharedPreferences = new MySharedPreferences(this);
        // Order ids from these purchases are stored before SKU details are queried for the single
        // configured subscription id.
        sharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

        List<String> skuList = new ArrayList<>();
        skuList.add(SettingsUtils.getPurchaseId());

        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // Captured at response time so the ad checks compare the page now visible with the
                // last one handled.
                int freshPageIndex = mViewPager.getCurrentItem();
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    boolean isUserSubSet = false;
                    boolean shouldShowInterstitial = false;
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();

                        if (sku.equals(SettingsUtils.getPurchaseId())) {
                            isUserSubSet = true;

                            // Ends true when CommonFunctions.isSubscribed() is true or any
                            // purchase carries the configured SKU; true hides the subscribe button
                            // and normally suppresses the ad.
                            shouldShowInterstitial = CommonFunctions.isSubscribed();

                            for (Purchase purchase : purchases) {
                                if (purchase.getSku().equals(SettingsUtils.getPurchaseId())) {
                                    shouldShowInterstitial = true;
                                }
                            }

                            if (mItemSubscription != null) {
                                // For a user not subscribed, the action view is styled as an
                                // outlined button with the configured text that opens
                                // SubscriptionActivity.
                                if (!shouldShowInterstitial) {
                                    SettingsUtils.getSettingsPreference(BaseApplication.getContext());
                                    Button button = (Button) mItemSubscription.getActionView();
                                    int borderAndText = SettingsUtils.getBackgroundTextColor(getApplicationContext());
                                    Drawable drawable = customDrawable(Color.TRANSPARENT, borderAndText);
                                    button.setBackground(drawable);
                                    button.setText(SettingsUtils.getMenuArticleSubscribeBtnText());
                                    button.setTextColor(borderAndText);
                                    button.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(ArticleActivity.this, SubscriptionActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                    mItemSubscription.setVisible(true);
                                    mItemSubscription.setEnabled(true);
                                } else {
                                    mItemSubscription.setVisible(false);
                                    mItemSubscription.setEnabled(false);
                                }
                            }

                            // The ad is skipped only for a subscriber when isShowInterstitialAds()
                            // is false. Example: subscribed and false gives no ad; subscribed and
                            // true, or not subscribed, shows it.
                            if (freshPageIndex != lastPageIndex) {
                                boolean shouldForceShowAd = CommonFunctions.isShowInterstitialAds();
                                boolean showIfSubscribed = false;

                                if (shouldShowInterstitial && !shouldForceShowAd) {
                                    showIfSubscribed = false;
                                } else {
                                    showIfSubscribed = true;
                                }

                                if (showIfSubscribed) {
                                    adsController.showInterstitial(ArticleActivity.this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
                                }
                            }
                        }
                    }

                    // When the configured SKU is missing from the details, a new page still gets
                    // the ad and the subscribe item is hidden; this runs only once the menu has
                    // created the item.
                    if (isUserSubSet == false && mItemSubscription != null) {
                        if (freshPageIndex != lastPageIndex) {
                            adsController.showInterstitial(ArticleActivity.this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
                        }
                        mItemSubscription.setVisible(false);
                        mItemSubscription.setEnabled(false);
                    }
                }
                // Updated even when the response is not OK, so a failed query still marks this
                // page as handled.
                lastPageIndex = freshPageIndex;
            }
        });
    }

    @Override
    public void onServiceConnected() {
        // A connected billing service triggers a purchase query, whose result reaches
        // onPurchasesUpdated.
        mBillingManager.queryPurchases();
    }

    /**
     * Builds a rectangle with 2dp corners and a 1dp border; called with a transparent fill to
     * outline the subscribe button.
     */
    private GradientDrawable customDrawable(int solidColor, int borderColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(Utils.dpToPx(getBaseContext(), 2));
        shape.setColor(solidColor);
        shape.setStroke(Utils.dpToPx(getBaseContext(), 1), borderColor);

        return shape;
    }

    private void tryToShowRatingPrompt() {
        SharedPreferences prefs = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        // The saved flag takes precedence; the show_rate_me resource is only the default.
        boolean showRatePrompt = prefs.getBoolean("show_rating_prompt", getResources().getBoolean(R.bool.show_rate_me));
        if (showRatePrompt) {
            int numLaunchesForFirstPrompt = BaseApplication.getContext().getResources().getInteger(R.integer.rateme_launches_initial);
            int numLaunchesForNextPrompts = BaseApplication.getContext().getResources().getInteger(R.integer.rateme_launches_after);
            // Launch counts come from resources, while both day minimums read the same preference
            // key and the same default resource.
            int minDaysForFirstPrompt = prefs.getInt("days_interval_rating_prompt", getResources().getInteger(R.integer.rateme_days_initial));
            int minDaysForNextPrompts = prefs.getInt("days_interval_rating_prompt", getResources().getInteger(R.integer.rateme_days_initial));

            RateMeMaybe rmm = new RateMeMaybe(this);
            rmm.setPromptMinimums(numLaunchesForFirstPrompt, minDaysForFirstPrompt,
                    numLaunchesForNextPrompts, minDaysForNextPrompts);
            rmm.setDialogMessage(BaseApplication.getContext().getResources().getString(R.string.rate_me_message));
            rmm.setDialogTitle(BaseApplication.getContext().getResources().getString(R.string.rate_me_title));
            rmm.setPositiveBtn(BaseApplication.getContext().getResources().getString(R.string.rate_me_positive));
            rmm.setNeutralBtn(BaseApplication.getContext().getResources().getString(R.string.rate_me_neutral));
            rmm.setNegativeBtn(BaseApplication.getContext().getResources().getString(R.string.rate_me_negative));

            // RateMeMaybe applies these minimums and decides whether the dialog appears.
            rmm.run();
        }
    }

	/**
	 * Called again on each page selection to reapply the icon; the click listener reads the
	 * visible page at click time, so it shares the post being shown.
	 */
	private void configureShareItem() {
		if (mItemShare != null) {
			ImageButton mButton = (ImageButton) mItemShare.getActionView().findViewById(com.facebook.R.id.button);
			Drawable icon = getResources().getDrawable(R.drawable.ic_share_white_24dp);
			icon = DrawableCompat.wrap(icon);
			if (SettingsUtils.isActionBarTextDark()) {
				setTint(icon, Color.GRAY);
			}
			mButton.setImageDrawable(icon);

			mButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
					ShareUtils.sharePost(ArticleActivity.this, post);
				}
			});
		}
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider shareActionProvider, Intent intent) {
		// Tracks the target app's package name and the "EXTRA_URL" extra, then starts the intent
		// itself and returns true.
		EventsTracker.getTracker().trackShare(intent.getComponent().getPackageName(), intent.getStringExtra("EXTRA_URL"));
		startActivity(intent);
		return true;
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item reports handled by returning true, including unmatched ones.
		switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_favorite:
                Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
                // The state before toggling is passed in; the flag is flipped afterwards and the
                // icon redrawn.
                CommonFunctions.addFavoritePost(getApplicationContext(), post, mIsFavorite);
                mIsFavorite = !mIsFavorite;
                changeIcFav();
                break;
            default:
                break;
        }

		return true;
	}

    public void openDisqusComment(Post post) {
        MySharedPreferences mySharedPreferences = new MySharedPreferences(getApplicationContext());
        mySharedPreferences.getUserPreferences();
        String url = SettingsUtils.getDisqusUrl();
        // Appends the post id to the configured Disqus URL. Example: post 123 adds "&post_id=123".
        url += "&post_id="+post.id;
        Intent myIntent = new Intent(getApplicationContext(), DisscusCommentsActivity.class);
        myIntent.putExtra(WebActivity.EXTRA_URL, url);
        startActivity(myIntent);
    }

    public void openFacebookComment(Post post) {
        // Facebook comments are keyed by the post's URL.
        String url = post.url;
        Intent myIntent = new Intent(getApplicationContext(), FacebookCommentsActivity.class);
        myIntent.putExtra(WebActivity.EXTRA_URL, url);
        startActivity(myIntent);
    }

    public void openWpComment(Post post) {
        Intent myIntent = new Intent(getApplicationContext(), CommentActivity.class);
        // WordPress comments receive only the post id, under the "post" extra.
        myIntent.putExtra("post", post.getId());
        startActivity(myIntent);
    }

    public void openComments() {
        Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());
        // Offline shows a toast; otherwise a comment system other than disqus, facebook or
        // wordpress opens nothing.
        if (CommonFunctions.hasInternet(getApplicationContext())) {
            String comSys = SettingsUtils.getCommentSystem();
            switch (comSys) {
                case "disqus":
                    openDisqusComment(post);
                    break;
                case "facebook":
                    openFacebookComment(post);
                    break;
                case "wordpress":
                    openWpComment(post);
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The favorite state is re-read on each prepare, so it follows the visible post.
        mFavouriteItem = menu.findItem(R.id.action_favorite);

        Post post = mViewPagerAdapter.getPost(mViewPager.getCurrentItem());

        if (post != null) {
            // The table object is kept in a field so onPageSelected can reuse it; until this runs
            // it stays null.
            mFavoritesTable = new FavoritesTable(getApplicationContext());
            mFavoritesTable.open();
            mIsFavorite = mFavoritesTable.checkIfFavoriteInTable(post.getId());
            mFavoritesTable.close();
            // The favorite action is removed when the show_favorites preference is false; it
            // defaults to true.
            if (!CommonFunctions.getBooleanPreference(SettingsUtils.getSettingsPreference(this), "show_favorites", true)) {
                menu.removeItem(R.id.action_favorite);
            } else
                changeIcFav();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // While the chrome client is set, back hides the custom view on the current fragment and
        // the client instead of leaving the activity.
        if (mWebChromeClient != null) {
            mViewPagerAdapter.getItem(mViewPager.getCurrentItem()).onHideCustomView();
            mWebChromeClient.onHideCustomView();
        } else {
            super.onBackPressed();
        }
    }

    private ZalverelChromeClient mWebChromeClient = null;

    /**
     * Picks the filled star for a favorite, and otherwise a dark or white outline depending on the
     * action bar text color.
     */
    public void changeIcFav() {
        if (mFavouriteItem != null) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_star_white_24dp);
            icon = DrawableCompat.wrap(icon);
            if (mIsFavorite)
                icon = getResources().getDrawable(R.drawable.ic_star_on);
            else
                icon = getResources().getDrawable(SettingsUtils.isActionBarTextDark() ? R.drawable.ic_star_dark : R.drawable
                        .ic_star_white_24dp);
            mFavouriteItem.setIcon(icon);
        }
    }

	private void setTint(Drawable icon, final int color) {
		// SRC_IN replaces the icon's colors with the given color while keeping its shape's alpha.
		icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Index of the previously selected page, used to stop its JavaScript; -1 means no page yet.
     */
    private int mLastPage = -1;

    @Override
    public void onPageSelected(int position) {
        // getPost goes through getItem, which stores the fragment in the adapter's map, so
        // getFragment finds it right after.
        Post post = mViewPagerAdapter.getPost(position);
        if (post != null) {
            ArticleFragment f = mViewPagerAdapter.getFragment(position);
            f.loadPost(post.getId());

            if (mLastPage != -1) {
                // Scripts on the page just left are stopped so they do not keep running after it
                // is swiped away.
                ArticleFragment prevF = mViewPagerAdapter.getItem(mLastPage);
                prevF.stopJS();
            }
            mLastPage = position;
            updateCommentsCount(post.comments_count);
			configureShareItem();

            // The table is available only after onPrepareOptionsMenu has run; before that the
            // previous favorite state is kept.
            if (mFavoritesTable != null){
                mFavoritesTable.open();
                mIsFavorite = mFavoritesTable.checkIfFavoriteInTable(post.getId());
                mFavoritesTable.close();
            }
            changeIcFav();

            // Same ad routing as onCreate, but a successful connection also queries purchases,
            // which leads to the lastPageIndex check in onPurchasesUpdated.
            if (mBillingManager == null) {
                adsController.showInterstitial(this, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
            } else {
                mBillingManager.startServiceConnection(new Runnable() {
                    @Override
                    public void run() {
                        mBillingManager.queryPurchases();
                    }
                }, new ShowInterstitialOnFailRunnable(this, mBillingManager, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE));
            }
        }
    }

    private void updateCommentsCount(int commentsCount) {
        // Both fields are set only after the menu was built with comments enabled; before that the
        // call does nothing.
        if (mItemSubscription != null && mTextComments != null) {
            String comSys = SettingsUtils.getCommentSystem();
            // Only systems other than disqus and facebook show the post's own count. Example: 5
            // shows "5", and 0 shows blank.
            if (!comSys.equals("disqus") && !comSys.equals("facebook")) {
                if (commentsCount > 0) {
                    mTextComments.setText(commentsCount + "");
                } else {
                    mTextComments.setText("");
                }
            } else {
                mTextComments.setText("");
            }
        }
    }
}
