/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** An ad of a placement: with no ad server its load fails, told on the main thread as the SDK does. */
abstract class PlacedAd implements Ad {
    private final String placementId;
    AdListener listener;

    PlacedAd(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        fail(this, listener);
    }

    static void fail(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, AdError.NETWORK_ERROR);
                }
            }
        });
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
