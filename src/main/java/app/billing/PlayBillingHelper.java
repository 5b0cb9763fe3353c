/*
 * Runs Google Play Billing for one in-app product, productId. The constructor connects a
 * BillingClient and, once connected, queries owned purchases and product details. Those results
 * arrive in handleQueriedPurchases, onProductDetails and handleSkuDetails, which update the shared
 * "ELTARIA_BILLING" preferences, the productDetails list and the BillingCallback. Purchases
 * started by launchBillingFlow come back to handlePurchases through the client's
 * PurchasesUpdatedListener, which marks the product owned and acknowledges it. The ready flag, set
 * only by runWhenConnected, decides whether runWhenReady runs a task at once or opens a new
 * connection first.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.drarenor.traveller.main.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class PlayBillingHelper {
  private final BillingCallback callback;
  private final PurchasesUpdatedListener purchasesListener;
  private final AcknowledgePurchaseResponseListener acknowledgeListener;
  private BillingClient billingClient;
  /**
   * True only after a setup started by runWhenConnected succeeds, and false after a disconnect;
   * connectClient and purchaseProduct never change it.
   */
  private boolean ready;
  private SharedPreferences.Editor editor;
  private final SharedPreferences prefs;
  private final Context context;
  private final String productId;
  /**
   * Filled by onProductDetails, which appends each answer; purchases use element 0, the first
   * product returned.
   */
  List<ProductDetails> productDetails = new ArrayList<>();

  public PlayBillingHelper(Context context, String productId, BillingCallback handler) {
    this.context = context;
    this.productId = productId;
    prefs = context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE);
    new Handler();
    // The listener has to exist before buildBillingClient, which registers it on the builder.
    purchasesListener = createPurchasesListener();
    billingClient = buildBillingClient();
    connectClient();
    this.callback = handler;
    acknowledgeListener = createAcknowledgeListener();
  }

  /**
   * Dismisses the dialog and buys the first stored ProductDetails. It expects onProductDetails to
   * have filled the list, because get(0) throws on an empty list.
   */
  private void launchFromDialog(final Activity activity, final SweetAlertDialog sweetAlertDialog) {
    sweetAlertDialog.dismissWithAnimation();

    launchBillingFlow(activity, productDetails.get(0));
  }

  /**
   * Starts a new connection on every call. The task runs only when setup answers 0
   * (BillingResponseCode.OK) and is dropped otherwise. A later disconnect clears ready, so the
   * next runWhenReady reconnects.
   */
  private void runWhenConnected(Runnable onReady) {
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        Log.d("PurchaseHelper", "onBillingSetupFinished: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == 0) {
          ready = true;
          if (onReady != null) {
            onReady.run();
          }
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        ready = false;
        Log.d("PurchaseHelper", "onBillingServiceDisconnected: ");
      }
    });
  }

  /**
   * The constructor's first connection; on success it starts three queries. It does not set ready,
   * so the two queries that go through runWhenReady each open one more connection through
   * runWhenConnected.
   */
  private void connectClient() {
    billingClient.startConnection(
        new BillingClientStateListener() {
          @Override
          public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            if (billingResult.getResponseCode() == 0) {
              // The BillingClient is ready. You can query purchases here.
              Log.d("PurchaseHelper", "onBillingSetupFinished: The BillingClient is ready. You can query purchases here.");
              // Routed through runWhenReady to queryPurchases, whose answer reaches
              // handleQueriedPurchases.
              queryPurchasesAsync("inapp", productId);
              // Fills productDetails, which purchaseProduct and launchFromDialog need.
              // queryInAppPurchases asks for the same product but feeds handleSkuDetails and the
              // preference cache instead.
              queryProductDetails();
              queryInAppPurchases();
            }
          }

          @Override
          public void onBillingServiceDisconnected() {
            // Try to restart the connection on the next request to
            // Google Play by calling the startConnection() method.
            Log.d("PurchaseHelper", "onBillingServiceDisconnected: Try to restart the connection on the next request to Google Play by calling the startConnection() method.");
          }
        });
  }

  private BillingClient buildBillingClient() {
    BillingClient.Builder setListenerBuilder = BillingClient.newBuilder(context);
    setListenerBuilder.setListener(purchasesListener);
    // Play Billing requires this call before build.
    setListenerBuilder.enablePendingPurchases();
    return setListenerBuilder.build();
  }

  /** Runs the task right away when the client is ready, otherwise once it has connected. */
  private void runWhenReady(final Runnable runnable) {
    if (ready) {
      runnable.run();
    } else {
      runWhenConnected(runnable);
    }
  }

  private void queryProductDetails() {
    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
    QueryProductDetailsParams.Product.Builder productSetBuilder =
        QueryProductDetailsParams.Product.newBuilder();
    productSetBuilder.setProductId(productId);
    productSetBuilder.setProductType("inapp");
    productList.add(productSetBuilder.build());

    QueryProductDetailsParams.Builder queryBuilder =
        QueryProductDetailsParams.newBuilder();
    queryBuilder.setProductList(productList);
    billingClient.queryProductDetailsAsync(queryBuilder.build(), (billingResult, productDetailsList) -> onProductDetails(billingResult, productDetailsList));
  }

  private PurchasesUpdatedListener createPurchasesListener() {
    return (billingResult, purchases) -> handlePurchases(billingResult, purchases);
  }

  private void logAcknowledge(BillingResult billingResult) {
    Log.d("PurchaseHelper", "onAcknowledgePurchaseResponse: " + billingResult);
  }

  /**
   * Appends whatever list arrives without checking the response code; an error answer is logged
   * and, when its list is empty, adds nothing.
   */
  private void onProductDetails(BillingResult billingResult, List list) {
    Log.d("PurchaseHelper", "onProductDetailsResponse: " + billingResult.getDebugMessage());
    productDetails.addAll(list);
    Log.d("PurchaseHelper", "onProductDetailsResponse: " + list);
  }

  /**
   * Receives the results of launchBillingFlow. With a null or empty list nothing is stored, and
   * the callback gets an empty list with the raw Play response code (for example 1 when the user
   * cancels), unlike the 0/-1/-2 codes of the Amazon helper.
   */
  private void handlePurchases(BillingResult billingResult, List purchases) {
    List<PurchasedItem> purchasedItems = new ArrayList<>();
    if ((purchases != null) && (purchases.size() > 0)) {
      editor = prefs.edit();
      for (Purchase purchase : (List<Purchase>) purchases) {
        // Only purchases in the PURCHASED state count; pending ones are skipped and leave the flag
        // unchanged.
        if (purchase.c().contains(productId)
            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          editor.putBoolean(productId, true).apply();
          PurchasedItem pi =
              new PurchasedItem(
                  purchase.a(),
                  productId,
                  0,
                  purchase.getPurchaseTime());
          // Each unacknowledged purchase is acknowledged once granted. The result only reaches
          // logAcknowledge, so a failed acknowledgement is just logged.
          if (!purchase.isAcknowledged()) {
            // acknowledgePurchase
            AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder();
            acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
            AcknowledgePurchaseParams params = acknowledgePurchaseParams.build();
            billingClient.acknowledgePurchase(params, acknowledgeListener);
          }
          purchasedItems.add(pi);
        }
      }
      if (purchases.size() == 0) {
        this.editor.putBoolean(productId, false).apply();
      }

      this.editor.apply();
    }
    if (callback != null) {
      callback.onPurchasesUpdated(billingResult.getResponseCode(), purchasedItems);
    }
  }

  /**
   * productId is carried into the answer so that handleQueriedPurchases can filter by it.
   */
  private void queryPurchases(String productType, String productId) {
    billingClient.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType(productType).build(),
        (billingResult, list) -> handleQueriedPurchases(productId, billingResult, list));
  }

  private void queryProductDetailsList(List productList) {
    QueryProductDetailsParams.Builder queryBuilder =
        QueryProductDetailsParams.newBuilder();
    queryBuilder.setProductList(productList);
    QueryProductDetailsParams params = queryBuilder.build();

    billingClient.queryProductDetailsAsync(
        params, (billingResult, productDetailsList) -> handleSkuDetails(billingResult, productDetailsList));
  }

  /**
   * Restores owned state after connecting. It acts only on response 0, a non-empty list and a set
   * callback; with no purchases nothing is written and onPurchasesRestored is not called.
   */
  private void handleQueriedPurchases(String productId, BillingResult billingResult, List purchases) {
    Log.d("PurchaseHelper", "onQueryPurchasesResponse: " + billingResult + "; " + purchases);

    if ((billingResult.getResponseCode() == 0) && (!purchases.isEmpty()) && (callback != null)) {
      editor = prefs.edit();
      // Writes false when the key is missing, so the key exists even if no purchase matches. For
      // example, with only a pending purchase, an absent key becomes false and an existing true
      // stays true.
      if (!prefs.contains(productId)) {
        this.editor.putBoolean(productId, false).apply();
      }

      List<PurchasedItem> purchasedItems = new ArrayList<>();
      if (purchases.size() > 0) {
        for (Purchase purchase : (List<Purchase>) purchases) {
          if (purchase.c().contains(productId)
              && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            this.editor.putBoolean(productId, true).apply();
            Log.d("PurchaseHelper", "getPurchasedItems: " + productId);
            PurchasedItem pi =
                    new PurchasedItem(
                            purchase.a(), productId, 0, purchase.getPurchaseTime());
            purchasedItems.add(pi);
            if (!purchase.isAcknowledged()) {
              Log.d("PurchaseHelper", "onQueryPurchasesResponse: " + billingResult + "; " + purchases);
              AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                  AcknowledgePurchaseParams.newBuilder();
              acknowledgePurchaseParams.setPurchaseToken(purchase.getPurchaseToken());
              AcknowledgePurchaseParams params = acknowledgePurchaseParams.build();
              billingClient.acknowledgePurchase(params, acknowledgeListener);
            }
          }
        }

        this.editor.apply();
      }

      callback.onPurchasesRestored(purchasedItems);
    }
  }

  /**
   * Turns product details into SkuDetail objects for the callback and caches description, title
   * and price under the keys that getCachedProduct reads. Nothing happens on a non-zero code or an
   * empty list.
   */
  private void handleSkuDetails(BillingResult billingResult, List productDetails) {
    Log.d("PurchaseHelper", "getSkuDetails: " + billingResult.getResponseCode());

    if ((billingResult.getResponseCode() == 0) && (!productDetails.isEmpty())) {
      List<SkuDetail> list = new ArrayList<>();
      Iterator<?> iterator = productDetails.iterator();

      for (; iterator.hasNext(); ) {
        // get sku details
        ProductDetails productDetail = (ProductDetails) iterator.next();
        String productId = productDetail.getProductId();
        String title = productDetail.getTitle();
        // requireNonNull throws NullPointerException for a product without one-time offer details,
        // such as a subscription, and this ends the loop.
        String price =
                Objects.requireNonNull(productDetail.getOneTimePurchaseOfferDetails())
                        .getFormattedPrice();

        // The callback receives the full title and only the cached copy is shortened: "Premium (My
        // App)" is passed on as it is but stored as "Premium".
        SkuDetail sd = new SkuDetail(productId, title, price, productDetail.getDescription());

        list.add(sd);
        Log.d("PurchaseHelper", "getSkuDetails: " + sd);

        this.editor = prefs.edit();
        // Keeps the current owned flag, or false when it is absent, so the key exists without any
        // change to ownership.
        this.editor.putBoolean(productDetail.getProductId(), context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE).getBoolean(productDetail.getProductId(), false));
        this.editor.putString("ELTARIA_DESC_" + productDetail.getProductId(), productDetail.getDescription());
        // Store the title without the trailing " (...)" part
        this.editor.putString("ELTARIA_TITLE_" + productDetail.getProductId(), productDetail.getTitle().split(" \\(")[0]);
        this.editor.putString("ELTARIA_PRICE_" + productDetail.getProductId(), Objects.requireNonNull(productDetail.getOneTimePurchaseOfferDetails()).getFormattedPrice());
        this.editor.apply();
      }

      if (productDetails.isEmpty()) {
        String premiumId = BillingUtils.getPremiumProductId(context);
        if (!prefs.contains(BillingUtils.getPremiumProductId(context))) (this.editor = prefs.edit()).putBoolean(premiumId, false).apply();
      }

      if (callback != null) {
        callback.onProductsLoaded(list);
      }
    }
  }

  /**
   * Opens the Play purchase screen for one product. The purchase outcome arrives later in
   * handlePurchases, not here.
   */
  public void launchBillingFlow(Activity activity, ProductDetails productDetails) {
    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
    BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
        BillingFlowParams.ProductDetailsParams.newBuilder();
    productDetailsParamsBuilder.setProductDetails(productDetails);
    productDetailsParamsList.add(productDetailsParamsBuilder.build());
    BillingFlowParams
        billingFlowParams =
            BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

    // Launch the billing flow
    BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
    int responseCode = billingResult.getResponseCode();
    if (responseCode == 0) {
      Log.d("PurchaseHelper", "Launch billing flow successful, awaiting response.");
    } else {
      // Every non-zero code, including 1 (user canceled) and 7 (already owned), only logs and then
      // shows the same toast.
      if (responseCode == 1) {
        Log.d("PurchaseHelper", "PaymentCanceled: Purchase cancelled by user during launchBillingFlow");
      } else if (responseCode == -1) {
        Log.d("PurchaseHelper", "SERVICE_DISCONNECTED");
      } else if (responseCode == 3) {
        Log.d("PurchaseHelper", "BillingUnavailable: Play services are not available or no Google account is set up");
      } else if (responseCode == 7) {
        Log.d("PurchaseHelper", "Product " + productId + " already owned, launching restore flow");
      } else {
        Log.d("PurchaseHelper",
            "BillingFlowError: Error "
                + responseCode
                + " during launch billing flow: "
                + billingResult.getDebugMessage());
      }
      Toast.makeText(
              activity,
              "An error occurred. Make sure you are connected to the internet"
                  + " and logged in to Google Play Store and try again.",
              Toast.LENGTH_LONG)
          .show();
    }
  }

  /**
   * The confirm button goes through launchFromDialog, so productDetails must already be filled.
   */
  public void showPremiumDialog(final Activity activity, final SkuDetail skuDetail) {
    final SweetAlertDialog sweetAlertDialog =
        new SweetAlertDialog(context, 4);

    sweetAlertDialog.setCustomImage(R.drawable.eltaria_premium);
    sweetAlertDialog.setTitleText(skuDetail.getTitle());
    sweetAlertDialog.setContentText(skuDetail.getDescription());
    sweetAlertDialog.setConfirmText(context.getString(R.string.iap_dialog_get_it));
    sweetAlertDialog.setConfirmClickListener(confirmDialog -> launchFromDialog(activity, confirmDialog));

    sweetAlertDialog.setCancelText(context.getString(R.string.rating_dialog_maybe_later));
    sweetAlertDialog.setCancelClickListener(SweetAlertDialog::dismissWithAnimation);

    sweetAlertDialog.show();
  }

  /**
   * Needs productDetails from the constructor's query; without it, only a toast appears. When the
   * client is not ready, a new client is built on the activity with the same listener and replaces
   * billingClient, and the flow launches only if its setup returns 0.
   */
  public void purchaseProduct(final Activity activity, String removeAdSku, String productType) {
    if ((productDetails == null) || productDetails.isEmpty()) {
      Toast.makeText(activity, "An error occurred. Make sure you are connected to the internet and logged in to Google Play Store and try again.", Toast.LENGTH_LONG).show();
      return;
    }

    if (billingClient.isReady()) {
      launchBillingFlow(activity, productDetails.get(0));
    } else {
      BillingClient.Builder setListenerBuilder =
              BillingClient.newBuilder(activity);
      setListenerBuilder.enablePendingPurchases();
      setListenerBuilder.setListener(purchasesListener);
      billingClient = setListenerBuilder.build();

      billingClient.startConnection(
          new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
              if (billingResult.getResponseCode() == 0) {
                launchBillingFlow(activity, productDetails.get(0));
              } else {
                Toast.makeText(
                        activity,
                        "An error occurred. Make sure you are connected to the internet"
                            + " and logged in to Google Play Store and try again.",
                        Toast.LENGTH_SHORT)
                    .show();
              }
            }

            @Override
            public void onBillingServiceDisconnected() {}
          });
    }
  }

  /**
   * Only a ready client is closed, and billingClient is then null; a client that is not ready is
   * kept as it is.
   */
  public void endConnection() {
    if (billingClient != null && billingClient.isReady()) {
      billingClient.endConnection();
      billingClient = null;
    }
  }

  /**
   * Acknowledgement results are only logged.
   */
  public AcknowledgePurchaseResponseListener createAcknowledgeListener() {
    return billingResult -> logAcknowledge(billingResult);
  }

  /**
   * Runs the query at once when ready, otherwise after a fresh connection.
   */
  public void queryPurchasesAsync(String productType, String productId) {
    runWhenReady(() -> queryPurchases(productType, productId));
  }

  /**
   * Asks for productId only; the answer goes to handleSkuDetails, which updates the preference
   * cache and calls onProductsLoaded.
   */
  public void queryInAppPurchases() {
    List productList = new ArrayList<>();
    QueryProductDetailsParams.Product.Builder productSetBuilder =
            QueryProductDetailsParams.Product.newBuilder();
    productSetBuilder.setProductId(productId);
    productSetBuilder.setProductType("inapp");
    productList.add(productSetBuilder.build());
    runWhenReady(() -> queryProductDetailsList(productList));
  }

  /**
   * Returns the cached product details for the sku, or queries the product details when none are
   * cached yet.
   */
  public SkuDetail getCachedProduct(String sku) {
    SkuDetail detail;
    // Only the presence of the key is tested. handlePurchases and handleQueriedPurchases can
    // create it without a title or price, and then null is returned without a new query.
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
        // The answer arrives asynchronously in handleSkuDetails, so this call still returns null.
        queryInAppPurchases();
    }

    return null;
  }

}
