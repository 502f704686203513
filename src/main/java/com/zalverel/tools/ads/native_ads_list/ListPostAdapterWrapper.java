/*
 * Builds, from the ad settings passed in, the adapter that mixes native ads into the post list,
 * and hides each ad library behind one wrapper type. The static factory checks the platform name
 * and settings and calls one private builder per platform. When ads are off or settings are
 * incomplete, it falls back to a wrapper over the plain post adapter. Callers then use the
 * abstract methods to tell ad rows from post rows, to map a list row back to its post index, and
 * to free ad resources through release.
 */
package com.zalverel.tools.ads.native_ads_list;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.expressads.ExpressAdPreset;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdSize;
import com.inkfreenews.android.R;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.AdPlatform;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookNativeRecyclerAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.gdfp.GdfpPublisherRecyclerAdapterWrapper;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.Arrays;

public abstract class ListPostAdapterWrapper<A extends RecyclerView.Adapter> {
    /**
     * The adapter given to the RecyclerView: either an ad adapter wrapping the post adapter or the
     * post adapter itself. It is set once in the constructor.
     */
    private A mAdapter;

    /**
     * True when the row at this adapter position shows an ad rather than a post.
     */
    public abstract boolean isAdPosition(int position);

    /**
     * Turns an adapter position, which counts ad rows, into the index in the post adapter.
     */
    public abstract int getOriginalContentPosition(int position);

    /**
     * Frees what the wrapped ad adapter holds; the no-ads wrapper does nothing here.
     */
    public abstract void release();

    /**
     * Platforms are checked in order. MoPub needs a matching name, an ad id and repeatNumber above
     * 1. Admob, Facebook and GDFP each need a matching name, an ad id, a native type and
     * repeatNumber above 0. Any other case, or haveAds false, gives the no-ads wrapper. Example:
     * with repeatNumber 1, a matching ADMOB name gives Admob, but a matching MOPUB name falls
     * through to no ads.
     */
    public static ListPostAdapterWrapper factory(String nativePlatform, Activity activity, ListPostsAdapter originalAdapter, String adId, String nativeType, int repeatNumber, int nativePx, Boolean isDual, int numInList, int paddingsLeftRight, boolean haveAds) {
        if (haveAds) {
            boolean haveAdId = adId.length() > 0;

            //use mopub
            boolean useMopub = nativePlatform.equals(AdPlatform.MOPUB.getSharedPreferencesName())
                    && haveAdId
                    && repeatNumber > 1;


            // MoPub placement comes from its server, so repeatNumber only gates this branch and no
            // native type is needed.
            if (useMopub) {
                return createMopubAd(originalAdapter, adId, activity);
            } else {
                // The three branches below all require a native type as well as an ad id and a
                // positive repeat.
                boolean haveNativeType = nativeType.length() > 0;
                boolean haveRepeat = repeatNumber > 0;

                if (nativePlatform.equals(AdPlatform.ADMOB.getSharedPreferencesName())
                        && haveAdId
                        && haveRepeat
                        && haveNativeType) {
                    //admob adapter
                    return createAdmobAdapter(originalAdapter, adId, nativeType, repeatNumber, nativePx, isDual, numInList, activity.getResources().getDisplayMetrics(), paddingsLeftRight);
                } else if (nativePlatform.equals(AdPlatform.FB.getSharedPreferencesName())
                        && haveAdId
                        && haveRepeat
                        && haveNativeType) {
                    //fb adapter
                    return createFacebookAdapter(originalAdapter, adId, nativeType, repeatNumber, nativePx, numInList);
                } else if (nativePlatform.equals(AdPlatform.GDFP.getSharedPreferencesName())
                        && haveAdId
                        && haveRepeat
                        && haveNativeType) {
                    //gdfp adapter
                    return createGdfpAdapter(originalAdapter, adId, nativeType, repeatNumber, numInList);
                } else {
                    //disable ads
                    return new OriginalListPostAdapterWrapper(originalAdapter);
                }
            }
        } else {
            //disable ads
            return new OriginalListPostAdapterWrapper(originalAdapter);
        }
    }

    /**
     * When the wrapped adapter is an ad adapter, this count includes ad rows as well as posts.
     */
    public int getItemCount() {
        return getmAdapter().getItemCount();
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public ListPostAdapterWrapper(A adapter) {
        this.mAdapter = adapter;
    }

    public A getmAdapter() {
        return mAdapter;
    }


    /**
     * The Facebook view type comes from nativeType and nativePx. nativeAdsLimit caps the number of
     * ads, and repeat sets both the spacing and the first ad index.
     */
    private static FacebookListPostAdapterWrapper createFacebookAdapter(ListPostsAdapter originalAdapter, String nativeAdId, String nativeType, int repeat, int nativePx, int nativeAdsLimit) {
        //get view type
        NativeAdView.Type adViewType = CommonFunctions.getFacebookNativeHeight(nativeType, nativePx);

        //create wrapper
        FacebookNativeRecyclerAdapterWrapper nativeRecyclerAdapterWrapper = FacebookNativeRecyclerAdapterWrapper.builder(BaseApplication.getContext())
                .setAdapter(originalAdapter)
                .setLimitOfAds(nativeAdsLimit)
                .setNoOfDataBetweenAds(repeat)
                .setFirstAdIndex(repeat)
                .setNativeAdViewType(adViewType)
                .setSingleAdUnitId(nativeAdId)
                .build();

        return new FacebookListPostAdapterWrapper(nativeRecyclerAdapterWrapper);
    }

    private static MopubListPostAdapterWrapper createMopubAd(ListPostsAdapter originalAdapter, String adId, Activity activity) {
        // Binds each native ad field to its view in the ad layout, for use by the static renderer.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_layout)
        .mainImageId(R.id.native_ad_main_image)
        .iconImageId(R.id.native_ad_icon_image)
        .titleId(R.id.native_ad_title)
        .textId(R.id.native_ad_text)
        .callToActionId(R.id.native_ad_cta_text)
        .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
        .build();

        // Ad positions are fetched from the MoPub server rather than taken from local spacing
        // settings.
        final MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
        final MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        MoPubRecyclerAdapter mopubAdapter = new MoPubRecyclerAdapter(activity, originalAdapter, adPositioning);
        // The renderer is registered before loadAds so that fetched ads have a renderer to draw
        // them.
        mopubAdapter.registerAdRenderer(adRenderer);
        mopubAdapter.loadAds(adId);

        return new MopubListPostAdapterWrapper(mopubAdapter);
    }

    /**
     * The ad width fills the list width in dp. Example: a 1080 px screen with 40 px side paddings
     * leaves 1040 px; for dual columns that is halved to 520, and at density 2.0 it gives 260 dp.
     */
    private static AdmobListPostAdapterWrapper createAdmobAdapter(ListPostsAdapter originalAdapter, String adId, String nativeType, int repeatNumber, int nativePx, Boolean isDual, int numInList, DisplayMetrics displayMetrics, int paddingsLeftRight) {
        int heightPx = CommonFunctions.getAdmobNativeHeight(nativeType, nativePx);
        double scale = displayMetrics.density;
        int width = displayMetrics.widthPixels - paddingsLeftRight;

        // In a two-column layout each ad gets half the width; integer division drops an odd pixel.
        if (isDual) {
            width = width / 2;
        }
        // The cast truncates, so a fractional dp width is rounded down.
        int widthDp = (int) (width / scale);

        // The value from getAdmobNativeHeight is used unchanged as the ad height.
        AdSize adSize = new AdSize(widthDp, heightPx);
        ExpressAdPreset adPreset = new ExpressAdPreset(adId, adSize);
        ExpressAdPreset[] presets = {adPreset};

        // A single preset serves every ad, and the first ad index equals the spacing repeatNumber.
        AdmobExpressRecyclerAdapterWrapper admobExpressRecyclerAdapterWrapper = AdmobExpressRecyclerAdapterWrapper.builder(BaseApplication.getContext())
                .setAdapter(originalAdapter)
                .setLimitOfAds(numInList)
                .setAdPresets(Arrays.asList(presets))
                .setNoOfDataBetweenAds(repeatNumber)
                .setFirstAdIndex(repeatNumber)
                .build();

        return new AdmobListPostAdapterWrapper(admobExpressRecyclerAdapterWrapper);
    }

    private static GdfpListPostAdapterWrapper createGdfpAdapter(ListPostsAdapter originalAdapter, String adId, String nativeType, int repeatNumber, int numInList) {
        // Every GDFP ad uses the fixed large banner size.
        ExpressAdPreset adPreset = new ExpressAdPreset(adId, AdSize.LARGE_BANNER);
        ExpressAdPreset[] presets = {adPreset};

        GdfpPublisherRecyclerAdapterWrapper gdfpExpressRecyclerAdapterWrapper = new GdfpPublisherRecyclerAdapterWrapper(BaseApplication.getContext(), Arrays.asList(presets));
        // This wrapper is set up through setters instead of a builder, with the same limit,
        // spacing and first index as the other platforms.
        gdfpExpressRecyclerAdapterWrapper.setAdapter(originalAdapter);
        gdfpExpressRecyclerAdapterWrapper.setLimitOfAds(numInList);
        gdfpExpressRecyclerAdapterWrapper.setNoOfDataBetweenAds(repeatNumber);
        gdfpExpressRecyclerAdapterWrapper.setFirstAdIndex(repeatNumber);

        return new GdfpListPostAdapterWrapper(gdfpExpressRecyclerAdapterWrapper);
    }

}
