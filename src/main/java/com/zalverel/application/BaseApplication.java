/*
 * Holds process-wide state: the application instance for static access, a flag telling whether the
 * app has just come back from a pause, and one lazily made analytics tracker per name. On start it
 * resets the flags and installs a default cookie handler if none exists. It also starts OneSignal
 * with the handler for opened notifications.
 */
package com.zalverel.application;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;
import com.zalverel.push.OneSignalNotificationOpenedHandler;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;

public class BaseApplication extends Application {
    public enum TrackerName {
        APP_TRACKER
    }

    private static BaseApplication instance;
    /** True once the app has come back from the background, until the next pause. */
    public static boolean wasInBackground = false;
    private static boolean paused = false;
    private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        wasInBackground = false;
        paused = false;
        // The subscription login keeps its session cookie in the default handler.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler())
                .init();
    }

    public static Context getContext() {
        return instance;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static void activityPaused() {
        paused = true;
    }

    public static void activityResumed() {
        // Any pause followed by a resume sets the flag, whichever screens they belong to; a resume
        // with no pause before it clears the flag.
        wasInBackground = paused;
        paused = false;
    }

    /** No ads on automated test devices (Firebase Test Lab), where taps on ads would be invalid. */
    public static boolean shouldDisableAllKindOfAds() {
        // The setting is compared as text: only the exact value "true" counts, and a missing
        // setting gives false.
        return "true".equals(Settings.System.getString(instance.getContentResolver(), "firebase.test.lab"));
    }

    /**
     * Synchronized so two threads cannot build two trackers for one name; once a tracker is
     * cached, a later call with another id still gets the first tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerName, String gaId) {
        Tracker tracker = trackers.get(trackerName);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(gaId);
            trackers.put(trackerName, tracker);
        }
        return tracker;
    }
}
