/*
 * Keeps one banner ad loaded ahead of time in a lazily created, process-wide singleton. preLoad
 * clears the held ad and starts an asynchronous banner request, the success callback stores the
 * loaded ad, and getTTBannerAd returns whatever is stored at call time. Callers must call preLoad
 * first and can still get null while the request is pending or after it fails.
 */
package basic.common.ttad;

import android.content.Context;

import basic.common.config.TTAdManagerHolder;
import basic.common.log.LoggerUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.lanterel.instantgame.config.Config;

/**
 * 横幅广告预加载：加载成功的广告保存起来，弹窗显示时直接取用(没有则为null)
 */
public class TtadPreLoadUtil {

    private static final String TAG = "TtadPreLoadUtil";
    private static TtadPreLoadUtil instance;
    private TTBannerAd mTTBannerAd;

    public static synchronized TtadPreLoadUtil getInstance() {
        if (instance == null) {
            instance = new TtadPreLoadUtil();
        }
        return instance;
    }

    public void preLoad(Context context) {
        // The old ad is cleared before the new request, so a caller never gets the previous ad
        // once a reload has started, even if this load then fails.
        mTTBannerAd = null;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(Config.BANNERCODE260)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 400)
                .build();
        TTAdManagerHolder.get().createAdNative(context).loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                LoggerUtil.d(TAG, "banner load error " + code + ": " + message);
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                mTTBannerAd = ad;
            }
        });
    }

    public TTBannerAd getTTBannerAd() {
        return mTTBannerAd;
    }
}
