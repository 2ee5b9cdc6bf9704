/**
 * Stand-in for Google Play Billing 1.x (com.android.billingclient:billing): a store that answers
 * unpaid. It lists no products and owns nothing, so a launched flow reports ITEM_UNAVAILABLE. Only
 * a test's own call to {@link #markPaidForTest} makes an in-app product known and paid. Results are
 * posted on the main looper, as the real client delivers them.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public abstract class BillingClient {

    /** Int response codes of billing 1.x (an @IntDef in the real library). */
    public static final class BillingResponse {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String IN_APP_ITEMS_ON_VR = "inAppItemsOnVr";
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener) { };
        }
    }

    /** The store, shared by every client of the process: skus a test paid for, purchases not yet consumed. */
    private static final Set<String> paidSkus = new HashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static int orderCount = 0;

    /**
     * Test hook, never called by the SDK: the store now lists this in-app sku (with no price) and a
     * launched flow for it completes with a Purchase.
     */
    public static void markPaidForTest(String sku) {
        paidSkus.add(sku);
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public int isFeatureSupported(String feature) {
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponse.OK : BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> list = new ArrayList<>();
        if (SkuType.INAPP.equals(params.type) && params.skus != null) {
            for (String sku : params.skus) {
                if (paidSkus.contains(sku)) list.add(new SkuDetails(sku));
            }
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(BillingResponse.OK, list);
            }
        });
    }

    /** The outcome reaches the PurchasesUpdatedListener; unknown or unpaid skus are ITEM_UNAVAILABLE. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails details = params.skuDetails;
        final int code;
        Purchase purchase = null;
        if (details == null || !paidSkus.contains(details.getSku())) {
            code = BillingResponse.ITEM_UNAVAILABLE;
        } else if (ownedBySku(details.getSku()) != null) {
            code = BillingResponse.ITEM_ALREADY_OWNED;
        } else {
            orderCount++;
            purchase = new Purchase("GPA.test-" + orderCount, context.getPackageName(), details.getSku(),
                    System.currentTimeMillis(), UUID.randomUUID().toString());
            owned.add(purchase);
            code = BillingResponse.OK;
        }
        final List<Purchase> purchases = purchase == null ? null : Collections.singletonList(purchase);
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(code, purchases);
            }
        });
        return code;
    }

    /** Synchronous, as in billing 1.x: the unconsumed in-app purchases. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = SkuType.INAPP.equals(skuType) ? new ArrayList<>(owned) : new ArrayList<Purchase>();
        return new Purchase.PurchasesResult(BillingResponse.OK, list);
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        Purchase consumed = null;
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(purchaseToken)) consumed = p;
        }
        final int code = owned.remove(consumed) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        main.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    private static Purchase ownedBySku(String sku) {
        for (Purchase p : owned) {
            if (p.getSku().equals(sku)) return p;
        }
        return null;
    }
}
