package com.amazon.device.iap.model;

import java.util.List;

/** Stand-in for Amazon In-App Purchasing's PurchaseUpdatesResponse: the user's receipts, in one page. */
public class PurchaseUpdatesResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final String requestId;
    private final UserData userData;
    private final RequestStatus requestStatus;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(String requestId, UserData userData, RequestStatus requestStatus, List<Receipt> receipts) {
        this.requestId = requestId;
        this.userData = userData;
        this.requestStatus = requestStatus;
        this.receipts = receipts;
    }

    public String getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    /**
     * This is always false here, so callers never ask for a further page; the real service can
     * report more pages.
     */
    public boolean hasMore() {
        return false;
    }
}
