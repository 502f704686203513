package com.zalverel.tools;

/** The ad networks, by the "advertising_platform" value the site gives for each. */
public enum AdPlatform {
    ADMOB("admob"),
    FB("facebook"),
    GDFP("gdfp"),
    MOPUB("mopub");

    private final String sharedPreferencesName;

    AdPlatform(String sharedPreferencesName) {
        this.sharedPreferencesName = sharedPreferencesName;
    }

    public String getSharedPreferencesName() {
        return sharedPreferencesName;
    }
}
