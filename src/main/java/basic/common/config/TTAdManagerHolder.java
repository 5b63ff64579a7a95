/*
 * Lazily creates one shared TTAdManager on the first get(); synchronized, so concurrent first
 * calls still create only one.
 */
package basic.common.config;

import com.bytedance.sdk.openadsdk.TTAdManager;

/**
 * 广告SDK的TTAdManager单例
 */
public class TTAdManagerHolder {

    private static TTAdManager manager;

    public static synchronized TTAdManager get() {
        if (manager == null) {
            manager = new TTAdManager();
        }
        return manager;
    }
}
