/*
 * Wraps a content RecyclerView adapter and interleaves Facebook native ad rows into its list. A
 * FacebookAdapterCalculator maps each wrapper position either to an ad index or to the wrapped
 * adapter's original position, using how many ads the FacebookAdsFetcher is fetching. View types,
 * binding and the item count are all derived through it. Ads are created and queued in
 * prefetchAds, and the fetcher reports back through the FacebookListener callbacks, which toggle
 * ad row visibility and notify RecyclerView. Instances come only from builder(context): its
 * Builder sets defaults and registers the listener, setAdapter must be called before the list
 * binds, and build() starts the first two fetches.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.clockbyte.admobadapter.expressads.NativeHolder;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.zalverel.tools.CommonFunctions;

public class FacebookNativeRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FacebookAdsFetcherBase.FacebookListener {
    private final String TAG = FacebookNativeRecyclerAdapterWrapper.class.getCanonicalName();
    private static final NativeAdView.Type DEFAULT_AD_TYPE = NativeAdView.Type.HEIGHT_120;
    private static final int VIEW_TYPE_AD_NATIVE = 0x00000000;
    private static final int DEFAULT_VIEWTYPE_SOURCE_MAX = 0x00000000;
    private static final int DEFAULT_NO_OF_DATA_BETWEEN_ADS = 10;
    private static final int DEFAULT_LIMIT_OF_ADS = 3;

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    private FacebookAdapterCalculator AdapterCalculator = new FacebookAdapterCalculator();
    private AdViewWrappingStrategyBase AdViewWrappingStrategy = new AdViewWrappingStrategy();

    private String unitId;
    private NativeAdView.Type mNativeAdViewType = DEFAULT_AD_TYPE;
    private Context mContext;
    private FacebookAdsFetcher adFetcher;
    private int viewTypeBiggestSource;

    private FacebookNativeRecyclerAdapterWrapper() {
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return mAdapter;
    }

    public FacebookAdapterCalculator getAdapterCalculator() {
        return AdapterCalculator;
    }

    public int getFetchedAdsCount() {
        return adFetcher.getFetchedAdsCount();
    }

    public int getFetchingAdsCount() {
        return adFetcher.getFetchingAdsCount();
    }

    /**
     * Ad rows use one view type just above the wrapped adapter's largest type. With the default
     * biggest source of 0 it is 1. If the wrapped adapter uses types 0 to 3, the biggest source
     * must be set to 3 so that ads get type 4 and no content type collides with it.
     */
    private int getViewTypeAdNative() {
        return getViewTypeBiggestSource() + VIEW_TYPE_AD_NATIVE + 0x00000001;
    }

    public int getViewTypeBiggestSource() {
        return viewTypeBiggestSource;
    }

    public void setViewTypeBiggestSource(int viewTypeBiggestSource) {
        this.viewTypeBiggestSource = viewTypeBiggestSource;
    }

    /**
     * The wrapper is created first and the Builder is its inner instance, so every Builder setter
     * writes straight into the wrapper that build() returns.
     */
    public static Builder builder(@NonNull Context context) {
        return (new FacebookNativeRecyclerAdapterWrapper()).new Builder(context);
    }

    /**
     * Creates cntToPrefetch ads, each with a freshly inflated layout for the current view type and
     * the shared unit id. Each one is handed to the fetcher and its fetch is queued on the main
     * thread with a delay of i*50 ms, so a count of 2 fetches at 0 and 50 ms. Returns the last
     * holder created, or null when the count is 0; the fetch result arrives later through
     * onAdLoaded or onAdFailed.
     */
    private NativeFacebookAdViewHolder prefetchAds(int cntToPrefetch){
        NativeFacebookAdViewHolder last = null;
        for (int i = 0; i < cntToPrefetch; i++) {
            final NativeAd nativeAd = new NativeAd(mContext, unitId);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            final ViewGroup adLayoutContent = CommonFunctions.getFacebookAdView(inflater, mNativeAdViewType);
            final NativeFacebookAdViewHolder item = new NativeFacebookAdViewHolder(nativeAd, mNativeAdViewType, adLayoutContent, CommonFunctions.getFacebookNativeAdViewAttributes());
            adFetcher.setupAd(item);
            // stagger the fetch requests by 50 ms each
            Handler handler = new Handler(mContext.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adFetcher.fetchAd(item);
                }
            },i*50);
            last = item;
        }

        return last;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder != null) {
            if (viewHolder.getItemViewType() != getViewTypeAdNative()) {
                // Content rows are bound by the wrapped adapter at the position they would have
                // without ads, computed from the current fetching count.
                final int origPos = AdapterCalculator.getOriginalContentPosition(position, adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
                mAdapter.onBindViewHolder(viewHolder, origPos);
            } else {
                NativeHolder nativeHolder = (NativeHolder) viewHolder;
                ViewGroup wrapper = nativeHolder.getAdViewWrapper();
                final int adPos = AdapterCalculator.getAdIndex(position);
                NativeFacebookAdViewHolder adViewHolder = adFetcher.getAdForIndex(adPos);
                // When no ad exists yet for this index, one is created on the spot so the row
                // still gets a container; it stays unloaded until the fetcher reports back.
                if (adViewHolder == null) {
                    adViewHolder = prefetchAds(1);
                }
                ViewGroup adViewContainer = adViewHolder.getAdViewContainer();
                AdViewWrappingStrategy.recycleAdViewWrapper(wrapper, adViewContainer);
                // An Android view can have only one parent, and the same ad container can be bound
                // again into a different wrapper, so it is detached from its old parent before
                // being added here.
                if (adViewContainer.getParent()!=null) {
                    ((ViewGroup) adViewContainer.getParent()).removeView(adViewContainer);
                }
                AdViewWrappingStrategy.addAdViewToWrapper(wrapper, adViewContainer);

                //check if native ad has been loaded before and correct state
                if(adViewHolder.getAd().isAdLoaded()) {

                    // A loaded ad is shown at once; an unloaded one is shown later by onAdLoaded.
                    changeAdVisibility(adViewHolder, View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Ad rows get an empty wrapper from the wrapping strategy; the actual ad container is
        // placed into it at bind time.
        if (viewType == getViewTypeAdNative()) {
            ViewGroup wrapper = AdViewWrappingStrategy.getAdViewWrapper(parent);
            holder = new NativeHolder(wrapper);
        } else
            holder = mAdapter.onCreateViewHolder(parent, viewType);
        return holder;
    }

    @Override
    public int getItemCount() {
        int i = 0;
        if (mAdapter != null) {
            // Returns 0 when there is no wrapped adapter or it is empty, so an empty list shows no
            // ads. Otherwise it returns the content count plus the number of ads the calculator
            // allows for the current fetching count.
            int noOfAds = AdapterCalculator.getAdsCountToPublish(adFetcher.getFetchingAdsCount(), mAdapter.getItemCount());
            if (mAdapter.getItemCount() > 0)
                i = mAdapter.getItemCount() + noOfAds;
        }
        return i;
    }

    @Override
    public long getItemId(int position) {
        // The id is the wrapper position itself, so a row's id shifts whenever ads or content are
        // inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Asking for a view type may start a new ad fetch as a side effect; RecyclerView asks for
        // each position it lays out, so fetching follows the scroll.
        this.checkNeedFetchAd(position);
        int ret;
        if (AdapterCalculator.canShowAdAtPosition(position, adFetcher.getFetchingAdsCount())) {
            ret = getViewTypeAdNative();
        } else {
            int origPos = AdapterCalculator.getOriginalContentPosition(position, adFetcher.getFetchingAdsCount(),mAdapter.getItemCount());
            ret = mAdapter.getItemViewType(origPos);
        }
        return ret;
    }

    /**
     * Starts one more fetch when the calculator says this position needs an ad beyond those
     * already fetching.
     */
    private void checkNeedFetchAd(int position) {
        if (AdapterCalculator.hasToFetchAd(position, adFetcher.getFetchingAdsCount())) {
            this.prefetchAds(1);
        }
    }

    /**
     * Drops every fetched ad, starts two new fetches and redraws the whole list.
     */
    public void reinitialize() {
        this.adFetcher.destroyAllAds();
        prefetchAds(2);
        notifyDataSetChanged();
    }

    public void release(){
        this.adFetcher.release();
    }

    @Override
    public void onAdLoaded(int adIdx, Object adPayload) {
        // Both the ad holder and the wrapper position come from the fetcher's callback.
        int pos = this.getAdapterCalculator().translateAdToWrapperPosition(adIdx);
        changeAdVisibility((NativeFacebookAdViewHolder)adPayload, View.VISIBLE);
        // The neighbouring row is refreshed, never a negative index: for an ad at wrapper position
        // 10 this notifies row 9, and for position 0 it notifies row 1.
        notifyItemChanged(pos == 0 ? 1:Math.max(0, pos - 1));
    }

    @Override
    public void onAdsCountChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onAdFailed(int adIdx, int errorCode, Object adPayload) {
        changeAdVisibility((NativeFacebookAdViewHolder)adPayload, View.GONE);
        // A negative ad index is clamped to 0. The second argument of notifyItemRangeChanged is a
        // count, so for pos 10 this refreshes 25 rows, from 10 through 34.
        int pos = this.getAdapterCalculator().translateAdToWrapperPosition(Math.max(adIdx, 0));
        notifyItemRangeChanged(pos, pos + 15);
    }

    /**
     * Sets visibility on the whole list row rather than only on the ad container. If the container
     * is detached, or is itself a direct child of the RecyclerView, it is changed directly.
     * Otherwise the walk up stops at the ancestor whose parent is the RecyclerView, or at the
     * topmost ancestor if none is found, so a GONE ad collapses its row.
     */
    private void changeAdVisibility(NativeFacebookAdViewHolder adPayload, int visible) {
        if (adPayload != null) {
            ViewParent temp = adPayload.getAdViewContainer().getParent();
            if(temp==null || temp instanceof RecyclerView)
                adPayload.getAdViewContainer().setVisibility(visible);
            else {
                // walk up to the view that is a direct child of the RecyclerView
                while (temp.getParent()!=null && !(temp.getParent() instanceof RecyclerView)){
                    temp = temp.getParent();
                }
                ((View) temp).setVisibility(visible);
            }

        }
    }


    /**
     * Holds no state of its own. Its constructor fills in the defaults of 10 content items between
     * ads and a limit of 3 ads, creates the fetcher and registers the wrapper as its listener.
     */
    public class Builder {

        private Builder(Context context) {
            mContext = context;
            viewTypeBiggestSource = DEFAULT_VIEWTYPE_SOURCE_MAX;
            AdapterCalculator.setNoOfDataBetweenAds(DEFAULT_NO_OF_DATA_BETWEEN_ADS);
            AdapterCalculator.setLimitOfAds(DEFAULT_LIMIT_OF_ADS);
            adFetcher = new FacebookAdsFetcher(mContext);
            adFetcher.addListener(FacebookNativeRecyclerAdapterWrapper.this);
        }

        public Builder setNativeAdViewType(NativeAdView.Type nativeAdViewType) {
            mNativeAdViewType = nativeAdViewType;
            return this;
        }

        public Builder setFirstAdIndex(int firstAdIndex) {
            AdapterCalculator.setFirstAdIndex(firstAdIndex);
            return this;
        }

        public Builder setLimitOfAds(int mLimitOfAds) {
            AdapterCalculator.setLimitOfAds(mLimitOfAds);
            return this;
        }

        public Builder setNoOfDataBetweenAds(int mNoOfDataBetweenAds) {
            AdapterCalculator.setNoOfDataBetweenAds(mNoOfDataBetweenAds);
            return this;
        }

        public Builder setViewTypeBiggestSource(int viewTypeBiggestSource) {
            FacebookNativeRecyclerAdapterWrapper.this.viewTypeBiggestSource = viewTypeBiggestSource;
            return this;
        }

        /**
         * Replaces rather than extends the fetcher's test device list, clearing it first.
         */
        public Builder setTestDeviceIds(@NonNull String[] testDevicesId) {
            adFetcher.getTestDeviceIds().clear();
            for (String testId : testDevicesId){
                adFetcher.addTestDeviceId(testId);
            }
            return this;
        }

        /**
         * Every ad created by prefetchAds uses this unit id, so it must be set before build().
         */
        public Builder setSingleAdUnitId(@NonNull String adUnitId) {
            unitId = adUnitId;
            return this;
        }

        /**
         * Resets spacing and limit on the new calculator to the defaults of 10 and 3. It must
         * therefore be called before setNoOfDataBetweenAds or setLimitOfAds, or their values are
         * lost.
         */
        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator adapterCalculator) {
            FacebookNativeRecyclerAdapterWrapper.this.AdapterCalculator = adapterCalculator;
            return setNoOfDataBetweenAds(DEFAULT_NO_OF_DATA_BETWEEN_ADS).setLimitOfAds(DEFAULT_LIMIT_OF_ADS);
        }

        public Builder setAdViewWrappingStrategy(@NonNull AdViewWrappingStrategyBase adViewWrappingStrategy) {
            AdViewWrappingStrategy = adViewWrappingStrategy;
            return this;
        }

        public Builder setAdapterCalculator(@NonNull FacebookAdapterCalculator adapterCalculator, int noOfDataBetweenAds, int limitOfAds, int firstAdIndex) {
            FacebookNativeRecyclerAdapterWrapper.this.AdapterCalculator = adapterCalculator;
            return setNoOfDataBetweenAds(noOfDataBetweenAds).setLimitOfAds(limitOfAds).setFirstAdIndex(firstAdIndex);
        }

        public Builder setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            FacebookNativeRecyclerAdapterWrapper.this.mAdapter = adapter;
            // The data observer gets the calculator in use at this moment, so any
            // setAdapterCalculator call should come first. getItemViewType and onBindViewHolder
            // use the wrapped adapter without a null check, so it must be set before the list
            // binds.
            FacebookNativeRecyclerAdapterWrapper.this.mAdapter.registerAdapterDataObserver(new AdapterWrapperObserver(FacebookNativeRecyclerAdapterWrapper.this,
                    FacebookNativeRecyclerAdapterWrapper.this.AdapterCalculator,adFetcher));
            FacebookNativeRecyclerAdapterWrapper.this.notifyDataSetChanged();
            return this;
        }

        public FacebookNativeRecyclerAdapterWrapper build() {
            // Starts two ad fetches up front so ads can be ready before the first ad slot is
            // reached.
            FacebookNativeRecyclerAdapterWrapper.this.prefetchAds(2);
            return FacebookNativeRecyclerAdapterWrapper.this;
        }
    }
}
