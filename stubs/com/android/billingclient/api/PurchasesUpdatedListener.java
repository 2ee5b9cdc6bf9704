/** Stand-in for Play Billing 1.x PurchasesUpdatedListener: the outcome of a launched billing flow. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null unless responseCode is OK. */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
