/*
 * A fragment that shows one stored article as HTML in a web view, with an optional header image
 * above it and top, bottom and banner ad slots. onCreate checks that an article id argument was
 * given. onCreateView configures the web view, renders mPost if it is already set, builds the
 * three AdPlace slots and starts the banner load. Native ads are inserted only once the page
 * reports progress 100. When subscriptions are enabled, each finished ad load and each resume
 * queries purchases, and onPurchasesUpdated then decides which ad containers stay visible; a
 * failed billing connection falls back to showing only ads that loaded successfully.
 */
package com.zalverel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdView;
import com.inkfreenews.android.R;
import com.zalverel.activity.FullScreenChromeClient;
import com.zalverel.application.BaseApplication;
import com.zalverel.interfaces.IsAddedInteface;
import com.zalverel.listener.ImageClickListener;
import com.zalverel.listener.ImageSaveListener;
import com.zalverel.listener.ProgressLoadListener;
import com.zalverel.object.Image;
import com.zalverel.object.Post;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tasks.LoadPostTaskResultCallback;
import com.zalverel.tools.AdPlatform;
import com.zalverel.tools.ArticleJavascriptInterface;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.CropTransformation;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ZalverelWebViewClient;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;
import com.zalverel.views.MLWebViewWithLoading;
import com.zalverel.views.ZalverelChromeClient;

import java.util.List;

/**
 * Article fragment
 */
public class ArticleFragment
        extends Fragment
        implements ProgressLoadListener, IsAddedInteface, LoadPostTaskResultCallback,
                BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener {

    /**
     * Bundle key under which newInstance stores the article id; onCreate throws if it is absent.
     */
    public static String ARG_ARTICLE_ID = "articleId";

    /**
     * The article being shown; it is null until loadPost or onPostReceived sets it, and rendering
     * paths check for null before using it.
     */
    private Post mPost;
    private FullScreenChromeClient mWebChromeClient;
    /**
     * Assigned in onAttach only when the runtime instance implements ValueCallbackSettable,
     * otherwise it stays null; it is passed to FullScreenChromeClient either way.
     */
    private ZalverelChromeClient.ValueCallbackSettable valueCallbackSettable;
    private ImageView headerImage;
    private SharedPreferences settings;
    private MLWebViewWithLoading webView;

    private boolean originalSize = false;
    /**
     * Height cap for the header image, read from R.integer.header_img_height in
     * refreshHeaderImage; it is a field so the asynchronous Glide callback can read it.
     */
    private int maxHeight = 0;
    private boolean showImages;
    private AdView adView;
    private View layout = null;
    /**
     * Native ad unit id from preferences; an empty string disables native ads in setupNativeAds.
     */
    private String nativeAdId;
    private AdPlace mTopNativeAd;
    private AdPlace mBottomNativeAd;
    private AdPlace mBannerAd;
    private String bannerId;
    /**
     * Advertising platform name from preferences, compared with the AdPlatform shared-preference
     * names before native ads are inserted.
     */
    private String platform;
    /**
     * Scroll offset saved in onPause and reapplied by focusFix in onResume; its initial value of
     * 200 means the first resume scrolls the article 200 pixels down.
     */
    private int scrollY = 200;
    private ScrollView scroll;
    /**
     * Non-null only when subscriptions are enabled, so every billing call is guarded by a null
     * check.
     */
    private BillingManager mBillingManager;

    /**
     * Stores the id in the arguments bundle rather than a constructor, so the id survives the
     * framework recreating the fragment with its no-argument constructor.
     */
    public static ArticleFragment newInstance(int articleId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_ARTICLE_ID, articleId);
        ArticleFragment articleFragment = new ArticleFragment();
        articleFragment.setArguments(bundle);
        return articleFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private preference file shared with refreshHeaderImage, which opens the same name
        // through the application context.
        settings = getActivity().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
        // Header images stay off unless the "enable_featured_images" preference is true.
        showImages = CommonFunctions.getBooleanPreference(settings, "enable_featured_images", false);

        // -1 serves as the "missing" marker, so an article with id -1 cannot be opened this way.
        int postId = getArguments().getInt(ARG_ARTICLE_ID, -1);
        if (postId == -1) {
            throw new IllegalArgumentException("ARG_ARTICLE_ID was not passed");
        }

        if (SettingsUtils.isSubscriptionEnabled()) {
            // The fragment serves as both the billing updates listener and the service connection
            // listener.
            mBillingManager = new BillingManager(getActivity(), this, this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this instanceof ZalverelChromeClient.ValueCallbackSettable) {
            valueCallbackSettable = (ZalverelChromeClient.ValueCallbackSettable) this;
        }
    }

    @Override
    public void onDestroy() {
        // The billing manager is destroyed before super.onDestroy; the isDestroyed check in the ad
        // finished callback relies on this for ads that finish loading afterwards.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the display width, so the header image is re-measured and reloaded
        // for the new width.
        refreshHeaderImage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        layout = inflater.inflate(R.layout.layout_web, container, false);

        scroll = (ScrollView) layout.findViewById(R.id.scroll_view);
        headerImage = (ImageView) layout.findViewById(R.id.article_img);
        webView = (MLWebViewWithLoading) layout.findViewById(R.id.txt_descr_art);

        final RelativeLayout layout_error = (RelativeLayout) layout.findViewById(R.id.layout_error);
        Button btn_retry_connection = (Button) layout.findViewById(R.id.btn_retry_connection);
        btn_retry_connection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retry does nothing but show a toast when offline; otherwise it hides the error
                // layout and reloads the current mPost into the web view.
                if (CommonFunctions.hasInternet(getActivity())) {
                    layout_error.setVisibility(View.GONE);
                    webView.reloadArticle(getActivity(), mPost, layout_error);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Runs before the ad fields below are set; it registers this fragment as progress
        // listener, and onProgressChanged reads platform and nativeAdId, which are still null
        // until the lines below assign them.
        loadDataToTheWebview();

        // COMMON SETTINGS
        platform = settings.getString("advertising_platform", "");

        // Native
        nativeAdId = settings.getString("android_native_ad_article_unit_id", "");

        // Banners
        SharedPreferences pref = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        // Banner unit id comes from the settings preferences, which are "ZalverelPreferences" like
        // the native id; an empty id means setupBanners loads no banner.
        final boolean tablet = Utils.isTablet(getActivity());
        // Tablets and phones use separate banner unit ids; an empty id leaves setupBanners without
        // a banner to load.
        if (tablet) {
            bannerId = pref.getString("android_tablet_banner_unit_id", "");
        } else {
            bannerId = pref.getString("android_phone_banner_unit_id", "");
        }

        mTopNativeAd = new AdPlace((RelativeLayout) layout.findViewById(R.id.top_ad));
        mBottomNativeAd = new AdPlace((RelativeLayout) layout.findViewById(R.id.bottom_ad));
        // The same isBannerAtBottom setting also picks the tracking position in setupBanners, so
        // container and reported position stay consistent.
        if (SettingsUtils.isBannerAtBottom()) {
            mBannerAd = new AdPlace((ViewGroup) layout.findViewById(R.id.bottom_ad_banner));
        } else {
            mBannerAd = new AdPlace((ViewGroup) layout.findViewById(R.id.top_ad_banner));
        }

        if (mBillingManager != null) {
            // With billing, any of the three slots finishing its load opens the billing service
            // and queries purchases, so onPurchasesUpdated decides visibility; with three slots
            // this can happen up to three times per view.
            AdPlace.FinishedLoadingListener mCallback = new AdPlace.FinishedLoadingListener() {
                @Override
                public void onFinish() {
                    // Ad loads can finish after onDestroy has destroyed the billing manager, so no
                    // connection is started then.
                    if (!mBillingManager.isDestroyed()) {
                        mBillingManager.startServiceConnection(new Runnable() {
                            @Override
                            public void run() {
                                mBillingManager.queryPurchases();
                            }
                        }, mBillingManagerFailedConnectCallback);
                    }
                }
            };

            mTopNativeAd.setFinishedLoadingListener(mCallback);
            mBottomNativeAd.setFinishedLoadingListener(mCallback);
            mBannerAd.setFinishedLoadingListener(mCallback);
        } else {
            // Without billing, only the banner gets a listener: it is hidden when its status is
            // UNDETERMINED or FAIL and shown otherwise.
            mBannerAd.setFinishedLoadingListener(new AdPlace.FinishedLoadingListener() {
                @Override
                public void onFinish() {
                    AdPlace.LoadStatus loadStatus = mBannerAd.getLoadStatus();
                    if (loadStatus == AdPlace.LoadStatus.UNDETERMINED || loadStatus == AdPlace.LoadStatus.FAIL) {
                        mBannerAd.getAdContainer().setVisibility(View.GONE);
                    } else {
                        mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Runs last, once mBannerAd and its finished listener exist, because it loads the banner
        // into that slot.
        setupBanners();

        return layout;
    }

    @Override
    public void onProgressChanged(int progress) {
        // Reacts only to a complete page load; the listener is cleared first so native ads are
        // inserted once per load, and only loadDataToTheWebview registers it again.
        if (progress == 100) {
            webView.setProgressLoadListener(null);

            // Remove previous ads.
            mTopNativeAd.getAdContainer().removeAllViews();
            mBottomNativeAd.getAdContainer().removeAllViews();

            setupNativeAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume Mobile loud webView.
        webView.getWebView().onResume();

        // Restores the scroll offset saved in onPause.
        focusFix();

        if (mBillingManager != null) {
            // Purchases are queried again on every resume, so a purchase made while the fragment
            // was paused changes ad visibility; a failed connection runs the fallback that shows
            // only successfully loaded ads.
            mBillingManager.startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    mBillingManager.queryPurchases();
                }
            }, mBillingManagerFailedConnectCallback);
            mBillingManager.onResume();
        }
    }

    @Override
    public boolean isFragmentAdded() {
        return isAdded();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause Mobile loud web view.
        webView.getWebView().onPause();
        // Saved here so focusFix can restore the position when the fragment resumes.
        scrollY = scroll.getScrollY();
        if (mBillingManager != null) {
            mBillingManager.onPause();
        }
    }

    @Override
    public void onPostReceived(Post post, int postId) {
        mPost = post;

        // Save full custom post fields.
        PostNetworkStatusCommunicator.updatePost(post, postId);

        // refresh post if possible
        if (isAdded()) {
            refreshPost();
        }
    }


    @Override
    public void onBillingClientSetupFinished() {
    }

    /**
     * Example: a subscriber with native ads not allowed, banner allowed and the banner loaded with
     * SUCCESS ends with both native containers gone and the banner visible; a non-subscriber sees
     * every slot that did not end as UNDETERMINED or FAIL.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (isAdded()) {
            // update the order ids
            MySharedPreferences sharedPreferences = new MySharedPreferences(getContext());
            // Saves the order ids from the purchase list into preferences before visibility is
            // worked out.
            sharedPreferences.setPreferencesSubscriptionOrderIdsFromPurchases(purchases);

            // The stored flag or any purchase whose SKU equals the configured purchase id makes
            // the user a subscriber; the purchase list can only turn this on, never off.
            boolean isSub = CommonFunctions.isSubscribed();
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(SettingsUtils.getPurchaseId())) isSub = true;
            }

            // Whether subscribers still see native ads, and below, banners for the current device
            // type.
            boolean arg = CommonFunctions.isShowNativeAdsInArticle();
            boolean narg;
            if (Utils.isTablet(getContext())) {
                narg = CommonFunctions.isShowTabletBannerAdsInArticle();
            } else {
                narg = CommonFunctions.isShowNotTabletBannerAdsInArticle();
            }

            int visibilityNativeTop = View.VISIBLE;
            int visibilityNativeBottom = View.VISIBLE;
            int visibilityBanner = View.VISIBLE;

            if (isSub) {
                if (!arg) {
                    visibilityNativeTop = View.GONE;
                    visibilityNativeBottom = View.GONE;
                }
                if (!narg) visibilityBanner =  View.GONE;
            }

            /* Forbid to show ads that were failed in any case. */
            AdPlace.LoadStatus top = mTopNativeAd.getLoadStatus();
            AdPlace.LoadStatus bottom = mBottomNativeAd.getLoadStatus();
            AdPlace.LoadStatus banner = mBannerAd.getLoadStatus();

            // A failed or undetermined slot stays hidden even for non-subscribers.
            if (top == AdPlace.LoadStatus.UNDETERMINED || top == AdPlace.LoadStatus.FAIL) {
                visibilityNativeTop = View.GONE;
            }

            if (bottom == AdPlace.LoadStatus.UNDETERMINED || bottom == AdPlace.LoadStatus.FAIL) {
                visibilityNativeBottom = View.GONE;
            }

            if (banner == AdPlace.LoadStatus.UNDETERMINED || banner == AdPlace.LoadStatus.FAIL) {
                visibilityBanner = View.GONE;
            }

            mTopNativeAd.getAdContainer().setVisibility(visibilityNativeTop);
            mBottomNativeAd.getAdContainer().setVisibility(visibilityNativeBottom);
            mBannerAd.getAdContainer().setVisibility(visibilityBanner);
        }
    }

    @Override
    public void onServiceConnected() {
        // Once connected, purchases are queried and the result comes back through
        // onPurchasesUpdated.
        mBillingManager.queryPurchases();
    }

    /**
     * Load post by id
     *
     * @param postId
     */
    public void loadPost(int postId) {
        // Reads the post from the local table and sets mPost without rendering it, so it must run
        // before onCreateView for loadDataToTheWebview to show it.
        PostsTable postsTable = new PostsTable(BaseApplication.getContext());
        mPost = loadLocalPost(postsTable, postId);
    }

    public Post getPost() {
        return mPost;
    }

    public void onHideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    /**
     * Method to associate a native ad id with a native ad position
     */
    private void setupNativeAds() {
        // Native ads are only inserted for the AdMob, Facebook and GDFP platform names and a
        // non-empty unit id; the configured position picks the top slot, the bottom slot or both.
        if ((platform.equals(AdPlatform.ADMOB.getSharedPreferencesName()) || platform.equals(AdPlatform.FB.getSharedPreferencesName())
                || platform.equals(AdPlatform.GDFP.getSharedPreferencesName())) && (nativeAdId.length() > 0)) {

            switch (CommonFunctions.getAdPosition()) {
                case TOP:
                    CommonFunctions.insertAd(getActivity(), getContext(), mTopNativeAd, EventsTracker.AdPosition.NATIVE_ARTICLE_TOP, true, this);
                    break;
                case BOTTOM:
                    CommonFunctions.insertAd(getActivity(), getContext(), mBottomNativeAd, EventsTracker.AdPosition.NATIVE_ARTICLE_BOTTOM, true, this);
                    break;
                case BOTH:
                    CommonFunctions.insertAd(getActivity(), getContext(), mTopNativeAd, EventsTracker.AdPosition.NATIVE_ARTICLE_TOP, true, this);
                    CommonFunctions.insertAd(getActivity(), getContext(), mBottomNativeAd, EventsTracker.AdPosition.NATIVE_ARTICLE_BOTTOM, true, this);
                    break;
            }
        }
    }

    private void setupBanners() {
        // The tracked position follows the same bottom/top setting that chose the banner container
        // in onCreateView.
        EventsTracker.AdPosition position = SettingsUtils.isBannerAtBottom() ?
                EventsTracker.AdPosition.BANNER_ARTICLE_BOTTOM : EventsTracker.AdPosition.BANNER_ARTICLE_TOP;

        if (bannerId.length() > 0) {
            CommonFunctions.loadBanner(platform, bannerId, mBannerAd, position);
        }
    }

    /**
     * Opens the table only for the single lookup and closes it again; the result is whatever
     * getPostsById returns, and callers check mPost for null.
     */
    private Post loadLocalPost(PostsTable postsTable, int postId) {
        Post post = null;

        postsTable.open();
        post = postsTable.getPostsById(postId);
        postsTable.close();

        return post;
    }

    private void loadDataToTheWebview() {
        // Builds the chrome client, web view client, progress listener and JavaScript bridge, then
        // renders; stopJS calls it again to rebuild all of these after blanking the page.
        mWebChromeClient = new FullScreenChromeClient(getActivity(), webView.getWebView(), valueCallbackSettable);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setParent(this);
        if (mPost != null) {
            webView.setTag(mPost.getId());
        }
        webView.setup(getActivity(), new ZalverelWebViewClient(getActivity(), webView.getWebView()));
        webView.setProgressLoadListener(this);

        // Allow access to images attachments.
        webView.addJavascriptInterface(new ArticleJavascriptInterface(getActivity(), mPost != null ? mPost.getList_images() : null,
                webView.getWebView()), "jsInterface");
        webView.setImageTouchListener(new ImageSaveListener(getActivity(), webView.getWebView()));

        webView.setDrawingCacheEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getWebView().setHorizontalScrollBarEnabled(false);

        // These options are set on the wrapper's settings, and the same ones are set again
        // directly on the inner WebView below.
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);

        // Mixed-content mode exists only from API 21, so older devices keep their default
        // behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.getWebView().getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.getWebView().getSettings().setJavaScriptEnabled(true);
        webView.getWebView().getSettings().setSupportMultipleWindows(false);
        webView.getWebView().getSettings().setLoadWithOverviewMode(true);
        webView.getWebView().getSettings().setUseWideViewPort(true);
        webView.getWebView().getSettings().setAllowContentAccess(true);
        webView.getWebView().getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getWebView().getSettings().setDomStorageEnabled(true);
        webView.getWebView().getSettings().setBlockNetworkImage(false);
        webView.getWebView().getSettings().setBlockNetworkLoads(false);
        webView.getWebView().getSettings().setLoadsImagesAutomatically(true);

        // Renders right away when a post is already set; otherwise onPostReceived renders later.
        refreshPost();
    }

    /**
     * Shows the first image of the post in the header, sized to the display width and cropped from
     * the top to maxHeight. It needs a created view, a non-empty image list and showImages. The
     * big thumbnail is preferred, with the medium image as fallback. If nothing qualifies, the
     * header keeps whatever state it had before.
     */
    private void refreshHeaderImage() {
        List<Image> images = null;
        if (mPost != null) {
            images = mPost.getList_images();
        }

        if (webView != null && images != null && showImages && !images.isEmpty()) {
            Image.ImageStructure imgStr = null;
            Image img = images.get(0);
            SharedPreferences settings = BaseApplication.getContext().getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
            if (img.getBig_thumb()!=null && img.getBig_thumb().url != null
                    && img.getBig_thumb().url.length() > 0) {
                headerImage.setScaleType(ImageView.ScaleType.CENTER);
                imgStr = img.getBig_thumb();
                // The relative URL is rewritten in place on the image object, so a later call such
                // as after rotation no longer sees a leading "/" and does not prefix the root
                // again.
                if (imgStr.url.startsWith("/")) {
                    imgStr.url = SettingsUtils.getRootUrl() + imgStr.url;
                }
            } else if (showImages) {
                boolean isExt = settings.getString("list_format", "extended").equals("extended");
                try {
                    if (isExt) {
                        imgStr = img.getMedium();
                    } else {
                        imgStr = img.getMedium();
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
            if (imgStr != null) {
                originalSize = settings.getBoolean("original_size_featured_image", false);
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                final int width = display.getWidth();
                maxHeight = getResources().getInteger(R.integer.header_img_height);
                // With known dimensions the height scales to the display width: a 800x600 image on
                // a 1080-pixel display gives 600*1080/800 = 810, and if that exceeds maxHeight the
                // image is cropped from the top to 1080 by maxHeight.
                if (imgStr.height > 0 && imgStr.width > 0) {
                    DrawableRequestBuilder<String> imageProc = Glide.with(this).load(imgStr.url).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
                    final int height = imgStr.height * width / imgStr.width;
                    headerImage.setMaxHeight(height);
                    imageProc.override(width, height);
                    if (height > maxHeight) {
                        imageProc.bitmapTransform(new CropTransformation(getActivity(), width, maxHeight, CropTransformation.CropType.TOP));
                        headerImage.setMaxHeight(maxHeight);
                    } else {
                        imageProc.bitmapTransform(new CropTransformation(getActivity(), width, height, CropTransformation.CropType.TOP));
                    }
                    imageProc.into(headerImage);
                } else {
                    // With unknown dimensions the bitmap is fetched first to measure it, then a
                    // second request for the same URL is sized from those measurements with the
                    // same width-scaling formula.
                    final DrawableRequestBuilder imageProcFinal = Glide.with(this).load(imgStr.url);
                    headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Glide.with(this).load(imgStr.url).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            if (resource != null) {
                                int imgWidth = resource.getWidth();
                                int imgHeight = resource.getHeight();
                                if (imgWidth > 0 && imgHeight > 0) {
                                    int height = width * imgHeight / imgWidth;
                                    imageProcFinal.override(width, height);
                                    if (height > maxHeight) {
                                        imageProcFinal.bitmapTransform(new CropTransformation(getActivity(), width, maxHeight, CropTransformation.CropType.TOP));
                                        headerImage.setMaxHeight(maxHeight);
                                    } else {
                                        headerImage.setMaxHeight(height);
                                    }
                                    headerImage.setMaxWidth(width);
                                }
                                imageProcFinal.into(headerImage);
                            }
                        }
                    });
                }
                headerImage.setVisibility(View.VISIBLE);
                headerImage.setBaselineAlignBottom(false);
                // Captured as a final local so the click listener opens the image that was
                // actually shown.
                final Image.ImageStructure clickedImage = imgStr;
                headerImage.setOnClickListener(new View.OnClickListener() {
                    ImageClickListener imageSaveListener = new ImageSaveListener(getActivity(), webView.getWebView());

                    @Override
                    public void onClick(View v) {
                        imageSaveListener.launchImages(clickedImage.url);
                    }
                });
            }
        }
    }

    /**
     * Loads the HTML with the post URL as base, so relative links and images in the content
     * resolve against it; every call reports another post-open event to the tracker.
     */
    private void refreshPost() {
        if (mPost != null) {
            refreshHeaderImage();

            String data = mPost.getContent();
            webView.loadDataWithBaseURL(mPost.getURL(), data, "text/html", "UTF-8", null);

            System.out.println(mPost.getId());
            System.out.println(data);

            EventsTracker.getTracker().trackPostOpen(mPost);
        }
    }

    /**
     * Restores the saved vertical scroll offset; onResume calls it after resuming the web view.
     */
    public void focusFix() {
        scroll.scrollTo(0, scrollY);
    }

    /**
     * Loading a blank page stops the current page and its scripts; loadDataToTheWebview then
     * rebuilds the clients and re-renders, which registers the progress listener again so native
     * ads are inserted after the next full load.
     */
    public void stopJS() {
        if (webView != null && webView.getWebView() != null) {
            webView.getWebView().loadUrl("about:blank");
            loadDataToTheWebview();
        }
    }

    /**
     * Used when the billing service cannot connect: without purchase data, each slot is shown only
     * if its ad loaded with SUCCESS, regardless of subscription status.
     */
    private Runnable mBillingManagerFailedConnectCallback = new Runnable() {
        @Override
        public void run() {
            if (mTopNativeAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
                mTopNativeAd.getAdContainer().setVisibility(View.VISIBLE);
            } else {
                mTopNativeAd.getAdContainer().setVisibility(View.GONE);
            }
            if (mBottomNativeAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
                mBottomNativeAd.getAdContainer().setVisibility(View.VISIBLE);
            } else {
                mBottomNativeAd.getAdContainer().setVisibility(View.GONE);
            }
            if (mBannerAd.getLoadStatus() == AdPlace.LoadStatus.SUCCESS) {
                mBannerAd.getAdContainer().setVisibility(View.VISIBLE);
            } else {
                mBannerAd.getAdContainer().setVisibility(View.GONE);
            }
        }
    };
}
