/*
 * Holder for one product's id, title, formatted price and description, built from store responses
 * or from the preference cache; no member changes them after construction.
 */
package app.billing;

public class SkuDetail {
    private String skuId;
    private String title;
    private String price;
    private String description;

    public SkuDetail(String skuId, String title, String price, String description) {
        this.skuId = skuId;
        this.title = title;
        this.price = price;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Title and price must both be non-empty, while the description may be blank. getCachedProduct
     * reads absent strings as "", so a cached sku with no stored title fails here and yields null.
     */
    public boolean isValid() {
        return title != null && !title.isEmpty() && price != null && !price.isEmpty();
    }

    @Override
    public String toString() {
        return "SkuDetailForAd{"
                + "skuId='"
                + skuId
                + '\''
                + ", skuTitle='"
                + title
                + '\''
                + ", skuPrice='"
                + price
                + '\''
                + ", skuDesc='"
                + description
                + '\''
                + '}';
    }
}
