/*
 * Base class for a list's ad fetcher. It keeps the ad holders in setup order, a count of the
 * loaded ones and a list of listeners. Count changes are posted to the main thread, while load and
 * failure events reach listeners on whichever thread reports them. release() destroys every ad and
 * then drops all listeners.
 */
package com.zalverel.tools.ads.native_ads_list.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Keeps the ads of a list, in order, and tells its listeners how their loads end. */
public abstract class FacebookAdsFetcherBase {
    /** Told about the list's ads; the payload is the ad's NativeFacebookAdViewHolder. */
    public interface FacebookListener {
        void onAdLoaded(int adIdx, Object adPayload);

        void onAdsCountChanged();

        void onAdFailed(int adIdx, int errorCode, Object adPayload);
    }

    protected final List<NativeFacebookAdViewHolder> ads = new ArrayList<>();
    protected int fetchedAdsCount;
    private final List<FacebookListener> listeners = new ArrayList<>();
    private final List<String> testDeviceIds = new ArrayList<>();
    /**
     * Bound to the main looper, so posted work runs on the UI thread whatever thread calls
     * notifyAdsCountChanged.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addListener(FacebookListener listener) {
        listeners.add(listener);
    }

    /** Ads that loaded. */
    public int getFetchedAdsCount() {
        return fetchedAdsCount;
    }

    /** Ads asked for, loaded or not. */
    public int getFetchingAdsCount() {
        return ads.size();
    }

    public NativeFacebookAdViewHolder getAdForIndex(int adIndex) {
        // Returns null for an index outside the list, such as -1 or a position past the last ad.
        return adIndex >= 0 && adIndex < ads.size() ? ads.get(adIndex) : null;
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public void addTestDeviceId(String id) {
        testDeviceIds.add(id);
    }

    protected void notifyAdsCountChanged() {
        // after the layout that asked for the ad
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener list is copied when the runnable runs, not when it is posted, so
                // only listeners registered at that moment are told.
                for (FacebookListener listener : new ArrayList<>(listeners)) {
                    listener.onAdsCountChanged();
                }
            }
        });
    }

    protected void notifyAdLoaded(int adIdx, NativeFacebookAdViewHolder ad) {
        // Iterating a copy lets a listener add or remove listeners during the call.
        for (FacebookListener listener : new ArrayList<>(listeners)) {
            listener.onAdLoaded(adIdx, ad);
        }
    }

    protected void notifyAdFailed(int adIdx, int errorCode, NativeFacebookAdViewHolder ad) {
        for (FacebookListener listener : new ArrayList<>(listeners)) {
            listener.onAdFailed(adIdx, errorCode, ad);
        }
    }

    public void release() {
        destroyAllAds();
        listeners.clear();
    }

    public abstract void destroyAllAds();
}
