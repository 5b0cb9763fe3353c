package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' DTBAdCallback. */
public interface DTBAdCallback {
    void onFailure(AdError error);

    void onSuccess(DTBAdResponse response);
}
