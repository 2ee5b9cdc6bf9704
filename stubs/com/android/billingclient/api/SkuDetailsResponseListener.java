/** Stand-in for Play Billing 1.x SkuDetailsResponseListener: the answer to BillingClient.querySkuDetailsAsync. */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
