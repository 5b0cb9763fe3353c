package com.eltaria.adnetwork.listener;

/**
 * Told what happens to an ad of the network: the all-apps list reports its load here, and click
 * routing reports the click (with the item's type) and the opening.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdFailed(String errorMessage);

    /**
     * adType is the clicked item's type string.
     */
    void onAdClicked(String adType);

    void onAdOpened();

    void onAdShown();

    void onAdClosed();
}
