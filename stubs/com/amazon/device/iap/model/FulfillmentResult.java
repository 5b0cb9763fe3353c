package com.amazon.device.iap.model;

/** Stand-in for Amazon In-App Purchasing's FulfillmentResult. */
public enum FulfillmentResult {
    /**
     * Amazon's also has UNAVAILABLE.
     */
    FULFILLED
}
