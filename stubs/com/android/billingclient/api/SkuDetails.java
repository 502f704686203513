/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which is not served
 * in that version. It answers unpaid: it connects, lists the requested SKUs, holds no purchases,
 * and every purchase flow ends USER_CANCELED.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
