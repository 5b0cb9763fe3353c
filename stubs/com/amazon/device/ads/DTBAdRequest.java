package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Amazon Publisher Services' DTBAdRequest (a bid request). No network and no buyers:
 * every request ends in onFailure ("no bid") on the main thread, which callers treat like any
 * other bid outcome and go on to load their mediated ad.
 */
public class DTBAdRequest {
    private DTBAdSize[] sizes = new DTBAdSize[0];

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = sizes;
    }

    public void loadAd(DTBAdCallback callback) {
        String slot = sizes.length > 0 ? sizes[0].slotUuid : "none";
        AdError error = new AdError("no bid for slot " + slot + " (stand-in serves no ads)");
        new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(error));
    }
}
