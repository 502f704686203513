/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which is not served
 * in that version. It answers unpaid: it connects, lists the requested SKUs, holds no purchases,
 * and every purchase flow ends USER_CANCELED.
 */
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String type;
    private final String orderId;

    Purchase(String sku, String type, String orderId) {
        this.sku = sku;
        this.type = type;
        this.orderId = orderId;
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getOriginalJson() { return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\"}"; }
    public String getSignature() { return ""; }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() { return responseCode; }
        public List<Purchase> getPurchasesList() { return purchasesList; }
    }
}
