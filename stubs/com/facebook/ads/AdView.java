/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        PlacedAd.fail(this, listener);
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
