package basic.common.widget.view;

import android.content.Context;

import basic.common.config.TTAdManagerHolder;
import basic.common.ttad.TtadPreLoadUtil;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.lanterel.instantgame.config.Config;

/**
 * 获得金币弹窗(同 GetRewardWindow)，下方带横幅广告：有预加载的就用，没有就现在加载
 */
public class GetRewardBannerWindow {

    private GetRewardWindow window;

    public GetRewardBannerWindow(Context context, int getTokens) {
        window = new GetRewardWindow(context, getTokens);
        TtadPreLoadUtil ttadPreLoadUtil = TtadPreLoadUtil.getInstance();
        TTBannerAd preLoaded = ttadPreLoadUtil.getTTBannerAd();
        if (preLoaded != null) {
            window.showBannerAd(preLoaded);
        } else {
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(Config.BANNERCODE260)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 400)
                    .build();
            TTAdManagerHolder.get().createAdNative(context).loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
                @Override
                public void onError(int code, String message) {
                    window.loadError();
                }

                @Override
                public void onBannerAdLoad(TTBannerAd ad) {
                    if (ad != null) {
                        window.showBannerAd(ad);
                    }
                }
            });
        }
        ttadPreLoadUtil.preLoad(context);
    }

    public void show() {
        window.show();
    }
}
