/** Stand-in for Play Billing 1.x BillingClientStateListener: the answer to BillingClient.startConnection. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
