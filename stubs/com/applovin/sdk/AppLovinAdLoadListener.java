package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinAdLoadListener (told when an AppLovinAdView load ends). */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    /** Not every user handles a failed load, so it is optional here. */
    default void failedToReceiveAd(int errorCode) {
    }
}
