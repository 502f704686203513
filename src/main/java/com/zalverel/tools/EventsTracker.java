/*
 * Sends app events to several analytics services through one shared instance. Each public track
 * method sends the event to Google Analytics and Facebook app events, and all but the notification
 * and ad-click methods also send it to Quantcast and comScore. activateAnalytics reads keys from
 * settings and sets up Google, Quantcast and comScore, while setFacebookId is called on its own.
 * Until the Google or Facebook logger exists, those sends are skipped, but the Quantcast and
 * comScore calls are made anyway. The enums give ad formats and positions the strings used in
 * ad-click events.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.Post;
import com.zalverel.utils.SettingsUtils;
import com.quantcast.measurement.service.QuantcastClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class EventsTracker {
    private String ga_id = null;
    private Tracker googleTracker = null;
    private AppEventsLogger facebookTracker = null;
    /**
     * Read when the shared instance is built during class loading, so BaseApplication must already
     * provide a context the first time this class is used.
     */
    private Context context = BaseApplication.getContext();
    private Resources resources = context.getResources();
    private static EventsTracker sharedTracker = new EventsTracker();
    private EventsTracker() {

    }

    public static EventsTracker getTracker() {
        if (sharedTracker == null) {
            sharedTracker = new EventsTracker();
        }

        return sharedTracker;
    }

    /**
     * The argument goes straight to the application's tracker factory; if that throws, the error
     * is logged and any earlier tracker stays in use.
     */
    public void setGoogleAnalyticsId(String ga_id) {
        try {
            this.googleTracker = BaseApplication.getInstance().getTracker(
                    BaseApplication.TrackerName.APP_TRACKER, ga_id);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    /**
     * Must run before any Facebook event is sent; until then trackFacebookEvent does nothing, and
     * a new logger takes all later events.
     */
    public void setFacebookId(String facebookId) {
        this.facebookTracker = AppEventsLogger.newLogger(context, facebookId);
    }

    /**
     * Starts the Quantcast session on the application, then turns on secure connections and SDK
     * logging.
     */
    private void setQuantcastKey(String quantcastKey) {
        QuantcastClient.startQuantcast(BaseApplication.getInstance(), quantcastKey, null, null);
        QuantcastClient.setUsingSecureConnections(true);
        QuantcastClient.enableLogging(true);
    }

    /**
     * Registers a comScore publisher client from the id and secret, then starts comScore;
     * activateAnalytics passes the config's C2 code as the id.
     */
    private void setComScoreAnalytics(String publisherId, String publisherSecret) {
        final PublisherConfiguration publisher = new PublisherConfiguration.Builder().publisherSecret(publisherSecret).publisherId(publisherId).build();
        Analytics.getConfiguration().addClient(publisher);
        Analytics.start(BaseApplication.getContext());
    }

    /*************************** TRACKER FOR EXTERNAL ANALYTICS *********************************/

    private void trackGoogleEvent(String category, String action, String label) {
        if (googleTracker != null) {
            googleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
            Log.d("events_tracker", category + " (" + action + ")");
        }
    }

    private void trackFacebookEvent(final String eventName, final List<Pair<String, String>> parameters) {
        if (facebookTracker != null) {
            // Null or empty parameters log a bare event. Otherwise each pair becomes a bundle
            // entry, and a later pair overwrites an earlier one with the same key.
            if (parameters == null || parameters.isEmpty()) {
                facebookTracker.logEvent(eventName);
            } else {
                Bundle bundle = new Bundle();
                for (Pair<String, String> pair : parameters) {
                    bundle.putSerializable(pair.first, pair.second);
                }
                facebookTracker.logEvent(eventName, bundle);
            }
        }
    }

    private void trackQuantcastEvent(String eventName) {
        QuantcastClient.logEvent(eventName);
    }

    /**
     * comScore receives the event name as a view event under the ns_category label.
     */
    private void trackComScoreEvent(String eventName) {
        final String categoryLabel = "ns_category";
        HashMap<String, String> labels = new HashMap<>();
        labels.put(categoryLabel, eventName);
        Analytics.notifyViewEvent(labels);
    }

    /****************************************** EVENTS *************************************************/

    public void trackPostOpen(Post post) {
        // With Google active, an opened post also counts as a screen view named by its url and an
        // "article" event labelled with the url. The generic "post" event with the title follows.
        if (googleTracker != null) {
            trackScreenView(post.url);
            trackGoogleEvent("article", " ", post.url);
            Log.d("events_tracker", "article" + ": " + post.url);
        }
        final String mainElement = "post";
        trackGoogleEvent(mainElement, mainElement, post.title);
        trackFacebookEvent(mainElement, Collections.singletonList(new Pair<>(mainElement, post.title)));
        trackQuantcastEvent(mainElement);
        trackComScoreEvent(mainElement);
    }

    public void trackNotHomeCategoryOpen(String catSlug) {
        final String mainElement = "list_category";
        trackGoogleEvent(mainElement, "actionName", catSlug);
        trackFacebookEvent(mainElement, Collections.singletonList(new Pair<>("actionName", catSlug)));
        trackQuantcastEvent(mainElement);
        trackComScoreEvent(mainElement);
    }

    public void trackHomeCategoryOpen() {
        final String mainElement = "list_all";
        trackGoogleEvent(mainElement, "all articles", "");
        trackFacebookEvent(mainElement, Collections.singletonList(new Pair<>("actionName",  "all_articles")));
        trackQuantcastEvent(mainElement);
        trackComScoreEvent(mainElement);
    }

    public void trackPageOpen(String url) {
        final String mainElement = "page";
        trackGoogleEvent(mainElement, mainElement, url);
        trackFacebookEvent(mainElement, Collections.singletonList(new Pair<>(mainElement, url)));
        trackQuantcastEvent(mainElement);
        trackComScoreEvent(mainElement);
    }

    public void trackSearch(String searchString) {
        final String mainElement = "search";
        trackGoogleEvent(mainElement, searchString, "");
        trackFacebookEvent(mainElement, Collections.singletonList(new Pair<>("searchTerm", searchString)));
        trackQuantcastEvent(mainElement);
        trackComScoreEvent(mainElement);
    }

    public void trackFavorite(String onOff, String url) {
        final String mainElement = "favorite";
        trackGoogleEvent(mainElement, onOff, url);
        trackFacebookEvent(mainElement, Collections.singletonList(new Pair<>(onOff, url)));
        trackQuantcastEvent(mainElement);
        trackComScoreEvent(mainElement);
    }

    public void trackShare(String method, String url) {
        final String mainElement = "sharing";
        trackGoogleEvent(mainElement, method, url);
        // The Facebook parameter key is always "email"; the share method reaches only the Google
        // action.
        trackFacebookEvent(mainElement, Collections.singletonList(new Pair<>("email", url)));
        trackQuantcastEvent(mainElement);
        trackComScoreEvent(mainElement);
    }

    public void trackPushNotificationOpened(Integer postId, String postUrl) {
        final String mainElement = "notificationOpened";
        // The post id takes precedence over the url. The three cases differ only in Google action
        // and Facebook parameter, and nothing goes to Quantcast or comScore.
        if (postId != null) {
            trackGoogleEvent(mainElement, "notification_opened_with_post_id", postId.toString());
            trackFacebookEvent(mainElement, Collections.singletonList(new Pair<>("post_id", postId.toString())));
        } else if (postUrl != null) {
            trackGoogleEvent(mainElement, "notification_opened_with_url", postUrl);
            trackFacebookEvent(mainElement, Collections.singletonList(new Pair<>("url", postUrl)));
        } else {
            trackGoogleEvent(mainElement, "notification_opened", "");
            trackFacebookEvent(mainElement, null);
        }
    }

    public void trackAdClicked(EventsTracker.AdFormat adFormat, EventsTracker.AdPosition adPosition, String unitId) {
        // Maps the advertising_platform setting to a short platform name. Any other value,
        // including the empty default when the setting is absent, throws IllegalArgumentException
        // to the caller.
        String adType = SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getString("advertising_platform", "");
        String adName = null;
        if (adType.equals(AdPlatform.GDFP.getSharedPreferencesName())) {
            adName = "gdfp";
        } else if (adType.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {
            adName = "admob";
        } else if (adType.equals(AdPlatform.FB.getSharedPreferencesName())) {
            adName = "facebook";
        } else if (adType.equals(AdPlatform.MOPUB.getSharedPreferencesName())) {
            adName = "mopub";
        } else {
            throw new IllegalArgumentException("Not registered ad name, ad name \"" + adType + "\"");
        }
        final String mainElement = "ad_clicked";
        // The Google action joins platform, format and position: admob with BANNER at
        // BANNER_HOMEPAGE_TOP gives "admob`s_banner_clicked_in_homepage_top", with the unit id as
        // label.
        trackGoogleEvent(mainElement, adName + "`s_"  + adFormat.getStringRepresentation() + "_clicked_in_" + adPosition.getStringRepresentation(), unitId);
        trackFacebookEvent(mainElement, Arrays.asList(new Pair<>("platform", adName),
                new Pair<>("ad_type", adFormat.getStringRepresentation()),
                new Pair<>("ad_position", adPosition.getStringRepresentation()),
                new Pair<>("unit_id", unitId)));
    }

    /**
     * Public so screens can report themselves; without a Google tracker it does nothing.
     */
    public void trackScreenView(String screenName) {
        if (googleTracker != null) {
            // Set screen name.
            googleTracker.setScreenName(screenName);
            // Send a screen view.
            googleTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public void activateAnalytics() {
        final String googleAnalyticsId = SettingsUtils.getGoogleAnalyticsId();
        final String quantcastKey = SettingsUtils.getQuantcastAPIKey();
        final SettingsUtils.ComscoreConfig comscoreConfig = SettingsUtils.getComscoreKey();

        // Each service is set up only when its setting is non-empty, or for comScore present; the
        // Facebook logger is not set here.
        if (!googleAnalyticsId.isEmpty()) {
            getTracker().setGoogleAnalyticsId(googleAnalyticsId);
        }
        if (!quantcastKey.isEmpty()) {
            getTracker().setQuantcastKey(quantcastKey);
        }
        if (comscoreConfig != null) {
            getTracker().setComScoreAnalytics(comscoreConfig.getC2Code(), comscoreConfig.getSecretCode());
        }
    }

    /**************************************** ENUMERATORS ***********************************************/

    public enum AdPosition {
        /**
         * Banner and native article positions share strings, so ad-click events tell them apart
         * only by format.
         */
        BANNER_HOMEPAGE_TOP("homepage_top"),
        BANNER_HOMEPAGE_BOTTOM("homepage_bottom"),
        BANNER_ARTICLE_TOP("article_top"),
        BANNER_ARTICLE_BOTTOM("article_bottom"),
        NATIVE_LIST("list"),
        NATIVE_ARTICLE_TOP("article_top"),
        NATIVE_ARTICLE_BOTTOM("article_bottom"),
        INTERSTITIAL_ARTICLE("article"),
        INTERSTITIAL_PAGE("page");

        private String mStringRepresentation;

        AdPosition(String stringRepresentation) {
            mStringRepresentation = stringRepresentation;
        }

        public String getStringRepresentation() {
            return mStringRepresentation;
        }
    }

    public enum AdFormat {
        BANNER("banner"),
        NATIVE("native"),
        INTERSTITIAL("interstitial");

        private String mStringRepresentation;

        AdFormat(String stringRepresentation) {
            mStringRepresentation = stringRepresentation;
        }

        public String getStringRepresentation() {
            return mStringRepresentation;
        }
    }
}
