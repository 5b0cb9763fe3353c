package com.applovin.mediation;

/** Stand-in for AppLovin MAX's MaxError: named in the listener; the stand-in's loads do not fail. */
public interface MaxError {
}
