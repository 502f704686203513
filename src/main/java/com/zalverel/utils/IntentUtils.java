/*
 * Both public methods go through send, which packs the category slug and a start flag into one
 * local broadcast. Receivers tell a start from a stop only by that boolean extra.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/** The "downloading-posts" broadcast that tells screens a category's download started or ended. */
public class IntentUtils {
    public static void sendDownloadingStartIntent(Context context, String categorySlug) {
        send(context, categorySlug, true);
    }

    public static void sendDownloadingStopIntent(Context context, String categorySlug) {
        send(context, categorySlug, false);
    }

    private static void send(Context context, String categorySlug, boolean start) {
        Intent intent = new Intent("downloading-posts");
        intent.putExtra("category-slug", categorySlug);
        intent.putExtra("start", start);
        // Sending through LocalBroadcastManager keeps the broadcast inside this app's process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
