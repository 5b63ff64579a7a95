/*
 * Plain stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves.
 * It loads no ad: every banner request reports an error, so the app shows its screens without ads.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    /** No ad network here: the request ends in onError. */
    public void loadBannerAd(AdSlot adSlot, BannerAdListener listener) {
        // Fires before loadBannerAd returns; the SDK answers later.
        listener.onError(-1, "no ad for " + adSlot.getCodeId());
    }

    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TTBannerAd ad);
    }
}
