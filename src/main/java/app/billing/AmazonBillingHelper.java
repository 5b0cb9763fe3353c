/*
 * Runs Amazon in-app purchasing as a PurchasingListener. refresh sends the purchase-history,
 * user-data and product-data requests, and the store answers later through the on...Response
 * methods. A successful product-data or user-data answer sets status to 0, which purchase needs
 * before it calls the store. Product details and an owned flag for each sku are cached in the
 * "ELTARIA_BILLING" preferences and read back by getCachedProduct. Granted and restored purchases
 * are reported to the store as fulfilled and then passed to the BillingCallback.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.drarenor.traveller.main.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonBillingHelper implements PurchasingListener {
  private String logTag = "PurchaseHelper";
  private Context context;
  /**
   * Editor created by onProductDataResponse and onPurchaseUpdatesResponse; grantPurchase reuses
   * whichever one they left here.
   */
  private SharedPreferences.Editor editor;
  private SharedPreferences prefs;
  /**
   * The skus that refresh asks product data for.
   */
  private List<String> skus;
  private BillingCallback callback;
  // 0 once the store has answered successfully, -1 otherwise
  private int status;

  public AmazonBillingHelper(Context context, List<String> skus, BillingCallback callback) {
    this.context = context;
    this.skus = skus;
    prefs = context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE);
    // The store counts as not ready until one of the listener answers sets status to 0.
    status = -1;
    this.callback = callback;
  }

  /**
   * Runs the task only when status is 0. Otherwise it only registers the listener and the task is
   * neither run nor kept, so the caller has to try again after a response sets status to 0.
   */
  private void runWhenReady(Runnable runnable) {
    if (status == 0) {
      runnable.run();
    } else {
      registerListener();
    }
  }

  /**
   * Used for both new and already-owned purchases: it marks the sku owned, confirms fulfillment
   * and reports the single item with result code 0.
   */
  private void grantPurchase(final Receipt receipt) {
    editor.putBoolean(receipt.getSku(), true);
    editor.apply();
    PurchasedItem purchase =
        new PurchasedItem(
            receipt.getReceiptId(),
            receipt.getSku(),
            0,
            receipt.getPurchaseDate().getTime());

    // Tells the store this receipt has been delivered, after the owned flag has been written.
    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

    callback.onPurchasesUpdated(0, Collections.singletonList(purchase));
  }

  private void log(String msg) {
    Log.d(logTag, msg);
  }

  /**
   * Returns the cached product details for the sku, or requests them from the store when none are
   * cached yet.
   */
  public SkuDetail getCachedProduct(String sku) {
    SkuDetail detail;
    // Only the presence of the sku key is checked. grantPurchase can write that key without any
    // title or price; in that case isValid fails and null is returned without a new request.
    if (prefs.contains(sku)) {
      detail =
          new SkuDetail(
              sku,
              prefs.getString("ELTARIA_TITLE_" + sku, ""),
              prefs.getString("ELTARIA_PRICE_" + sku, ""),
              prefs.getString("ELTARIA_DESC_" + sku, ""));

      if (detail.isValid()) {
        return detail;
      }

    } else {
      // The request is asynchronous, so this call returns null. The answer is cached by
      // onProductDataResponse, and a later call can then find the details.
      PurchasingService.getProductData(new HashSet<>(Collections.singletonList(sku)));
    }

    return null;
  }

  /**
   * Starts the purchase of the given sku when the store is ready; otherwise registers the listener
   * instead.
   */
  public void purchase(final String sku) {
    runWhenReady(
        new Runnable() {
          @Override
          public void run() {
            PurchasingService.purchase(sku);
          }
        });
  }

  /**
   * Sends three independent requests whose answers come back through the listener methods in no
   * fixed order. Passing true asks for the whole purchase history, not only the changes since the
   * last call.
   */
  public void refresh() {
    PurchasingService.getPurchaseUpdates(true);
    PurchasingService.getUserData();
    PurchasingService.getProductData(new HashSet<>(skus));
  }

  /**
   * Shows the title and description of skuDetail. The confirm button calls purchase for its sku,
   * which only reaches the store if status is already 0.
   */
  public void showPremiumDialog(Context activity, final SkuDetail skuDetail) {
    SweetAlertDialog sweetAlertDialog =
        new SweetAlertDialog(activity, 4);

    sweetAlertDialog.setCustomImage(R.drawable.eltaria_premium);
    sweetAlertDialog.setTitleText(skuDetail.getTitle());
    sweetAlertDialog.setContentText(skuDetail.getDescription());
    sweetAlertDialog.setConfirmText(activity.getString(R.string.iap_dialog_get_it));
    sweetAlertDialog.setConfirmClickListener(
        new SweetAlertDialog.OnSweetClickListener() {
          @Override
          public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismissWithAnimation();

            AmazonBillingHelper.this.purchase(skuDetail.getSkuId());
          }
        });

    sweetAlertDialog.setCancelText(activity.getString(R.string.rating_dialog_maybe_later));
    sweetAlertDialog.setCancelClickListener(
        new SweetAlertDialog.OnSweetClickListener() {
          @Override
          public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismissWithAnimation();
          }
        });

    sweetAlertDialog.show();
  }

  /**
   * Hands this object to PurchasingService; until this runs, the response methods here receive
   * nothing.
   */
  public void registerListener() {
    PurchasingService.registerListener(context, this);
  }

  @Override
  public void onProductDataResponse(ProductDataResponse response) {
    final ProductDataResponse.RequestStatus status = response.getRequestStatus();
    log("onProductDataResponse: RequestStatus (" + status + ")");

    switch (status) {
      case SUCCESSFUL:
        // A product-data success also counts as readiness, so purchase can run even if user data
        // never answered.
        this.status = 0;
        log("onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
        Map<String, Product> productData = response.getProductData();
        // Unavailable skus are only counted in the log and nothing is stored for them, so
        // getCachedProduct requests them again on each call.
        final Set<String> unavailableSkus = response.getUnavailableSkus();

        log("onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
        log("onProductDataResponse productData : " + productData.size());
        List<SkuDetail> details = new ArrayList<>();
        // Cache the details of each available product
        for (Map.Entry<String, Product> entry : productData.entrySet()) {
          String sku = entry.getKey();
          Product product = entry.getValue();
          SkuDetail detail = new SkuDetail(entry.getKey(), product.getTitle(), product.getPrice(), product.getDescription());
          details.add(detail);
          log("AvailableItems: " + product.getSku());
          // Rewrites the owned flag with its current value, or false when it is absent, so the key
          // exists afterwards without any change to ownership. A bought sku keeps true; a new one
          // gets false.
          editor = prefs.edit();
          editor.putBoolean(product.getSku(), prefs.getBoolean(product.getSku(), false));
          editor.putString("ELTARIA_DESC_" + sku, product.getDescription());
          editor.putString("ELTARIA_TITLE_" + sku, product.getTitle());
          editor.putString("ELTARIA_PRICE_" + sku, product.getPrice());
          editor.apply();
        }

        if (callback != null)
          callback.onProductsLoaded(details);
        break;

      case FAILED:
      case NOT_SUPPORTED:
        this.status = -1;
        log("onProductDataResponse: failed, should retry request");
        break;
    }
  }

  @Override
  public void onPurchaseResponse(PurchaseResponse response) {
    final String requestId = response.getRequestId().toString();
    final String userId = response.getUserData().getUserId();
    final PurchaseResponse.RequestStatus status = response.getRequestStatus();
    Log.d(
        logTag,
        "onPurchaseResponse: requestId ("
            + requestId
            + ") userId ("
            + userId
            + ") purchaseRequestStatus ("
            + status
            + ")");

    switch (status) {
      // An already-purchased answer is granted like a new purchase, so the owned flag and the
      // callback are the same either way.
      case SUCCESSFUL:
      case ALREADY_PURCHASED:
        final Receipt receipt = response.getReceipt();
        grantPurchase(receipt);
        break;

      case INVALID_SKU:
        // -2 marks an unknown sku for the callback, apart from -1 for failure and 0 for success.
        callback.onPurchasesUpdated(-2, null);
        Log.d(
            logTag,
            "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
        break;

      case FAILED:
      case NOT_SUPPORTED:
        Log.d(logTag, "onPurchaseResponse: failed so remove purchase request from local storage");
        callback.onPurchasesUpdated(-1, null);
        break;
    }
  }

  @Override
  public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {

    Log.d(logTag, "onPurchaseUpdatesResponse: requestId ("
            + purchaseUpdatesResponse.getRequestId()
            + ") purchaseUpdatesResponseStatus ("
            + purchaseUpdatesResponse.getRequestStatus()
            + ") userId ("
            + purchaseUpdatesResponse.getUserData().getUserId()
            + ")");
    PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
    switch (status) {
      case SUCCESSFUL:
        editor = prefs.edit();
        List<PurchasedItem> purchasedItems = new ArrayList<>();

        for (Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
          // A canceled receipt is skipped, and its stored flag is left as it was rather than
          // cleared.
          if (receipt.isCanceled()) {
            continue;
          }
          editor.putBoolean(receipt.getSku(), true).apply();
          PurchasedItem purchase =
              new PurchasedItem(
                  receipt.getReceiptId(),
                  receipt.getSku(),
                  0,
                  receipt.getPurchaseDate().getTime());
          log("PurchasedItem: " + receipt.getSku());
          purchasedItems.add(purchase);

          PurchasingService.notifyFulfillment(
              receipt.getReceiptId(), FulfillmentResult.FULFILLED);
        }
        editor.apply();

        // This runs once for each page, so when there are several pages the callback receives
        // several partial lists.
        callback.onPurchasesRestored(purchasedItems);

        // The history is paged. getPurchaseUpdates(false) continues from where this page ended,
        // and its answer returns to this method.
        if (purchaseUpdatesResponse.hasMore()) {
          PurchasingService.getPurchaseUpdates(false);
        }
        break;
      case FAILED:
      case NOT_SUPPORTED:
        Log.d(logTag, "onPurchaseUpdatesResponse: failed, should retry request");
        break;
    }
  }

  @Override
  public void onUserDataResponse(UserDataResponse response) {
    Log.d(logTag, "onGetUserDataResponse: requestId ("
            + response.getRequestId()
            + ") userIdRequestStatus: "
            + response.getRequestStatus()
            + ")");

    UserDataResponse.RequestStatus status = response.getRequestStatus();
    switch (status) {
      case SUCCESSFUL:
        // Like a product-data success, this marks the store ready for purchase.
        this.status = 0;
        Log.d(logTag, "onUserDataResponse: get user id ("
                + response.getUserData().getUserId()
                + ", marketplace ("
                + response.getUserData().getMarketplace()
                + ") ");
        break;

      case FAILED:
      case NOT_SUPPORTED:
        this.status = -1;
        Log.d(logTag, "onUserDataResponse failed, status code is " + status);
        break;
    }
  }
}
