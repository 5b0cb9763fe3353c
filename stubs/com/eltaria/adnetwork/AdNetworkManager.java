package com.eltaria.adnetwork;

import android.content.Context;

import com.eltaria.adnetwork.listener.HouseAdListener;
import com.eltaria.adnetwork.listeners.AdListener;

/**
 * Stand-in for the house-ad network's AdNetworkManager: no network; its banner is the house ad of
 * HouseAdManager (same items, same slot), reported to the banner listener.
 */
public class AdNetworkManager {
    private final HouseAdManager houseAds;
    private boolean show;
    private boolean premiumOffer;

    public AdNetworkManager(Context context) {
        houseAds = new HouseAdManager(context);
    }

    /** show: put the banner in the slot; premiumOffer: serve the premium offer. */
    public void init(boolean show, boolean premiumOffer) {
        this.show = show;
        this.premiumOffer = premiumOffer;
    }

    public void loadBanner(AdListener listener) {
        houseAds.setListener(new HouseAdListener() {
            @Override
            public void onAdFailed(String message) {
                listener.onAdFailed(message);
            }

            @Override
            public void onAdClicked(String action) {
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onAdImpression() {
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }
        });
        houseAds.load(show, premiumOffer);
    }
}
