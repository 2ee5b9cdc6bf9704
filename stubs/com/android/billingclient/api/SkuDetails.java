/**
 * Stand-in for Play Billing 1.x SkuDetails: a product the store lists. The stand-in store knows no
 * prices, so price and currency code are empty and the title is the sku.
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

    public String getTitle() {
        return sku;
    }

    public String getPrice() {
        return "";
    }

    public String getPriceCurrencyCode() {
        return "";
    }
}
