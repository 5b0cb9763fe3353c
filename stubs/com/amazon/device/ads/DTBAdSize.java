package com.amazon.device.ads;

/** Stand-in for Amazon Publisher Services' DTBAdSize: a slot (its size matters only to real bidders). */
public class DTBAdSize {
    final String slotUuid;

    public DTBAdSize(int width, int height, String slotUuid) {
        this.slotUuid = slotUuid;
    }

    /** A full-screen slot. */
    public static class DTBInterstitialAdSize extends DTBAdSize {
        public DTBInterstitialAdSize(String slotUuid) {
            super(0, 0, slotUuid);
        }
    }
}
