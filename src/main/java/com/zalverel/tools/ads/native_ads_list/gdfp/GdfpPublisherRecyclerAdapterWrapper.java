/*
 * Reuses the AdMob express-ads list wrapper to place ads among the posts, but builds Google
 * Publisher ad views in place of the wrapper's own views.
 */
package com.zalverel.tools.ads.native_ads_list.gdfp;

import android.content.Context;
import android.view.View;

import com.clockbyte.admobadapter.expressads.AdmobExpressRecyclerAdapterWrapper;
import com.clockbyte.admobadapter.expressads.ExpressAdPreset;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

/** Puts Google DFP (Publisher) ads among the posts of a list, placed as the AdMob ones are. */
public class GdfpPublisherRecyclerAdapterWrapper extends AdmobExpressRecyclerAdapterWrapper {
    public GdfpPublisherRecyclerAdapterWrapper(Context context, List<ExpressAdPreset> presets) {
        super(context, presets);
    }

    @Override
    protected View createAdView(ExpressAdPreset preset, AdListener listener) {
        // Each slot gets its own view, sized and assigned its unit from its preset. The passed
        // listener lets the base wrapper learn whether the ad loads or fails. Loading starts at
        // once with a default request that carries no targeting.
        PublisherAdView adView = new PublisherAdView(context);
        adView.setAdSizes(preset.getAdSize());
        adView.setAdUnitId(preset.getAdUnitId());
        adView.setAdListener(listener);
        adView.loadAd(new PublisherAdRequest.Builder().build());
        return adView;
    }
}
