package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Billing's BillingClient. No Play store: it connects at once, answers product
 * queries from its small catalog (below) and answers "not purchased": no purchases, and a purchase
 * flow ends with the buyer cancelling (USER_CANCELED, no purchases). Only a test's own call to
 * addTestPurchase makes it report a purchase. Every answer comes on the main thread.
 */
public class BillingClient {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    /** The store's catalog: product id -> {title, description, price}; all one-time ("inapp"). */
    private static final Map<String, String[]> CATALOG = new HashMap<>();
    /** Purchases a test has made (test-only, see addTestPurchase). */
    private static final List<Purchase> testPurchases = new ArrayList<>();

    static {
        CATALOG.put("go_premium_city_transit", new String[]{"Go Premium (Transit)", "Removes all ads.", "$1.99"});
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /** TEST-ONLY: the test account owns productId from now on; the app never calls this. */
    public static void addTestPurchase(String productId) {
        int n = testPurchases.size() + 1;
        testPurchases.add(new Purchase("TEST.ORDER." + n, productId, "test-token-" + n, System.currentTimeMillis()));
    }

    /** TEST-ONLY: forgets the purchases tests have made. */
    public static void clearTestPurchases() {
        testPurchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            String[] entry = CATALOG.get(product.productId);
            if (entry != null && "inapp".equals(product.productType)) {
                found.add(new ProductDetails(product.productId, product.productType, entry[0], entry[1], entry[2]));
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(result(), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = "inapp".equals(params.productType) ? new ArrayList<>(testPurchases) : new ArrayList<>();
        handler.post(() -> listener.onQueryPurchasesResponse(result(), owned));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        for (Purchase purchase : testPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        handler.post(() -> listener.onAcknowledgePurchaseResponse(result()));
    }

    /** The flow sells the first product: a test's purchase of it completes, else the buyer cancels. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(SERVICE_DISCONNECTED, "not connected");
        }
        // Owning the product counts as a new sale here; Play answers ITEM_ALREADY_OWNED (7)
        // instead.
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            if (purchase.c().contains(productId)) {
                bought.add(purchase);
            }
        }
        handler.post(() -> {
            if (bought.isEmpty()) {
                purchasesListener.onPurchasesUpdated(new BillingResult(USER_CANCELED, "purchase cancelled"), null);
            } else {
                purchasesListener.onPurchasesUpdated(result(), bought);
            }
        });
        return result();
    }

    private BillingResult result() {
        return ready ? new BillingResult(OK, "") : new BillingResult(SERVICE_DISCONNECTED, "not connected");
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No checks: Play's build throws without a listener or enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
