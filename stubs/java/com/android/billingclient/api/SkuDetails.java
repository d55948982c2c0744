// Stand-in for Play Billing's SKU details (com.android.billingclient, not served here). The
// stand-in store has no price list, so the price is empty.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return "";
    }
}
