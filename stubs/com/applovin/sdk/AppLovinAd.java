package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinAd: an ad the stand-in views report (a blank one, no creative). */
public interface AppLovinAd {
}
