package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' DTBAdNetworkInfo. */
public class DTBAdNetworkInfo {
    final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) {
        this.network = network;
    }
}
