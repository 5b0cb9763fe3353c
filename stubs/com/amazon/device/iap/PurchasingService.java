package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stand-in for Amazon In-App Purchasing's PurchasingService. No Amazon store: it answers the
 * registered listener on the main thread, product data from its small catalog (below), and "not
 * purchased": no receipts, and a purchase ends FAILED (the buyer cancels). Only a test's own call
 * to addTestPurchase makes it report a purchase. Calls before registerListener go unanswered.
 */
public class PurchasingService {
    /** The store's catalog: sku -> {title, description, price}. */
    private static final Map<String, String[]> CATALOG = new HashMap<>();
    /** Receipts of purchases a test has made (test-only, see addTestPurchase). */
    private static final List<Receipt> testReceipts = new ArrayList<>();
    private static final UserData USER = new UserData("local-user", "US");
    private static PurchasingListener listener;
    private static int requests;

    static {
        CATALOG.put("go_premium_city_transit", new String[]{"Go Premium", "Removes all ads.", "$1.99"});
    }

    /** TEST-ONLY: the test user owns sku from now on; the app never calls this. */
    public static void addTestPurchase(String sku) {
        testReceipts.add(new Receipt("test-receipt-" + (testReceipts.size() + 1), sku, new Date()));
    }

    /** TEST-ONLY: forgets the purchases tests have made. */
    public static void clearTestPurchases() {
        testReceipts.clear();
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /**
     * Like the other requests here, it returns nothing, where Amazon's return the RequestId.
     */
    public static void getUserData() {
        String id = requestId();
        answer(l -> l.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER)));
    }

    public static void getProductData(Set<String> skus) {
        String id = requestId();
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        for (String sku : skus) {
            String[] entry = CATALOG.get(sku);
            if (entry != null) {
                found.put(sku, new Product(sku, entry[0], entry[1], entry[2]));
            } else {
                unavailable.add(sku);
            }
        }
        answer(l -> l.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable)));
    }

    /** A test's purchase of sku succeeds; otherwise the buyer cancels (FAILED). */
    public static void purchase(String sku) {
        String id = requestId();
        Receipt receipt = null;
        for (Receipt r : testReceipts) {
            if (r.getSku().equals(sku)) {
                receipt = r;
            }
        }
        PurchaseResponse.RequestStatus status = !CATALOG.containsKey(sku) ? PurchaseResponse.RequestStatus.INVALID_SKU
                : receipt != null ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED;
        PurchaseResponse response = new PurchaseResponse(id, USER, status, receipt);
        answer(l -> l.onPurchaseResponse(response));
    }

    /**
     * Ignores reset: every call gives all test receipts, where Amazon's false asks only for
     * updates since the last call.
     */
    public static void getPurchaseUpdates(boolean reset) {
        String id = requestId();
        List<Receipt> receipts = new ArrayList<>(testReceipts);
        answer(l -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, USER, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, receipts)));
    }

    /**
     * Only logs; Amazon's service records the fulfillment.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        Log.d("PurchasingService", "fulfillment " + receiptId + ": " + result);
    }

    private static String requestId() {
        return "request-" + (++requests);
    }

    private static void answer(Consumer<PurchasingListener> answer) {
        PurchasingListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> answer.accept(l));
        }
    }
}
