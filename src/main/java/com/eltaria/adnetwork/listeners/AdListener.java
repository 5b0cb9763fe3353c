package com.eltaria.adnetwork.listeners;

/**
 * Told what happens to a banner of AdNetworkManager.
 */
public interface AdListener {
    /**
     * This interface is separate from listener.AdListener, one package over, so imports must pick
     * the right one.
     */
    void onAdError(String message);

    void onAdOpened();

    void onAdDismissed();

    void onAdClosed();

    void onAdLoaded();

    void onAdFailed(String message);
}
