package com.zalverel.tools.ads.native_ads_list.facebook;

import android.view.ViewGroup;

/** How an ad's view is held in a list row. */
public abstract class AdViewWrappingStrategyBase {
    /** A new row to hold ads. */
    protected abstract ViewGroup getAdViewWrapper(ViewGroup parent);

    /** Empties a row before it takes another ad. */
    protected abstract void recycleAdViewWrapper(ViewGroup wrapper, ViewGroup adViewContainer);

    protected abstract void addAdViewToWrapper(ViewGroup wrapper, ViewGroup adViewContainer);
}
