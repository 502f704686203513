/*
 * Wraps each ad in a FrameLayout that spans the list's width and takes the ad's height, and
 * empties the frame before reuse.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Ads sit in a full-width frame row. */
public class AdViewWrappingStrategy extends AdViewWrappingStrategyBase {
    @Override
    protected ViewGroup getAdViewWrapper(ViewGroup parent) {
        FrameLayout wrapper = new FrameLayout(parent.getContext());
        // RecyclerView.LayoutParams are used because the frame is a row of a RecyclerView.
        wrapper.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return wrapper;
    }

    @Override
    protected void recycleAdViewWrapper(ViewGroup wrapper, ViewGroup adViewContainer) {
        // A view can have only one parent, so the old ad must leave the frame before another ad is
        // added.
        wrapper.removeAllViews();
    }

    @Override
    protected void addAdViewToWrapper(ViewGroup wrapper, ViewGroup adViewContainer) {
        wrapper.addView(adViewContainer);
    }
}
