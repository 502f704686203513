package com.zalverel.subscription;

import android.app.Activity;
import android.os.Handler;

import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;

public class ShowInterstitialOnFailRunnable implements Runnable {

    private BillingManager mBillingManager;
    private Activity mActivity;
    private EventsTracker.AdPosition  mInterstitialPosition;

    /**
     * If client was not connected to Google Play Market it can't receive correct data from there
     * So we retry the client connection once after a delay
     * If that connection fails or gets disconnected, it shows interstitial ad
     */
    public ShowInterstitialOnFailRunnable(Activity activity,
                                          BillingManager billingManager,
                                          EventsTracker.AdPosition pos) {
        mBillingManager = billingManager;
        mActivity = activity;
        mInterstitialPosition = pos;
    }

    @Override
    public void run() {
        if (mBillingManager.getBillingClientResponseCode() != BillingManager.BILLING_MANAGER_NOT_INITIALIZED
                && mBillingManager.getBillingClientResponseCode() != 5){
            // Simply show Interstitial
            InterstitialAdsController.getInstance().showInterstitial(mActivity,
                    mInterstitialPosition, true);
        } else {
            // First we trying to make reconnection to the Google Billing
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBillingManager.startServiceConnection(null, new Runnable() {
                        @Override
                        public void run() {
                            // And then Show interstitial
                            InterstitialAdsController.getInstance().showInterstitial(mActivity,
                                    mInterstitialPosition, true);
                        }
                    });

                }
            }, 1 * 1000 );
        }
    }
}
