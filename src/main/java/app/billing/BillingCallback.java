/*
 * Interface through which either billing helper delivers loaded products, restored purchases and
 * purchase results.
 */
package app.billing;

import androidx.annotation.Nullable;

import java.util.List;

public interface BillingCallback {

  void onProductsLoaded(List<SkuDetail> products);

  void onPurchasesRestored(List<PurchasedItem> purchasedItems);

  void onPurchasesUpdated(int resultCode, @Nullable List<PurchasedItem> results);
}
