package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' MRAIDPolicy. */
public enum MRAIDPolicy {
    CUSTOM
}
