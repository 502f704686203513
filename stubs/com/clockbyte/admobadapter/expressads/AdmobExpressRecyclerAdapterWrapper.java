/*
 * Stand-in for the clockbyte admobadapter library (not served): a small working replacement of
 * its AdMob express-ads recycler wrapper, with the members this app calls.
 */
package com.clockbyte.admobadapter.expressads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.clockbyte.admobadapter.AdmobAdapterCalculator;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a content adapter and puts AdMob express ads among its rows, where the calculator says.
 * Ads are asked for as the list reaches their slots; a slot whose ad failed shows as an empty row.
 */
public class AdmobExpressRecyclerAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_AD = Integer.MAX_VALUE;
    protected final Context context;
    private final List<ExpressAdPreset> presets;
    private final AdmobAdapterCalculator calculator = new AdmobAdapterCalculator();
    private final List<View> ads = new ArrayList<>();
    private int fetchedAdsCount;
    private boolean fetchPending;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView.Adapter adapter;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    };

    public AdmobExpressRecyclerAdapterWrapper(Context context, List<ExpressAdPreset> presets) {
        this.context = context;
        this.presets = presets;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private RecyclerView.Adapter adapter;
        private List<ExpressAdPreset> presets = new ArrayList<>();
        private int limitOfAds = 3;
        private int noOfDataBetweenAds = 10;
        private int firstAdIndex = 0;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setAdapter(RecyclerView.Adapter adapter) { this.adapter = adapter; return this; }
        public Builder setAdPresets(List<ExpressAdPreset> presets) { this.presets = presets; return this; }
        public Builder setLimitOfAds(int limitOfAds) { this.limitOfAds = limitOfAds; return this; }
        public Builder setNoOfDataBetweenAds(int noOfDataBetweenAds) { this.noOfDataBetweenAds = noOfDataBetweenAds; return this; }
        public Builder setFirstAdIndex(int firstAdIndex) { this.firstAdIndex = firstAdIndex; return this; }

        public AdmobExpressRecyclerAdapterWrapper build() {
            AdmobExpressRecyclerAdapterWrapper wrapper = new AdmobExpressRecyclerAdapterWrapper(context, presets);
            wrapper.setAdapter(adapter);
            wrapper.setLimitOfAds(limitOfAds);
            wrapper.setNoOfDataBetweenAds(noOfDataBetweenAds);
            wrapper.setFirstAdIndex(firstAdIndex);
            wrapper.requestAd();
            return wrapper;
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(observer);
        notifyDataSetChanged();
    }

    public RecyclerView.Adapter getAdapter() { return adapter; }
    public AdmobAdapterCalculator getAdapterCalculator() { return calculator; }
    public void setLimitOfAds(int limitOfAds) { calculator.setLimitOfAds(limitOfAds); }
    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) { calculator.setNoOfDataBetweenAds(noOfDataBetweenAds); }
    public void setFirstAdIndex(int firstAdIndex) { calculator.setFirstAdIndex(firstAdIndex); }
    /** Ads that loaded. */
    public int getFetchedAdsCount() { return fetchedAdsCount; }
    /** Ads asked for, loaded or not. */
    public int getFetchingAdsCount() { return ads.size(); }

    /** The view of one ad, already asked to load; it reports to the listener. */
    protected View createAdView(ExpressAdPreset preset, AdListener listener) {
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdSize(preset.getAdSize());
        adView.setAdUnitId(preset.getAdUnitId());
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /** Asks for the next ad after the current layout, and shows its slot. */
    private void requestAd() {
        if (!fetchPending) {
            fetchPending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fetchPending = false;
                    fetchAd();
                    notifyDataSetChanged();
                }
            });
        }
    }

    private void fetchAd() {
        final View[] holder = new View[1];
        holder[0] = createAdView(presets.get(ads.size() % presets.size()), new AdListener() {
            @Override
            public void onAdLoaded() {
                fetchedAdsCount++;
                notifyDataSetChanged();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                holder[0].setVisibility(View.GONE);
            }
        });
        ads.add(holder[0]);
    }

    @Override
    public int getItemCount() {
        int count = adapter.getItemCount();
        return count == 0 ? 0 : count + calculator.getAdsCountToPublish(ads.size(), count);
    }

    @Override
    public int getItemViewType(int position) {
        if (calculator.hasToFetchAd(position, ads.size())) {
            requestAd();
        }
        if (calculator.canShowAdAtPosition(position, ads.size())) {
            return VIEW_TYPE_AD;
        }
        return adapter.getItemViewType(calculator.getOriginalContentPosition(position, ads.size(), adapter.getItemCount()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_AD) {
            FrameLayout wrapper = new FrameLayout(parent.getContext());
            wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new NativeHolder(wrapper);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NativeHolder) {
            ViewGroup wrapper = ((NativeHolder) holder).getAdViewWrapper();
            View ad = ads.get(calculator.getAdIndex(position));
            wrapper.removeAllViews();
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            wrapper.addView(ad);
        } else {
            adapter.onBindViewHolder(holder, calculator.getOriginalContentPosition(position, ads.size(), adapter.getItemCount()));
        }
    }

    public void release() {
        ads.clear();
        fetchedAdsCount = 0;
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(observer);
        }
    }
}
