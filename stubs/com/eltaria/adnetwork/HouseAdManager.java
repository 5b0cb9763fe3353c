package com.eltaria.adnetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.eltaria.adnetwork.listener.AdListener;
import com.eltaria.adnetwork.listener.HouseAdListener;
import com.eltaria.adnetwork.model.AdItem;
import com.eltaria.adnetwork.util.AdUtils;

import java.util.List;

/**
 * Stand-in for the house-ad network's HouseAdManager. No network: it serves the first item of
 * AdUtils.getAdItems (the premium offer when asked, else the developer's apps) as a button in the
 * activity's banner slot (ViewIds.bannerFocusView); a tap routes through AdUtils.handleAdClick.
 * Results come on the main thread, so a listener set right after load still hears them.
 */
public class HouseAdManager {
    private final Context context;
    private HouseAdListener listener;

    public HouseAdManager(Context context) {
        this.context = context;
    }

    public void setListener(HouseAdListener listener) {
        this.listener = listener;
    }

    /** show: put the ad in the banner slot; premiumOffer: serve the premium offer. */
    public void load(boolean show, boolean premiumOffer) {
        new Handler(Looper.getMainLooper()).post(() -> {
            List<AdItem> items = AdUtils.getAdItems(context, premiumOffer, context.getString(StringIds.developerName));
            AdItem item = items.get(0);
            if (listener != null) {
                listener.onAdLoaded();
            }
            ViewGroup slot = context instanceof Activity ? ((Activity) context).findViewById(ViewIds.bannerFocusView) : null;
            if (show && slot != null) {
                Button button = new Button(context);
                button.setText(item.getTitle());
                button.setOnClickListener(v -> AdUtils.handleAdClick(context, item, clicks()));
                slot.removeAllViews();
                slot.addView(button);
                if (listener != null) {
                    listener.onAdImpression();
                }
            }
        });
    }

    /** Passes click routing's reports on to the house-ad listener. */
    private AdListener clicks() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailed(String errorMessage) {
            }

            @Override
            public void onAdClicked(String adType) {
                if (listener != null) {
                    listener.onAdClicked(adType);
                }
            }

            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdClosed() {
            }
        };
    }
}
