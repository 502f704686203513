package com.zalverel.tools.ads.interstitial;

import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.EnumSet;

/**
 * Decorator for the native Facebook InterstitialAd instance which additionally
 * tracks whether the current ad was dismissed, so that a new load is only started
 * when the previous ad is no longer loaded and has been dismissed.
 */

class FacebookInterstitialDecorator {
    private InterstitialAd facebookInterstitialAdInstance;

    // Starts as true so that the very first load is allowed
    private boolean adDismissed = true;

    public FacebookInterstitialDecorator(InterstitialAd facebookInterstitialAdInstance) {
        this.facebookInterstitialAdInstance = facebookInterstitialAdInstance;
    }

    /* An interstitial can be loaded if it was dismissed and is not previously loaded */

    public boolean canLoad() {
        // Both conditions are needed: a loaded ad must not be replaced, and an undismissed ad may
        // still be on screen or in the middle of loading.
        return !isAdLoaded() && isAdDismissed();
    }

    public void setAdListener(InterstitialAdListener interstitialAdListener) {
        facebookInterstitialAdInstance.setAdListener(interstitialAdListener);
    }

    public void loadAd() {
        // Clearing the flag before the load blocks a second load until the dismiss or error
        // callback sets it back to true.
        adDismissed = false;
        facebookInterstitialAdInstance.loadAd();
    }

    /**
     * Unlike loadAd(), these overloads leave the dismissed flag unchanged, so canLoad() does not
     * track loads started through them.
     */
    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        facebookInterstitialAdInstance.loadAd(cacheFlags);
    }

    public void loadAdFromBid(String bidPayload) {
        facebookInterstitialAdInstance.loadAdFromBid(bidPayload);
    }

    public void loadAdFromBid(EnumSet<CacheFlag> cacheFlags, String bidPayload) {
        facebookInterstitialAdInstance.loadAdFromBid(cacheFlags, bidPayload);
    }

    public void destroy() {
        // Resetting to true lets a later load go ahead on this wrapper.
        adDismissed = true;
        facebookInterstitialAdInstance.destroy();
    }

    public String getPlacementId() {
        return facebookInterstitialAdInstance.getPlacementId();
    }

    public boolean isAdLoaded() {
        return facebookInterstitialAdInstance.isAdLoaded();
    }

    public boolean show() {
        return facebookInterstitialAdInstance.show();
    }

    public void setAdDismissed(boolean adDismissed) {
        this.adDismissed = adDismissed;
    }

    public InterstitialAd getFacebookInterstitialAdInstance() {
        return facebookInterstitialAdInstance;
    }

    public boolean isAdDismissed() {
        return adDismissed;
    }

    /**
     * Swapping the instance keeps the current dismissed flag and does not carry the listener over
     * to the new instance.
     */
    public void setFacebookInterstitialAdInstance(InterstitialAd facebookInterstitialAdInstance) {
        this.facebookInterstitialAdInstance = facebookInterstitialAdInstance;
    }
}
