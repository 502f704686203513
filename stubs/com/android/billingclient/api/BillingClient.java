/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which is not served
 * in that version. It answers unpaid: it connects, lists the requested SKUs, holds no purchases,
 * and every purchase flow ends USER_CANCELED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    /** Purchases known to the store; nothing in the app adds to it. */
    static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean connecting;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Connects, answering on the main thread. While a connection is being made a second request
     * is refused at once with DEVELOPER_ERROR, and once connected it is answered OK at once.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        if (ready) {
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        } else if (connecting) {
            stateListener.onBillingSetupFinished(BillingResponse.DEVELOPER_ERROR);
        } else {
            connecting = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connecting = false;
                    ready = true;
                    stateListener.onBillingSetupFinished(BillingResponse.OK);
                }
            });
        }
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Reports every feature as supported without asking anything, unlike the real library, which
     * queries Google Play.
     */
    public int isFeatureSupported(String feature) {
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : purchases) {
            if (p.getType().equals(skuType)) {
                list.add(p);
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    /**
     * Each requested SKU comes back with only its id and no price or title, which the real library
     * fetches from Google Play.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> details = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(sku));
                }
                responseListener.onSkuDetailsResponse(BillingResponse.OK, details);
            }
        });
    }

    /**
     * No purchase screen opens, unlike the real library. The method returns OK, and a posted task
     * then hands the listener USER_CANCELED with a null list.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }
}
