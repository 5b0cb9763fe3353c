package com.applovin.adview;

/** Stand-in for AppLovin's AppLovinAdViewDisplayErrorCode: the stand-in never fails a display, so it names no code. */
public enum AppLovinAdViewDisplayErrorCode {
}
