package com.applovin.sdk;

/** Stand-in for AppLovin's AppLovinSdkConfiguration: handed to the init callback; callers read nothing from it. */
public class AppLovinSdkConfiguration {
}
