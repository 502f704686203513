/*
 * Registers each list ad with its holder, loads it on request and reports the outcome to the base
 * class's listeners. setupAd must come before fetchAd, which loads only ads still in the list.
 * destroyAllAds ends every ad and resets the loaded count to zero.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

/** Loads the Facebook native ads of a list. */
public class FacebookAdsFetcher extends FacebookAdsFetcherBase {
    public FacebookAdsFetcher(Context context) {
    }

    /** Takes the ad into the list and listens to its load. */
    public void setupAd(final NativeFacebookAdViewHolder ad) {
        ads.add(ad);
        ad.getAd().setAdListener(new AdListener() {
            @Override
            public void onError(Ad nativeAd, AdError adError) {
                ad.setFailedToLoad(true);
                // indexOf gives the ad's place in setup order, or -1 if destroyAllAds has already
                // removed it.
                notifyAdFailed(ads.indexOf(ad), adError.getErrorCode(), ad);
            }

            @Override
            public void onAdLoaded(Ad nativeAd) {
                ad.setFailedToLoad(false);
                fetchedAdsCount++;
                // The ad's view is built only after its data has arrived.
                ad.initAdView();
                notifyAdLoaded(ads.indexOf(ad), ad);
            }

            @Override
            public void onAdClicked(Ad nativeAd) {
            }

            @Override
            public void onLoggingImpression(Ad nativeAd) {
            }
        });
        notifyAdsCountChanged();
    }

    public void fetchAd(NativeFacebookAdViewHolder ad) {
        if (ads.contains(ad)) {
            ad.getAd().loadAd();
        }
    }

    @Override
    public void destroyAllAds() {
        for (NativeFacebookAdViewHolder ad : ads) {
            ad.getAd().destroy();
        }
        ads.clear();
        fetchedAdsCount = 0;
        notifyAdsCountChanged();
    }
}
