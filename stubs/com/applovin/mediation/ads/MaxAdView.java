package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's MaxAdView (a banner view). No network and no ads to serve: loadAd
 * ends in a plain loaded state, a blank ad reported through onAdLoaded on the main thread; the
 * view draws nothing.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, Object> localExtras = new HashMap<>();
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's adUnitId attribute is ignored, unlike MAX, which reads it.
        this.adUnitId = null;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setLocalExtraParameter(String key, Object value) {
        localExtras.put(key, value);
    }

    public void loadAd() {
        MaxAdViewAdListener l = listener;
        if (l != null) {
            MaxAd ad = new MaxAd() {
                @Override
                public String toString() {
                    return "blank banner " + adUnitId + " " + localExtras.keySet();
                }
            };
            new Handler(Looper.getMainLooper()).post(() -> l.onAdLoaded(ad));
        }
    }
}
