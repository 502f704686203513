/*
 * Each test writes ad settings into the preferences the app reads, drives app code on a
 * Robolectric activity or directly, and uses the base class's waitFor to let background loading
 * finish before asserting. platform() must run before an ad is inserted, because the ad code reads
 * its unit ids from those preferences. The interstitial test reaches private state of
 * InterstitialAdsController by reflection, so each count starts from a known zero regardless of
 * earlier tests.
 */
package com.zalverel;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.Tracker;
import com.zalverel.adapter.ListPostsAdapter;
import com.zalverel.application.BaseApplication;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Post;
import com.zalverel.object.PostListItem;
import com.zalverel.tools.AdPlatform;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ads.AdPlace;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.tools.ads.native_ads_list.AdmobListPostAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.FacebookListPostAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.GdfpListPostAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.ListPostAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.MopubListPostAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.OriginalListPostAdapterWrapper;
import com.zalverel.tools.ads.native_ads_list.facebook.FacebookAdapterCalculator;
import com.zalverel.utils.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Ads on each platform, with no ad server here, and the analytics events. */
public class AdsTest extends AppTestBase {
    private SharedPreferences settings() {
        return SettingsUtils.getSettingsPreference(context);
    }

    private void platform(AdPlatform platform) {
        // Every platform gets the same unit ids, so only advertising_platform changes between loop
        // passes.
        settings().edit().putString("advertising_platform", platform.getSharedPreferencesName())
                .putString("android_phone_banner_unit_id", "banner-1").putString("android_native_ad_article_unit_id", "native-1")
                .putString("android_native_ad_article_type", "medium").putString("android_interstitial_unit_id", "inter-1").commit();
    }

    private static RelativeLayout slot(Activity activity) {
        RelativeLayout slot = new RelativeLayout(activity);
        slot.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        return slot;
    }

    @Test
    public void bannersAndArticleNativesFailAndTheirSlotsHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs every platform in turn on one activity; each pass overwrites the previous
        // platform's preferences.
        for (AdPlatform platform : AdPlatform.values()) {
            platform(platform);
            AdPlace banner = new AdPlace(slot(activity));
            CommonFunctions.insertAd(activity, activity, banner, EventsTracker.AdPosition.BANNER_HOMEPAGE_TOP, false, null);
            // Exactly one child means insertAd added a single ad view synchronously, before any
            // loading result.
            assertEquals(platform.name(), 1, banner.getAdContainer().getChildCount());
            // Blocks, up to the base class's timeout, until the request reports FAIL, which is the
            // only outcome the test environment allows.
            waitFor(() -> banner.getLoadStatus() == AdPlace.LoadStatus.FAIL);
            if (platform == AdPlatform.MOPUB) {
                continue; // no native ads in articles for MoPub
            }
            AdPlace nativeAd = new AdPlace(slot(activity));
            CommonFunctions.insertAd(activity, activity, nativeAd, EventsTracker.AdPosition.NATIVE_ARTICLE_TOP, true, () -> true);
            assertEquals(platform.name(), 1, nativeAd.getAdContainer().getChildCount());
            // A native slot may either report FAIL or hide its container; either one ends the
            // wait.
            waitFor(() -> nativeAd.getLoadStatus() == AdPlace.LoadStatus.FAIL || nativeAd.getAdContainer().getVisibility() == View.GONE);
        }
    }

    @Test
    public void theListWrapperFitsThePlatformAndTapsReachThePosts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<PostListItem> posts = new ArrayList<>();
        // Posts come from the local site through the app's own API client, so the list size
        // follows the site data.
        for (Post post : new ZalverelAPI().getAllPosts(context, null)) {
            posts.add(new PostListItem(post));
        }
        ListPostsAdapter adapter = new ListPostsAdapter(activity, posts, null);
        // The order must match AdPlatform.values(), because index i pairs the i-th constant with
        // the wrapper class expected for it.
        Class<?>[] expected = {AdmobListPostAdapterWrapper.class, FacebookListPostAdapterWrapper.class,
                GdfpListPostAdapterWrapper.class, MopubListPostAdapterWrapper.class};
        for (int i = 0; i < expected.length; i++) {
            ListPostAdapterWrapper wrapper = ListPostAdapterWrapper.factory(AdPlatform.values()[i].getSharedPreferencesName(),
                    activity, adapter, "native-1", "medium", 3, 0, false, 100, 0, true);
            assertEquals(expected[i], wrapper.getClass());
            wrapper.release();
        }
        // With the last argument false, even the admob name yields the plain wrapper, so that flag
        // switches list ads off.
        assertEquals(OriginalListPostAdapterWrapper.class, ListPostAdapterWrapper.factory("admob", activity, adapter,
                "native-1", "medium", 3, 0, false, 100, 0, false).getClass());
        // Facebook asks for two ads at once: rows 3 and 7 are ads, row 8 shows the seventh post
        ListPostAdapterWrapper facebook = ListPostAdapterWrapper.factory("facebook", activity, adapter, "native-1", "medium", 3, 0, false, 100, 0, true);
        // A condition that is already true still idles the main looper once, which lets the
        // wrapper's queued callbacks run.
        waitFor(() -> true);
        // getItemCount includes the inserted ad rows, so two ads at wrapper rows 3 and 7 give
        // posts + 2.
        assertEquals(posts.size() + 2, facebook.getItemCount());
        // Subtracting the two ad rows before it gives 8 − 2 = 6, a zero-based post index.
        assertEquals(6, facebook.getOriginalContentPosition(8));
        assertFalse(facebook.isAdPosition(8));
    }

    @Test
    public void adPositionArithmetic() {
        FacebookAdapterCalculator calculator = new FacebookAdapterCalculator();
        calculator.setNoOfDataBetweenAds(3);
        calculator.setFirstAdIndex(3);
        calculator.setLimitOfAds(2);
        // The expected rows fit firstAdIndex + k × (dataBetween + 1): ad 0 at 3 + 0×4 = 3, and ad
        // 1 at 3 + 1×4 = 7.
        assertEquals(3, calculator.translateAdToWrapperPosition(0));
        assertEquals(7, calculator.translateAdToWrapperPosition(1));
        // getAdIndex inverts that mapping: row 7 is ad 1, and row 4 holds content, so it gives −1.
        assertEquals(1, calculator.getAdIndex(7));
        assertEquals(-1, calculator.getAdIndex(4));
        assertEquals(2, calculator.getAdsCountToPublish(5, 10));
        assertEquals(0, calculator.getAdsCountToPublish(5, 2));
        // Row 7 is ad index 1 and is accepted with 2 but not with 1. Row 11 would be ad index 2,
        // past the limit of 2 ads, so it is refused even with 5.
        assertTrue(calculator.canShowAdAtPosition(7, 2));
        assertFalse(calculator.canShowAdAtPosition(7, 1));
        assertFalse(calculator.canShowAdAtPosition(11, 5));
        // Row 2 comes before the first ad and maps to itself. Row 4 follows one ad and maps to 3.
        // Row 8 follows two ads and maps to 6.
        assertEquals(2, calculator.getOriginalContentPosition(2, 2, 10));
        assertEquals(3, calculator.getOriginalContentPosition(4, 2, 10));
        assertEquals(6, calculator.getOriginalContentPosition(8, 2, 10));
        // Row 11 would be a third ad slot, but the limit caps the ads before it at two, so it maps
        // to 11 − 2 = 9 although 5 is passed.
        assertEquals(9, calculator.getOriginalContentPosition(11, 5, 10));
        assertTrue(calculator.hasToFetchAd(8, 1));
        assertFalse(calculator.hasToFetchAd(8, 2));
    }

    @Test
    public void theInterstitialComesEveryNthArticleAndNeverForZero() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform(AdPlatform.GDFP);
        InterstitialAdsController controller = InterstitialAdsController.getInstance();
        Field counter = InterstitialAdsController.class.getDeclaredField("interstitialCounter");
        Field request = InterstitialAdsController.class.getDeclaredField("gdfpInterstitialAdInstance");
        counter.setAccessible(true);
        request.setAccessible(true);
        // The counter is static, hence set on null. Clearing the pending request alongside it lets
        // the null checks below show whether a call created one.
        counter.set(null, 0);
        request.set(controller, null);
        settings().edit().putInt("android_interstitial_interval", 0).commit();
        controller.showInterstitial(activity, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
        // With interval 0, opening an article must not create any interstitial request.
        assertNull(request.get(controller));
        settings().edit().putInt("android_interstitial_interval", 3).commit();
        controller.showInterstitial(activity, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
        // The first call after switching to interval 3 still leaves no request.
        assertNull(request.get(controller));
        controller.showInterstitial(activity, EventsTracker.AdPosition.INTERSTITIAL_ARTICLE, true);
        // The next call is the first to leave a GDFP request behind.
        assertNotNull(request.get(controller));
    }

    @Test
    public void eventsReachTheConfiguredTracker() throws Exception {
        // siteSettings restarts the local site with the tracking id changed. getSettings then
        // copies the site's settings into preferences, so the tracker is configured with that id.
        siteSettings("google-tracking-id", "UA-1-1");
        CommonFunctions.getSettings(context);
        EventsTracker.getTracker().activateAnalytics();
        Post post = new ZalverelAPI().getPostResult(115).getPost();
        EventsTracker.getTracker().trackPostOpen(post);
        Tracker tracker = BaseApplication.getInstance().getTracker(BaseApplication.TrackerName.APP_TRACKER, "UA-1-1");
        // "&cd" is the analytics screen-name field, and after trackPostOpen it must hold the
        // post's address.
        assertEquals(post.url, tracker.get("&cd"));
        // The remaining calls only have to run without throwing; nothing checks what they send.
        EventsTracker.getTracker().trackSearch("cup");
        EventsTracker.getTracker().trackFavorite("ON", post.url);
        EventsTracker.getTracker().trackShare("mail", post.url);
    }
}
