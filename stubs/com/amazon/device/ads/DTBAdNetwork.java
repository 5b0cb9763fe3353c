package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' DTBAdNetwork: the mediating network. */
public enum DTBAdNetwork {
    MAX
}
