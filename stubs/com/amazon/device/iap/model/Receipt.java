package com.amazon.device.iap.model;

import java.util.Date;

/** Stand-in for Amazon In-App Purchasing's Receipt: one purchase of a sku. */
public class Receipt {
    private final String receiptId;
    private final String sku;
    private final Date purchaseDate;

    public Receipt(String receiptId, String sku, Date purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    /**
     * This is fixed at false here; real receipts report true once the purchase is canceled.
     */
    public boolean isCanceled() {
        return false;
    }
}
