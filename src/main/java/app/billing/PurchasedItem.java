/*
 * Holds one granted or restored purchase: the product id as sku, a product type that both helpers
 * set to 0, and the store's purchase time in epoch milliseconds.
 */
package app.billing;

public class PurchasedItem {

  private String sku;
  private String description;
  private int productType;
  private long purchaseDate;

  public PurchasedItem(String receipt, String productId, int productType, long purchaseDate) {

    this.sku = productId;

    this.productType = productType;
    this.purchaseDate = purchaseDate;
  }

  public String getSku() {
    return sku;
  }

  @Override
  public String toString() {
    return "PurchasedItem{"
            + "sku='"
            + sku
            + '\''
            + ", desc='"
            + description
            + '\''
            + ", purchaseDate="
            + purchaseDate
            + ", productType="
            + productType
            + '}';
  }
}
