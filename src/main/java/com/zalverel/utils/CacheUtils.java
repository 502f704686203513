package com.zalverel.utils;

import android.content.SharedPreferences;

import com.zalverel.application.BaseApplication;

/** Time stamps of cached data, kept in "ZalverelPreferences". */
public class CacheUtils {
    private static final long HOUR_MS = 3600 * 1000;

    public static void refreshCacheTimer(String key) {
        SettingsUtils.getSettingsPreference(BaseApplication.getContext()).edit()
                .putLong(key, System.currentTimeMillis()).apply();
    }

    /** True when the key was stamped less than the given number of hours ago. */
    public static boolean isCacheAliveCall(String key, float hours) {
        SharedPreferences settings = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        long stamp = settings.getLong(key, 0);
        return stamp > 0 && System.currentTimeMillis() - stamp < hours * HOUR_MS;
    }
}
