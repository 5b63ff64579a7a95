/*
 * Builds a centered popup that announces the tokens just earned, shows the account's total tokens
 * and their cash value, and can host a banner ad. The constructor inflates the layout, fills the
 * texts from the application's gold info and wires the two buttons; show() then displays it. The
 * banner container starts hidden. loadBannerAd asks the ad SDK for a banner, and showBannerAd puts
 * the returned view into the container and makes it visible. loadError or a dislike choice empties
 * the container again.
 */
package basic.common.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.config.TTAdManagerHolder;
import basic.common.widget.application.LXApplication;

import com.androidquery.callback.AQuery2;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.config.Config;
import com.lanterel.instantgame.helper.IntentHelper;

public class GetRewardWindow {

    private Context context;
    private Context mContext;
    private AQuery2 mAQuery;
    private CustomPopWindow pop;
    private View contentView;

    /**
     * Created by ttadInit and used by loadBannerAd, so a banner can only be requested after
     * ttadInit has run.
     */
    private TTAdNative mTTAdNative;

    private FrameLayout mBannerContainer;
    private TTAdDislike mTTAdDislike;

    /**
     * Set to true on the first download-active callback for a banner's app download and never
     * reset in this class.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * getTokens is the amount just earned, shown as "+ n". The total is read from the
     * application's gold info here, and the texts are set once and not refreshed while the popup
     * is open.
     */
    public GetRewardWindow(final Context context, int getTokens) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.cus_game_tokens_dialog_banner, null, false);

        // The background dims while open and outside touches don't close it, so closing relies on
        // the close icon's handler below.
        pop = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(contentView)
                .enableBackgroundDark(true) //弹出popWindow时，背景是否变暗
                .enableOutsideTouchableDissmiss(false)
                .create();

        int totalTokens = LXApplication.getInstance().getCloudContact().getGoldInfo().getTotal();

        TextView tv_gold_num = (TextView) contentView.findViewById(R.id.tv_gold_num);
        tv_gold_num.setText("+ " + getTokens);
        TextView tv_total_gold = (TextView) contentView.findViewById(R.id.tv_total_gold);
        tv_total_gold.setText("我的金币 " + totalTokens + "   =  ");
        TextView tv_total_money = (TextView) contentView.findViewById(R.id.tv_total_money);
        // Totals under 100 are shown as zero directly. 10000 tokens make 1.00, so 99 would be
        // 0.0099 and would truncate to 0.00 anyway.
        if (totalTokens < 100){
            tv_total_money.setText("¥ 0.00");
        }else{
            // Example: 12345 tokens give 1.2345, which is cut to "1.23"; 1000 tokens give 0.1,
            // which is padded to "0.10000" and cut to "0.10". Digits past the second decimal are
            // dropped, not rounded.
            double reMoney = totalTokens/10000.00;
            String money = "0.00";
            try {
                // 截取到小数点后两位，不足两位时补零
                if (Double.toString(reMoney).length() >= Double.toString(reMoney).indexOf(".") + 3) {
                    money = Double.toString(reMoney).substring(0, Double.toString(reMoney).indexOf(".") + 3);
                } else {
                    money = Double.toString(reMoney) + "0000";
                    money = money.substring(0, money.indexOf(".") + 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            tv_total_money.setText("¥ " + money);
        }
        TextView tv_get_more = (TextView) contentView.findViewById(R.id.tv_get_more);
        tv_get_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the main screen at tab index 2 through IntentHelper.
                IntentHelper.goToMainTab(context, 2);
            }
        });

        ImageView iv_del = (ImageView) contentView.findViewById(R.id.iv_del);
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon hands dismissal to the popup's onDismiss.
                pop.onDismiss();
            }
        });

        mBannerContainer = (FrameLayout)contentView.findViewById(R.id.banner_container);
        // Stays hidden until showBannerAd receives a banner, so the dialog shows no empty ad area
        // before loading or after a failed load.
        mBannerContainer.setVisibility(View.GONE);
    }

    /**
     * Creates the SDK ad loader and an AQuery2 for this context, then requests a banner for the id
     * in Config.BANNERCODE260.
     */
    private void ttadInit(Context context){
        mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
        mAQuery = new AQuery2(context);
        String BannerCodeId = Config.BANNERCODE260;
        loadBannerAd(BannerCodeId);
    }

    /**
     * 加载Banner广告
     * @param codeId 广告位ID
     */
    private void loadBannerAd(String codeId){
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 400)
                .build();
        //请求Banner广告
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            // Any load error clears the container. It stays hidden, since only showBannerAd makes
            // it visible.
            @Override
            public void onError(int code, String message) {
                loadError();
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                // A null ad is ignored, which leaves the container hidden.
                if (ad == null) {
                    return;
                }
                showBannerAd(ad);
            }
        });
    }

    /**
     * Replaces whatever the container holds with the ad's view, then attaches interaction,
     * download and dislike callbacks. An ad with no view is dropped, and the container is left as
     * it was.
     */
    public void showBannerAd(TTBannerAd ad){
        View bannerView = ad.getBannerView();
        if (bannerView == null) {
            return;
        }
        //设置轮播的时间间隔
        ad.setSlideIntervalTime(30 * 1000);
        // Clearing first makes a later banner replace the earlier one instead of stacking under
        // it.
        mBannerContainer.removeAllViews();
        mBannerContainer.addView(bannerView);
        mBannerContainer.setVisibility(View.VISIBLE);
        //设置广告互动监听回调
        ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

        });
        bindDownloadListener(ad);
        //使用默认模板中默认dislike弹出样式
        ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                // Choosing a dislike reason removes the banner view from the container.
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Called from loadBannerAd's error callback. It clears the container without changing its
     * visibility.
     */
    public void loadError(){
        mBannerContainer.removeAllViews();
    }

    /**
     * Registers app-download callbacks for a banner that promotes an app. Only the active-download
     * callback does anything, and all it does is set the shared flag.
     */
    private void bindDownloadListener(final TTBannerAd ad) {

        //绑定下载监听
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                }

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * Centers the popup with no offset. All texts were already filled by the constructor, so no
     * other setup call is needed before this.
     */
    public void show(){
        pop.showAtLocation(contentView.getRootView(), Gravity.CENTER, 0, 0);

    }


}
