package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's listener (the ad service is not rebuilt here). The stand-in
 * ads never fill, so only onAdFailedToLoad is ever called by them.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
