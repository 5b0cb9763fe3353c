package com.eltaria.adnetwork.listener;

/**
 * Told what happens to the house ad of HouseAdManager; a click passes the item's type ("iap" for
 * the premium offer).
 */
public interface HouseAdListener {
    void onAdFailed(String message);

    /**
     * action holds the clicked item's type, such as "iap".
     */
    void onAdClicked(String action);

    void onAdLoaded();

    void onAdOpened();

    void onAdImpression();

    void onAdClosed();
}
