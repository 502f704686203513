/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd extends PlacedAd {
    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** No ad ever loads here, so there is nothing to show. */
    public boolean isAdLoaded() {
        return false;
    }

    public String getAdTitle() { return null; }
    public String getAdBody() { return null; }
    public String getAdSocialContext() { return null; }
    public String getAdCallToAction() { return null; }
    public Image getAdIcon() { return null; }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
