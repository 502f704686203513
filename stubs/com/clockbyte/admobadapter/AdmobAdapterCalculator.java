/*
 * Stand-in for the clockbyte admobadapter library (not served): a small working replacement of
 * its AdMob express-ads recycler wrapper, with the members this app calls.
 */
package com.clockbyte.admobadapter;

/**
 * Position arithmetic between a list of content rows and the same list with ads among them: the
 * first ad comes after firstAdIndex rows, then one after every noOfDataBetweenAds rows, up to
 * limitOfAds ads. Ad k sits at wrapper position firstAdIndex + k * (noOfDataBetweenAds + 1).
 */
public class AdmobAdapterCalculator {
    private int noOfDataBetweenAds = 10;
    private int firstAdIndex = 0;
    private int limitOfAds = 3;

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
        this.noOfDataBetweenAds = Math.max(1, noOfDataBetweenAds);
    }

    public void setFirstAdIndex(int firstAdIndex) {
        this.firstAdIndex = Math.max(0, firstAdIndex);
    }

    public void setLimitOfAds(int limitOfAds) {
        this.limitOfAds = limitOfAds;
    }

    /** Wrapper position of the ad with this index. */
    public int translateAdToWrapperPosition(int adIdx) {
        return firstAdIndex + adIdx * (noOfDataBetweenAds + 1);
    }

    /** Index of the ad slot at this wrapper position, or -1 when it is a content position. */
    public int getAdIndex(int position) {
        int fromFirst = position - firstAdIndex;
        if (fromFirst < 0 || fromFirst % (noOfDataBetweenAds + 1) != 0) {
            return -1;
        }
        return fromFirst / (noOfDataBetweenAds + 1);
    }

    /** How many ads go among sourceItemCount rows when adsCount ads are at hand. */
    public int getAdsCountToPublish(int adsCount, int sourceItemCount) {
        if (sourceItemCount < firstAdIndex || sourceItemCount <= 0) {
            return 0;
        }
        int slots = (sourceItemCount - firstAdIndex) / noOfDataBetweenAds + 1;
        return Math.max(0, Math.min(Math.min(adsCount, limitOfAds), slots));
    }

    public boolean canShowAdAtPosition(int position, int adsCount) {
        int adIdx = getAdIndex(position);
        return adIdx >= 0 && adIdx < adsCount && adIdx < limitOfAds;
    }

    /** The content row shown at this wrapper position. */
    public int getOriginalContentPosition(int position, int adsCount, int sourceItemCount) {
        int adsBefore = position <= firstAdIndex ? 0 : (position - firstAdIndex - 1) / (noOfDataBetweenAds + 1) + 1;
        adsBefore = Math.min(adsBefore, getAdsCountToPublish(adsCount, sourceItemCount));
        return position - adsBefore;
    }

    /** True when the list reached past the last ad at hand and more ads are allowed. */
    public boolean hasToFetchAd(int position, int fetchingAdsCount) {
        return fetchingAdsCount < limitOfAds && position > translateAdToWrapperPosition(Math.max(fetchingAdsCount - 1, 0));
    }
}
