/*
 * Most getters open the preferences file afresh through settings() and read one key, falling back
 * to an empty string, false, zero or a per-key default when the key is absent, so callers never
 * handle a missing value. The address getters are chained on getRootUrl, which trims a trailing
 * slash so appended paths such as "/api" don't produce "//". Demo mode is decided by the packaged
 * root_url resource alone, while the stored root_url supplies the address the other methods use.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.inkfreenews.android.R;
import com.zalverel.application.BaseApplication;

/**
 * Reads the site settings that CommonFunctions.getSettings stores in "ZalverelPreferences", and
 * derives the site's addresses from the "root_url" preference.
 */
public class SettingsUtils {

    /** Publisher id and secret of comScore. */
    public static class ComscoreConfig {
        /**
         * Both fields are non-empty whenever getComscoreKey builds the object.
         */
        private final String c2Code;
        private final String secretCode;

        ComscoreConfig(String c2Code, String secretCode) {
            this.c2Code = c2Code;
            this.secretCode = secretCode;
        }

        public String getC2Code() { return c2Code; }
        public String getSecretCode() { return secretCode; }
    }

    public static SharedPreferences getSettingsPreference(Context context) {
        return context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences settings() {
        return getSettingsPreference(BaseApplication.getContext());
    }

    /**
     * A missing key reads as an empty string rather than null, so callers can call isEmpty or
     * equals directly.
     */
    private static String string(String key) {
        return settings().getString(key, "");
    }

    public static boolean isSubscriptionEnabled() {
        return settings().getBoolean("app_subscription_enabled", false);
    }

    public static String getPurchaseId() { return string("app_subscription_android_in_app_purchase_id"); }
    public static String getCommentSystem() { return string("comments_system"); }
    public static String getMenuArticleSubscribeBtnText() { return string("app_subscriptions_subscribe_link_text"); }
    public static String getMenuArticleManageBtnText() { return string("app_subscriptions_manage_subscription_link_text"); }
    public static String getContactEmail() { return string("contact_email"); }
    public static String getDateFormat() { return string("dateformat"); }
    public static String getInterstitialAdUnitId() { return string("android_interstitial_unit_id"); }
    public static String getGoogleAnalyticsId() { return string("google-tracking-id"); }
    public static String getQuantcastAPIKey() { return string("quantcast_api_key"); }

    public static ComscoreConfig getComscoreKey() {
        String c2 = string("comscore_c2");
        String secret = string("comscore_secret");
        // Returns null unless both values are set; one half of the pair alone gives no config.
        return c2.isEmpty() || secret.isEmpty() ? null : new ComscoreConfig(c2, secret);
    }

    public static boolean isActionBarTextDark() {
        int color = getBackgroundTextColor(BaseApplication.getContext());
        // Weights the channels 299, 587 and 114 per thousand to get a 0–255 brightness. White
        // (255,255,255) gives 255, which is not below 128, so the result is false. Pure blue
        // (0,0,255) gives 255×114/1000 = 29, so the result is true.
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 < 128;
    }

    public static int getBackgroundTextColor(Context context) {
        // An unset or malformed colour string falls back to white through safeParseColor.
        return Utils.safeParseColor(getSettingsPreference(context).getString("navigation_bar_text", ""), Color.WHITE);
    }

    public static String getRootUrl() {
        String root = settings().getString("root_url", BaseApplication.getContext().getString(R.string.root_url));
        return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
    }

    /** Base of the plugin's API. */
    public static String getPluginsUrl() { return getRootUrl() + "/api"; }
    /** Path of the plugin's version, appended to the root address. */
    public static String getPluginUrl() { return "/api/version"; }
    public static String getConfigUrl() { return getPluginsUrl() + "/config"; }
    public static String getPageUrl() { return getPluginsUrl() + "/page?page_id="; }
    public static String getFullArticleUrl() { return getPluginsUrl() + "/article"; }
    /**
     * An unset disqus_shortname leaves the query value empty.
     */
    public static String getDisqusUrl() { return getPluginsUrl() + "/disqus?shortname=" + string("disqus_shortname"); }

    public static boolean hasStaticHome() {
        // Any non-zero home_page_type counts as a static home, and a missing key reads as 0.
        return settings().getInt("home_page_type", 0) != 0;
    }

    public static boolean hasArticleListMenu() { return settings().getBoolean("show_article_list_menu_item", false); }
    public static boolean showContactEmail() { return settings().getBoolean("show_contact_email", true); }
    public static boolean willUseAndroidTab(Context context) { return getSettingsPreference(context).getBoolean("show-android-cat-tabs", true); }
    public static boolean isBannerAtBottom() { return string("android_banner_position").equals("bottom"); }
    public static boolean isFollowImageLinks() { return settings().getBoolean("followimagelinks", true); }

    /** A demo build ships without a site address; the user gives one. */
    public static boolean isInDemoMode() {
        // Reads the packaged resource, not the preference, so storing a root_url never ends demo
        // mode.
        return BaseApplication.getContext().getString(R.string.root_url).isEmpty();
    }

    public static boolean isInDemoModeButHasNoUrl() {
        // True only in a demo build where no address has been stored yet.
        return isInDemoMode() && settings().getString("root_url", "").isEmpty();
    }
}
