package com.amazon.device.ads;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/** Stand-in for Amazon Publisher Services' AdRegistration: no network; it logs the app id and settings given. */
public class AdRegistration {
    private static AdRegistration instance;

    /**
     * The app id is only logged and the context is ignored; unlike the real AdRegistration, no SDK
     * setup starts here.
     */
    public static AdRegistration getInstance(String appId, Context context) {
        log("app id " + appId);
        if (instance == null) {
            instance = new AdRegistration();
        }
        return instance;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        log("ad network " + info.network);
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        log("MRAID versions " + Arrays.toString(versions));
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        log("MRAID policy " + policy);
    }

    public static void useGeoLocation(boolean enabled) {
        log("geo location " + enabled);
    }

    public static void enableLogging(boolean enabled) {
        log("logging " + enabled);
    }

    public static void enableTesting(boolean enabled) {
        log("testing " + enabled);
    }

    private static void log(String message) {
        Log.d("AdRegistration", message);
    }
}
