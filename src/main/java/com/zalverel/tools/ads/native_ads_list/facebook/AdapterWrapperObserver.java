package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.v7.widget.RecyclerView;

/**
 * Passes changes of the posts adapter on to the ad wrapper. Ads shift the rows, so any change
 * refreshes the whole wrapper.
 */
public class AdapterWrapperObserver extends RecyclerView.AdapterDataObserver {
    private final RecyclerView.Adapter wrapper;

    public AdapterWrapperObserver(RecyclerView.Adapter wrapper, FacebookAdapterCalculator calculator, FacebookAdsFetcher fetcher) {
        this.wrapper = wrapper;
    }

    @Override
    public void onChanged() {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        wrapper.notifyDataSetChanged();
    }
}
