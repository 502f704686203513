/*
 * Decides when and how interstitial ads appear, choosing the ad network from the
 * "advertising_platform" preference. For AdMob and Facebook, one shared ad is preloaded by
 * loadInterstitial and shown later by showInterstitial only if it has already loaded; closing it
 * starts the next preload. For MoPub and Google DFP, each show call that passes the checks builds
 * a new ad, loads it, and shows it once its load callback fires. A static counter and the
 * "android_interstitial_interval" preference limit shows to every Nth counted call.
 */
package com.zalverel.tools.ads.interstitial;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.zalverel.application.BaseApplication;
import com.zalverel.tools.AdPlatform;
import com.zalverel.tools.EventsTracker;
import com.zalverel.utils.SettingsUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialAdsController {

    private MoPubInterstitial mopubInterstitialAdInstance;
    private PublisherInterstitialAd gdfpInterstitialAdInstance;
    /**
     * Static, so the count is kept across all callers. It advances only when showInterstitial is
     * called with increase set, and a show goes ahead only when the count is a multiple of the
     * interval. Example: with interval 3, counts 1 and 2 return early and count 3 continues.
     */
    private static int interstitialCounter = 0;

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this one object.
     */
    private static final InterstitialAdsController ourInstance = new InterstitialAdsController();

    public static InterstitialAdsController getInstance() {
        return ourInstance;
    }

    private InterstitialAdsController() {
    }

    private InterstitialAd adMobInterstitialAdInstance;
    private FacebookInterstitialDecorator facebookInterstitialAdInstance;

    private String INTERSTITIAL_ADS_CONTROLLER_TAG = "controller_tag";

    /**
     * Builds the AdMob ad on first use with the application context and the interstitial ad unit
     * id. Its listener starts a new load when the ad closes, so a fresh ad is ready for the next
     * show. A failed load is only logged and is not retried here.
     */
    private InterstitialAd getAdmobInterstitialAdInstance() {
        if (adMobInterstitialAdInstance == null) {
            adMobInterstitialAdInstance = new com.google.android.gms.ads.InterstitialAd(BaseApplication.getContext());
            adMobInterstitialAdInstance.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Crashlytics.logException(new Exception("Interstitial ad failed to load"));
                }

                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }
            });
            adMobInterstitialAdInstance.setAdUnitId(SettingsUtils.getInterstitialAdUnitId());
        }

        return adMobInterstitialAdInstance;
    }

    /**
     * Wraps the Facebook ad, using the interstitial ad unit id as the placement id. Both dismissal
     * and error set the wrapper's dismissed flag back to true, which canLoad requires before
     * another load. Only dismissal reloads at once; after an error, the next loadInterstitial call
     * retries.
     */
    private FacebookInterstitialDecorator getFacebookInterstitialAdInstance() {
        if (facebookInterstitialAdInstance == null) {
            facebookInterstitialAdInstance = new FacebookInterstitialDecorator(new com.facebook.ads.InterstitialAd(BaseApplication.getContext(), SettingsUtils.getInterstitialAdUnitId()));
            facebookInterstitialAdInstance.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    facebookInterstitialAdInstance.setAdDismissed(true);
                    loadInterstitial();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    facebookInterstitialAdInstance.setAdDismissed(true);
                    Crashlytics.logException(new Exception(adError.getErrorMessage()));
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
        }

        return facebookInterstitialAdInstance;
    }

    /**
     * Only the Facebook ad is torn down here; the AdMob, MoPub and DFP instances are left as they
     * are.
     */
    public void destroyInterstitial() {
        if (facebookInterstitialAdInstance != null) {
            destroyFacebookAd();
        }
    }

    private void destroyFacebookAd() {
        // The wrapper's destroy also marks the ad as dismissed. Clearing the field makes the next
        // getFacebookInterstitialAdInstance call build a new instance with a new listener.
        facebookInterstitialAdInstance.destroy();
        facebookInterstitialAdInstance = null;
    }

    /**
     * With increase false, the counter does not move, but the call can still show an ad. For
     * example, with a counter of 0 and an interval of 2, 0 % 2 is 0, so the call continues.
     */
    public void showInterstitial(final Activity activity, final EventsTracker.AdPosition adPosition, boolean increase) {
        if (increase) {
            interstitialCounter++;
        }
        SharedPreferences pref = SettingsUtils.getSettingsPreference(activity);
        // When the key is missing, the default of 0 turns interstitials off entirely, and the
        // modulo below never runs with a zero divisor.
        int interval = pref.getInt("android_interstitial_interval", 0);
        if (interval == 0) {
            return;
        }
        if (interstitialCounter % interval != 0) {
            return;
        }

        String provider = pref.getString("advertising_platform", "");
        if (provider.equals(AdPlatform.MOPUB.getSharedPreferencesName()) || provider.equals(AdPlatform.GDFP.getSharedPreferencesName())) {
            // MoPub and DFP build their ads from this id, so an empty id stops the call before
            // anything is created.
            if (SettingsUtils.getInterstitialAdUnitId().length() <= 0) {
                return;
            }
            if (provider.equals(AdPlatform.MOPUB.getSharedPreferencesName())) {
                // Any earlier MoPub ad is destroyed before it is replaced, so only one is held at
                // a time.
                if (mopubInterstitialAdInstance != null) {
                    mopubInterstitialAdInstance.destroy();
                }
                mopubInterstitialAdInstance = new MoPubInterstitial(activity, SettingsUtils.getInterstitialAdUnitId());
                mopubInterstitialAdInstance.load();
                mopubInterstitialAdInstance.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                        // The ad is shown as soon as it loads, and the tracker is sent the
                        // interstitial format, the caller's ad position and the ad unit id.
                        if (mopubInterstitialAdInstance.isReady()) {
                            mopubInterstitialAdInstance.show();
                            EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, adPosition, SettingsUtils.getInterstitialAdUnitId());
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        // After a failed load, forceRefresh is called on the same interstitial to
                        // request another ad.
                        interstitial.forceRefresh();
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {

                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        // A dismissed MoPub ad is destroyed; the next qualifying show call creates
                        // a replacement.
                        interstitial.destroy();
                    }
                });

            } else {
                //show google DFP
                gdfpInterstitialAdInstance = new PublisherInterstitialAd(activity.getApplicationContext());

                gdfpInterstitialAdInstance.setAdUnitId(SettingsUtils.getInterstitialAdUnitId());
                // The listener is attached before loadAd is called below, so the onAdLoaded show
                // is in place before the load begins.
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                gdfpInterstitialAdInstance.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // A failure while showing is caught and logged, so it does not propagate
                        // out of the load callback.
                        try {
                            gdfpInterstitialAdInstance.show();
                            EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, adPosition, SettingsUtils.getInterstitialAdUnitId());
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                });
                gdfpInterstitialAdInstance.loadAd(adRequest);
            }
        } else if (provider.equals(AdPlatform.ADMOB.getSharedPreferencesName())) {
            // No load is started here. If loadInterstitial has not finished a preload, this call
            // shows nothing, even though it has already used up its counter slot.
            if (adMobInterstitialAdInstance != null && adMobInterstitialAdInstance.isLoaded()) {
                adMobInterstitialAdInstance.show();
                EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, adPosition, SettingsUtils.getInterstitialAdUnitId());
            }
        } else if (provider.equals(AdPlatform.FB.getSharedPreferencesName())) {
            // If showing throws, the broken instance is discarded and a new load begins at once,
            // so a later call can show a fresh ad.
            if (facebookInterstitialAdInstance != null && facebookInterstitialAdInstance.isAdLoaded()) {
                try {
                    facebookInterstitialAdInstance.show();
                    EventsTracker.getTracker().trackAdClicked(EventsTracker.AdFormat.INTERSTITIAL, adPosition, SettingsUtils.getInterstitialAdUnitId());
                } catch (Exception e) {
                    destroyFacebookAd();
                    InterstitialAdsController.getInstance().loadInterstitial();

                    Crashlytics.logException(new Exception("When displaying facebook interstitial add", e));
                    Log.e(INTERSTITIAL_ADS_CONTROLLER_TAG, "When displaying facebook interstitial add", e);
                }
            }
        }
    }

    /**
     * Preloads only for AdMob and Facebook; for any other provider, or when ads are disabled
     * app-wide, it does nothing.
     */
    public void loadInterstitial() {
        if (BaseApplication.shouldDisableAllKindOfAds()) {
            return;
        }

        String provider = SettingsUtils.getSettingsPreference(BaseApplication.getContext()).getString("advertising_platform", "");
        if (provider.equals(AdPlatform.ADMOB.getSharedPreferencesName()) && !TextUtils.isEmpty(SettingsUtils.getInterstitialAdUnitId())) {
            InterstitialAd admobInterstitialAdInstance = getAdmobInterstitialAdInstance();
            // A new request is sent only when no ad is loaded, so repeated calls do not replace a
            // loaded ad that has not been shown.
            if (!admobInterstitialAdInstance.isLoaded()) {
                AdRequest interstitialRequest = new AdRequest.Builder().build();
                admobInterstitialAdInstance.loadAd(interstitialRequest);
            }
        } else if (provider.equals(AdPlatform.FB.getSharedPreferencesName()) && !TextUtils.isEmpty(SettingsUtils.getInterstitialAdUnitId())) {
            FacebookInterstitialDecorator facebookInterstitialAdInstance = getFacebookInterstitialAdInstance();
            // canLoad requires that no ad is loaded and that the last one was dismissed. Because
            // loadAd clears the dismissed flag, further calls are ignored until a dismissal or an
            // error sets it again.
            if (facebookInterstitialAdInstance.canLoad()) {
                facebookInterstitialAdInstance.loadAd();
            }
        }
    }
}
