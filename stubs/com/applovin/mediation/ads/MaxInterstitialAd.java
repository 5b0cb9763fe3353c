package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's MaxInterstitialAd. No network and no ads to serve: loadAd ends in a
 * plain loaded state (a blank ad, onAdLoaded, isReady true), so the callers' show rules run;
 * showAd draws nothing and reports onAdDisplayed then onAdHidden, after which a new load is needed.
 * Callbacks come on the main thread.
 */
public class MaxInterstitialAd {
    private final String adUnitId;
    private final Map<String, Object> localExtras = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAd loadedAd;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    public void loadAd() {
        MaxAd ad = new MaxAd() {
            @Override
            public String toString() {
                return "blank interstitial " + adUnitId + " " + localExtras.keySet();
            }
        };
        handler.post(() -> {
            loadedAd = ad;
            if (listener != null) {
                listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        MaxAd ad = loadedAd;
        if (ad == null) {
            return;
        }
        loadedAd = null;
        if (listener != null) {
            MaxAdListener l = listener;
            handler.post(() -> {
                l.onAdDisplayed(ad);
                l.onAdHidden(ad);
            });
        }
    }
}
