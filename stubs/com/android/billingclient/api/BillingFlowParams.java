/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which is not served
 * in that version. It answers unpaid: it connects, lists the requested SKUs, holds no purchases,
 * and every purchase flow ends USER_CANCELED.
 */
package com.android.billingclient.api;

import java.util.ArrayList;

public class BillingFlowParams {
    private String sku;
    private String type;
    private ArrayList<String> oldSkus;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) { params.sku = sku; return this; }
        public Builder setType(String type) { params.type = type; return this; }
        public Builder setOldSkus(ArrayList<String> oldSkus) { params.oldSkus = oldSkus; return this; }
        public BillingFlowParams build() { return params; }
    }
}
