package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' DTBAdResponse (a bid); the stand-in never bids, so none is made. */
public class DTBAdResponse {
}
