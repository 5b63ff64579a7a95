/*
 * Shows a centered, modal sign-in reward popup with the gold just earned, the user's total gold,
 * its cash value and a slot for a banner ad. The constructor builds and shows the popup at once
 * and sets the global shown-dialog flag. Each of the three buttons clears that flag and dismisses
 * the popup. Later, the caller passes a loaded banner to loadBannerAd, or calls loadError to clear
 * the slot. Both use the container bound in the constructor.
 */
package basic.common.widget.view;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.widget.application.LXApplication;

import com.androidquery.callback.AQuery2;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.manager.UserModel;
import com.lanterel.instantgame.ui.mission.InviteActivity;

import org.greenrobot.eventbus.EventBus;

public class SignBannerWindow {
    private Context mContext;
    private CustomPopWindow pop;


    private FrameLayout mBannerContainer;
    /**
     * Set to true on the first download-progress callback from the banner's app download, and
     * never reset.
     */
    private boolean mHasShowDownloadActive = false;
    private TTAdDislike mTTAdDislike;


    /**
     * The popup is on screen before the constructor returns, so mBannerContainer is bound by the
     * time loadBannerAd or loadError can be called. isGif and aq are stored or ignored here and do
     * not affect what is shown.
     */
    public SignBannerWindow(Context context, AQuery2 aq, boolean isGif, int gold) {
        this.context = context;
        mAQuery = aq;

        // Inflated without a parent, so the popup that receives this view supplies its layout
        // parameters.
        final View v = LayoutInflater.from(context).inflate(R.layout.cus_sign_dialog_banner, null, false);
        // The background is dimmed and outside touches do not dismiss, so the three buttons are
        // the only ways this code closes the popup.
        pop = new CustomPopWindow.PopupWindowBuilder(context)
                .setView(v)
                .enableBackgroundDark(true)
                .enableOutsideTouchableDissmiss(false)
                .create();

        ImageView iv_light = v.findViewById(R.id.iv_light);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.light_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            iv_light.startAnimation(operatingAnim);
        } else {
            iv_light.setAnimation(operatingAnim);
            iv_light.startAnimation(operatingAnim);
        }
        // The app-wide running total, while gold is only the amount just awarded and is shown
        // separately.
        int total = LXApplication.getInstance().getCloudContact().getGoldInfo().getTotal();
        TextView tv_gold_num = v.findViewById(R.id.tv_gold_num);
        tv_gold_num.setText("+ " + gold + "");
        ((TextView)v.findViewById(R.id.tv_total_gold)).setText("我的金币 " + total + "   =  ");
        TextView tv_total_money = v.findViewById(R.id.tv_total_money);
        // Totals below 100 skip the conversion and show zero. At 10000 gold per yuan, 100 gold is
        // the first amount that reaches one cent.
        if (total < 100) {
            tv_total_money.setText("¥ 0.00");
        } else {
            String key = "0.00";
            // Truncates to two decimals through the string form instead of rounding. For example,
            // 12345 becomes 1.2345 and is cut to 1.23. A total of 5000 gives "0.5", which is too
            // short to cut, so zeros are appended first, giving 0.50.
            double t = total / 10000.0;
            try {
                if (Double.toString(t).length() >= Double.toString(t).indexOf(".") + 3) {
                    key = Double.toString(t).substring(0, Double.toString(t).indexOf(".") + 3);
                } else {
                    key = (Double.toString(t) + "0000").substring(0, Double.toString(t).indexOf(".") + 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_total_money.setText("¥ " + key);
        }

        v.findViewById(R.id.tv_get_30).setOnClickListener((View view) -> {
            // The intent is posted as an event, not started, so the video flow starts only if an
            // EventBus subscriber handles this action.
            Intent toPlayVideoIntent = new Intent("com.lanterel.instantgame.action.to.video.from.sign.window");
            EventBus.getDefault().post(toPlayVideoIntent);
            UserModel.setIsShowDialog(false);
            pop.onDismiss();
        });
        v.findViewById(R.id.tv_get_more).setOnClickListener((View view) -> {
            IntentHelper.startActivityWithAnim(context, new Intent(context, InviteActivity.class));
            UserModel.setIsShowDialog(false);
            pop.onDismiss();
        });
        v.findViewById(R.id.iv_del).setOnClickListener((View view) -> {
            // Each button clears the shown-dialog flag before dismissing the popup.
            UserModel.setIsShowDialog(false);
            pop.onDismiss();
        });

        mBannerContainer = v.findViewById(R.id.banner_container);
        pop.showAtLocation(v.getRootView(), Gravity.CENTER, 0, 0);
        // Set only after the popup is shown, pairing with the false that each button writes before
        // it dismisses.
        UserModel.setIsShowDialog(true);

    }

    private Context context;
    private AQuery2 mAQuery;

    /**
     * Returns without touching the container when the ad has no view. Otherwise it swaps in the
     * banner, sets a 30-second rotation and attaches the interaction, download and dislike
     * callbacks. Choosing a dislike reason empties the container but leaves it visible.
     */
    public void loadBannerAd(TTBannerAd ad) {
        View bannerView = ad.getBannerView();
        if (bannerView == null) {
            return;
        }
        //设置轮播的时间间隔
        ad.setSlideIntervalTime(30 * 1000);
        // Clearing first means repeated calls keep only the newest banner in the container.
        mBannerContainer.removeAllViews();
        //把Banner View 添加到ViewGroup中
        mBannerContainer.addView(bannerView);
        mBannerContainer.setVisibility(View.VISIBLE);
        //设置Banner广告的交互回调
        ad.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }
        });
        bindDownloadListener(ad);
        //设置不喜欢按钮的回调
        ad.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
            }
        });

    }

    /**
     * Only empties the container, leaving its visibility as it was.
     */
    public void loadError() {
        mBannerContainer.removeAllViews();
    }


    /**
     * Of the download callbacks, only onDownloadActive has an effect: it sets
     * mHasShowDownloadActive once.
     */
    private void bindDownloadListener(TTBannerAd ad) {
        ad.setDownloadListener(new TTAppDownloadListener() {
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
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onIdle() {
            }
        });
    }

}
