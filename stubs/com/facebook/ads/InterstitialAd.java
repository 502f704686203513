/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.EnumSet;

public class InterstitialAd extends PlacedAd {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        loadAd();
    }

    public void loadAdFromBid(String bidPayload) {
        loadAd();
    }

    public void loadAdFromBid(EnumSet<CacheFlag> cacheFlags, String bidPayload) {
        loadAd();
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
