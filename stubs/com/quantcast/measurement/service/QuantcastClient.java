/*
 * Stand-in for the Quantcast measurement SDK, which is not served: events go to the Android log
 * once a session was started.
 */
package com.quantcast.measurement.service;

import android.content.Context;
import android.util.Log;

public class QuantcastClient {
    private static final String TAG = "Quantcast";
    private static String apiKey;
    private static boolean logging;

    public static void startQuantcast(Context context, String key, String userId, String[] labels) {
        apiKey = key;
    }

    public static void setUsingSecureConnections(boolean secure) {
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static void logEvent(String eventName) {
        if (apiKey != null && logging) {
            Log.d(TAG, apiKey + ": " + eventName);
        }
    }
}
