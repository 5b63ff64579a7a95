/*
 * Plain stand-in for the ad SDK (com.bytedance.sdk.openadsdk), which no registry serves.
 * It loads no ad: every banner request reports an error, so the app shows its screens without ads.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
