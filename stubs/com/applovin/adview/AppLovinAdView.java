package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

/**
 * Stand-in for AppLovin's AppLovinAdView, a view layouts hold. No network and no ads to serve: a
 * load ends in a plain loaded state, a blank ad reported through adReceived on the main thread;
 * nothing is drawn, so no display is reported.
 */
public class AppLovinAdView extends FrameLayout {
    private AppLovinAdLoadListener loadListener;

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    /**
     * Ignored, so display, event and click callbacks never come.
     */
    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void loadNextAd() {
        AppLovinAdLoadListener listener = loadListener;
        if (listener != null) {
            AppLovinAd ad = new AppLovinAd() {
            };
            new Handler(Looper.getMainLooper()).post(() -> listener.adReceived(ad));
        }
    }
}
