package com.android.billingclient.api;

/** Test code only: records a purchase in the billing stand-in, or forgets them all. */
public class TestStore {
    public static void recordPurchase(String sku) {
        BillingClient.purchases.add(new Purchase(sku, BillingClient.SkuType.SUBS, "test-order"));
    }

    public static void clear() {
        BillingClient.purchases.clear();
    }
}
