package com.applovin.mediation;

/** Stand-in for AppLovin MAX's MaxAd: the ad a load reports (the stand-in's are blank). */
public interface MaxAd {
}
