/*
 * Stand-in for Facebook Audience Network 4.x (com.facebook.ads): the served versions lack the
 * members this app calls. There is no ad server here, so views are made but every load reports
 * an error through its listener.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** One ad load: with no ad server it fails, reported on the main thread as the SDK does. */
class AdRequest {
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
}
