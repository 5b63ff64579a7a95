/*
 * Static navigation and UI helpers for the app. Each goto method builds an explicit Intent for one
 * screen, puts its arguments in as extras under string keys, and starts it through the inherited
 * start helpers, with or without a request code. The send/update methods post Intents carrying
 * action strings onto an EventBus the caller passes in, so subscribers tell events apart by
 * action. setTopBarLeft and the setTopBarRight overloads inflate account and sign-in widgets into
 * a Topbar, choose what to show from LXApplication's tourist flag and account data, and route
 * clicks through goToMainTab. The dialog helpers build and show custom dialogs, and the
 * free-tokens dialog chains into the email dialog.
 */
package com.lanterel.instantgame.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.camera.activity.CameraActivity;
import basic.common.log.LoggerUtil;
import basic.common.login.LoginHandler;
import basic.common.login.UserAgreementAct;
import basic.common.model.CloudContact;
import basic.common.qrcode.CaptureActivity;
import basic.common.util.GlideImgManager;
import basic.common.util.IntentUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.EditActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusCommodityExchangeDialog;
import basic.common.widget.view.CusCommodityIntroductionsDialog;
import basic.common.widget.view.CusCongratulationsDialog;
import basic.common.widget.view.CusEnterEmailDialog;
import basic.common.widget.view.CusFreeTokensDialog;
import basic.common.widget.view.LXContactLogo;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.model.mission.SignStatus;
import com.lanterel.instantgame.ui.common.BlackListAct;
import com.lanterel.instantgame.ui.common.CopyrightIntroductionsAct;
import com.lanterel.instantgame.ui.common.FeedBackAct;
import com.lanterel.instantgame.ui.common.HelpFeedBackAct;
import com.lanterel.instantgame.ui.common.MainActivity;
import com.lanterel.instantgame.ui.common.SelectFriendToShareGameAct;
import com.lanterel.instantgame.ui.message.ChatCoverDetailAct;
import com.lanterel.instantgame.ui.message.ContactActivity;
import com.lanterel.instantgame.ui.user.EditProfilAct;
import com.lanterel.instantgame.ui.user.PersonInformationAct;
import com.lanterel.instantgame.ui.user.SettingAboutAct;
import com.lanterel.instantgame.ui.user.SettingAct;
import com.lanterel.instantgame.ui.user.SettingFriendAct;
import com.lanterel.instantgame.ui.user.SettingPrivacyAct;
import com.lanterel.instantgame.ui.user.StoreListAct;
import com.lanterel.instantgame.ui.user.WithdrawHomeAct;
import com.tencent.imsdk.TIMConversationType;

import org.greenrobot.eventbus.EventBus;

/**
 * Extends IntentUtil to reach startActivityWithAnim and startActivityForResultWithAnim, which
 * every screen launch here goes through except goToMainTab and the fragment camera launch.
 */
public class IntentHelper extends IntentUtil {

    //MainActivity的主页Tab：游戏，信息，任务，我的
    public final static int INDEX_GAME = 0;        //游戏
    public final static int INDEX_MESSAGE = 1;     //信息
    public static final int INDEX_MISSION = 2;     //任务
    /**
     * These indices matter only to goToMainTab, which maps each to a radio button id; INDEX_MINE
     * is also compared against the tab passed to setTopBarLeft.
     */
    public final static int INDEX_MINE = 3;        //我的




    //-----------------------------------用户个人信息-------------------------------------------
    public static void gotoEditProfileAct(Context context, long id) {
        // The id goes in as a long under accountId, so the receiving screen has to read it with
        // the long getter.
        Intent intent = new Intent(context, EditProfilAct.class);
        intent.putExtra("accountId", id);
        startActivityWithAnim(context, intent);
    }

    //-----------------------------------关注，备注，黑名单-------------------------------------------
    public static void gotoSetFriendAct(Context context, CloudContact showCloudContact, boolean isChat) {
        //聊天-好友-设置
        if (null != context && null != showCloudContact) {
            // When the login check returns true the method stops here, and the friend settings
            // screen does not open for that call.
            if (LoginHandler.gotoLoginAct(context)) {
                return;
            }
            Intent intent = new Intent(context, SettingFriendAct.class);
            intent.putExtra("showCloudContact", showCloudContact);
            intent.putExtra("isChat", isChat);
            startActivityWithAnim(context, intent);
        } else {
            // Reached when either context or the contact is null; nothing is launched.
            LoggerUtil.show(context, "Invalid showCloudContact");
        }
    }







    //-----------UserCover-Edit-----------------------
    public static void openEdit(Context context, int requestCode, int mode, int count_limit, String key_hint, String title_value, String default_value, String key_desc, String topRightBtnText) {
        // Fills in show type 1 and delegates to the full overload.
        openEdit(context, requestCode, mode, count_limit, key_hint, title_value, default_value, key_desc, topRightBtnText, 1);
    }

    public static void openEdit(Context context, int requestCode, int mode, int count_limit, String key_hint, String title_value, String default_value, String key_desc, String topRightBtnText, int type) {
        Intent intent = new Intent();
        // A default value equal to the placeholder 未填写 ("not filled in") becomes an empty string,
        // so the editor opens blank rather than showing the placeholder as text; null and any
        // other value pass through unchanged.
        intent.putExtra("default_value", (!StrUtil.isEmpty(default_value) && default_value.equals("未填写")) ? "" : default_value);
        intent.putExtra("title", title_value);
        // Hint and description are added only when non-empty, so an empty or null string never
        // reaches the editor under these keys.
        if (!TextUtils.isEmpty(key_hint))
            intent.putExtra(EditActivity.KEY_HINT, key_hint);
        if (!TextUtils.isEmpty(key_desc))
            intent.putExtra(EditActivity.KEY_DESC, key_desc);
        intent.putExtra("right_text", topRightBtnText);
        intent.putExtra("mode", mode);
        intent.putExtra("count_limit", count_limit);
        intent.putExtra("showtype", type);
        // Extras are gathered on a bare Intent and then copied into the real EditActivity Intent
        // by gotoEditAct.
        gotoEditAct(context, intent, requestCode);
    }

    public static void openEdit(Context context, int requestCode, int mode, int count_limit, String key_hint, String title_value, String default_value) {
        // Shortest form: no description and an empty right-button text, and through the
        // nine-argument overload show type 1.
        openEdit(context, requestCode, mode, count_limit, key_hint, title_value, default_value, null, "");
    }

    public static void gotoEditAct(Context context, Intent dataIntent, int requestCode) {
        Intent intent = new Intent(context, EditActivity.class);
        if (dataIntent != null) {
            intent.putExtras(dataIntent);
        }
        // context must be an Activity, or this cast throws ClassCastException; the result returns
        // to that Activity's onActivityResult with requestCode.
        startActivityForResultWithAnim((Activity) context, intent, requestCode);
    }

    //-----------------------------------默认设置-------------------------------------------
    public static void gotoSettingAct(Context context) {
        startActivityWithAnim(context, new Intent(context, SettingAct.class));
    }

    //-----------------------------------默认设置-帮助反馈-------------------------------------------
    public static void gotoUserAgreementAct(Context context) {
        startActivityWithAnim(context, new Intent(context, UserAgreementAct.class));
    }

    public static void gotoHelpFeedBackAct(Context context) {
        startActivityWithAnim(context, new Intent(context, HelpFeedBackAct.class));
    }

    public static void gotoCopyrightIntroductionsAct(Context context) {

        startActivityWithAnim(context, new Intent(context, CopyrightIntroductionsAct.class));
    }

    public static void gotoSettingAboutAct(Context context) {
        startActivityWithAnim(context, new Intent(context, SettingAboutAct.class));
    }

    public static void gotoSettingPrivacyAct(Context context) {
        startActivityWithAnim(context, new Intent(context, SettingPrivacyAct.class));
    }

    public static void gotoSettingBlackListAct(Context context) {
        startActivityWithAnim(context, new Intent(context, BlackListAct.class));
    }

    public static void gotoStoreListAct(Context context) {
        startActivityWithAnim(context, new Intent(context, StoreListAct.class));
    }

    public static void gotoFeedBackAct(Context context) {
        startActivityWithAnim(context, new Intent(context, FeedBackAct.class));
    }




    //-----------------------------------联系人-------------------------------------------
    public static void gotoCaptureActivity(Context context) {
        startActivityWithAnim(context, new Intent(context, CaptureActivity.class));
    }

    //联系人代码
    public static void gotoContactsListAct(Context context) {
        startActivityWithAnim(context, new Intent(context, ContactActivity.class));
    }

    //跳转至选择好友分享游戏
    public static void gotoShareGameAct(Context context, RecommendGame recommendGame) {

        Intent intent = new Intent(context, SelectFriendToShareGameAct.class);
        // putExtra accepts RecommendGame, so the type is Serializable or Parcelable for the extra
        // to compile.
        intent.putExtra("gameData", recommendGame);
        startActivityWithAnim(context, intent);
    }



    //-----------------------------------聊天-------------------------------------------
    public static void gotoChatCoverAct(Context context, String showAccountId, TIMConversationType type) {
        // Long.parseLong turns "1024" into 1024L and throws NumberFormatException for null or
        // non-numeric ids such as "12a".
        gotoChatCoverAct(context, Long.parseLong(showAccountId), type);
    }

    public static void gotoChatCoverAct(Context context, long showAccountId, TIMConversationType type) {
        Intent intent = new Intent(context, ChatCoverDetailAct.class);
        intent.putExtra("showAccountId", showAccountId);
        intent.putExtra("type", type);
        startActivityWithAnim(context, intent);
    }







    //-----------------------------------成功恭喜弹窗-------------------------------------------
    public static void showCusCongratulationsDialog(Context context) {
        CusCongratulationsDialog cusCongratulationsDialog = new CusCongratulationsDialog(context);
        cusCongratulationsDialog.setClickListener(new CusCongratulationsDialog.ClickListener() {
            @Override
            public void onOkClick() {

            }
        });
        cusCongratulationsDialog.show();
    }

    //-----------------------------------领取代币弹窗-------------------------------------------
    public static void showCusFreeTokensDialog(Context context) {
        CusFreeTokensDialog cusFreeTokensDialog = new CusFreeTokensDialog(context);
        cusFreeTokensDialog.setClickListener(new CusFreeTokensDialog.ClickListener() {
            @Override
            public void onOkClick() {
                // Pressing OK on the free-tokens dialog opens the email dialog, so the two appear
                // one after the other.
                showCusEnterEmailDialog(context);
            }
        });
        cusFreeTokensDialog.show();
    }

    //-----------------------------------填写邮箱-------------------------------------------
    public static void showCusEnterEmailDialog(Context context) {
        CusEnterEmailDialog cusEnterEmailDialog = new CusEnterEmailDialog(context);
        cusEnterEmailDialog.setClickListener(new CusEnterEmailDialog.ClickListener() {
            @Override
            public void onOkClick(String email) {

            }

            @Override
            public void onCancleClick() {

            }
        });
        cusEnterEmailDialog.show();
    }

    //-----------------------------------商品兑换领取-------------------------------------------
    public static void showCusCommodityExchangeDialog(Context context) {
        CusCommodityExchangeDialog cusCommodityExchangeDialog = new CusCommodityExchangeDialog(context);
        // The exchange and introduction dialogs open through showBottomDialog rather than show.
        cusCommodityExchangeDialog.showBottomDialog();
    }

    //-----------------------------------商品介绍-------------------------------------------
    public static void showCusCommodityIntroductionsDialog(Context context) {
        CusCommodityIntroductionsDialog introductionsDialog = new CusCommodityIntroductionsDialog(context);
        introductionsDialog.showBottomDialog();
    }

    //相机
    public static void gotoCameraAct(Context context, int mode, int requestCode) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("mode", mode);
        // Same rule as gotoEditAct: context has to be an Activity for the cast, and the result
        // returns to it with requestCode.
        startActivityForResultWithAnim((Activity) context, intent, requestCode);
    }

    public static void gotoCameraActForFragment(Fragment fragment, int mode, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), CameraActivity.class);
        intent.putExtra("mode", mode);
        // Launching through the fragment sends the result to the fragment's own onActivityResult.
        // No transition animation is used here.
        fragment.startActivityForResult(intent, requestCode);
    }

    //-----------------------------------信息首页-------------------------------------------
    public static void gotoInformationHomeAct(Context context) {
    }

    public static void updateCollectGame(EventBus bus) {
        // Events here are plain Intents told apart only by their action string, so subscribers
        // must match the action exactly, case included.
        bus.post(new Intent("com.lanterel.instantgame.action.update.collect.game.list"));
    }

    public static void sendUpdateProfile(EventBus bus) {
        bus.post(new Intent("com.lanterel.instantgame.action.update.my.profile.success"));
    }

    public static void sendUpdateProfileNeed(EventBus bus) {
        bus.post(new Intent("com.lanterel.instantgame.action.update.my.profile.need"));
    }

    public static void sendUpdatePersonFollow(EventBus bus, CloudContact contact) {
        Intent intent = new Intent("com.lanterel.instantgame.action.update.follow.person.success");
        // The changed contact travels under showContact, the same key used by the other contact
        // events below.
        intent.putExtra("showContact", contact);
        bus.post(intent);
    }

    public static void gotoToLoginFbAct(final Context context) {
    }

    public static void gotoPersonInformationAct(Context context, long showAccountId) {
        // The shorter overloads fill in an empty source and gotoType 0.
        gotoPersonInformationAct(context, showAccountId, "");
    }

    public static void gotoPersonInformationAct(Context context, long showAccountId, String showSource) {
        gotoPersonInformationAct(context, showAccountId, showSource, 0);
    }

    public static void gotoPersonInformationAct(Context context, long showAccountId, String showSource, int gotoType) {
        Intent intent = new Intent(context, PersonInformationAct.class);
        intent.putExtra("showAccountId", showAccountId);
        intent.putExtra("source", showSource);
        startActivityWithAnim(context, intent);
    }

    public static void sendUpdatePersonBlack(EventBus bus, CloudContact contact) {
        Intent intent = new Intent("com.lanterel.instantgame.action.update.black.person.success");
        intent.putExtra("showContact", contact);
        bus.post(intent);
    }

    public static void sendUpdatePersonBotherSet(EventBus bus, CloudContact contact) {
        Intent intent = new Intent("com.lanterel.instantgame.action.update.Bother.set.person.success");
        intent.putExtra("showContact", contact);
        bus.post(intent);
    }

    public static void sendUpdatePersonSetNickName(EventBus bus, CloudContact contact) {
        Intent intent = new Intent("com.lanterel.instantgame.action.update.set.nick.name.person");
        intent.putExtra("showContact", contact);
        bus.post(intent);
    }

    public static void setTopBarLeft(Context context, Topbar mTopbar, EventBus eventBus, final int indexTab) {
        if (null != context && null != mTopbar) {
            // The area returned by customizeArea(1) is cleared first, so repeated calls replace
            // the inflated header rather than stacking copies.
            ViewGroup topbar_customizeAreaCenterLl_linearLayout = mTopbar.customizeArea(1);
            topbar_customizeAreaCenterLl_linearLayout.removeAllViews();
            // Inflated with a null root, so the view has no layout params until addView gives it
            // the parent's defaults; that is why the params are read only after adding.
            RelativeLayout layout1 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_logo_common_left, null);
            topbar_customizeAreaCenterLl_linearLayout.addView(layout1);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layout1.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout1.setLayoutParams(layoutParams1);
            LinearLayout ll_before = layout1.findViewById(R.id.ll_before);
            LinearLayout ll_after = layout1.findViewById(R.id.ll_after);
            LXContactLogo logo = layout1.findViewById(R.id.logo);
            TextView tv_token = layout1.findViewById(R.id.tv_token);
            TextView tv_name = layout1.findViewById(R.id.tv_name);
            TextView tv_money = layout1.findViewById(R.id.tv_money);

            // Tourists get the before panel with a placeholder avatar. Logged-in accounts get the
            // after panel with name, token total and a money estimate.
            if (LXApplication.getInstance().isTourist()) {
                //游客模式
                logo.initContactLogo(0, null);
                ll_before.setVisibility(View.VISIBLE);
                ll_after.setVisibility(View.GONE);
                GlideImgManager.getInstance().showImg(context, logo.getLogo(), R.mipmap.default_tourist);
            } else {
                //正式模式
                logo.initContactLogo(LXApplication.getInstance().getCloudContact().getId(), LXApplication.getInstance().getCloudContact().getLogo());
                ll_before.setVisibility(View.GONE);
                ll_after.setVisibility(View.VISIBLE);

                CloudContact mainContact = LXApplication.getInstance().getCloudContact();
                // The account's gold total is shown as the token count and is also the input to
                // the money conversion below.
                int token = mainContact.getGoldInfo().getTotal();

                tv_name.setText(mainContact.getName());
                tv_token.setText("" + token);
                String tempString = "0.00";
                // Below 100 tokens the amount is under 0.01, so 0.00 is shown directly, and the
                // money label gets no click listener in this case.
                if (token < 100) {
                    tv_money.setText("0.00元");

                } else {

                    // 10000 tokens make one unit of money, e.g. 12345 tokens give 1.2345.
                    double money = (double) token / 10000;
                    try {
                        //保留两位小数，不足两位时补0
                        if (Double.toString(money).length() >= Double.toString(money).indexOf(".") + 3) {
                            tempString = Double.toString(money).substring(0, Double.toString(money).indexOf(".") + 3);

                        } else {
                            // Fewer than two decimals: 15000 tokens give 1.5, padded to 1.50000
                            // and cut to 1.50.
                            String tempS = Double.toString(money) + "0000";
                            tempString = tempS.substring(0, Double.toString(money).indexOf(".") + 3);
                        }

                    } catch (Exception e) {
                        // If anything throws, tempString keeps its starting 0.00.
                        e.printStackTrace();
                    }
                    tv_money.setText("约 " + tempString + " 元");
                    // Tapping the amount opens the withdraw screen only when the balance is at
                    // least 100 tokens.
                    tv_money.setOnClickListener(v -> startActivityWithAnim(context, new Intent(context, WithdrawHomeAct.class)));
                }
            }

            // 放在 initContactLogo 之后：它只在还没有 mClickListener 时给帐号的头像挂上点击
            logo.setmClickListener(new LXContactLogo.ClickListener() {
                @Override
                public void onClick() {
                    // A login redirect ends the click before any event is posted.
                    if (LoginHandler.gotoLoginAct(context)) {
                        return;
                    }

                    sendUpdateClickLogo(eventBus);

                    // On the mine tab the avatar opens the user's own profile. On any other tab it
                    // switches MainActivity to the mine tab.
                    if (indexTab == IntentHelper.INDEX_MINE) {
                        IntentHelper.gotoPersonInformationAct(context, LXApplication.getInstance().getAccountId());
                    } else {
                        goToMainTab(context, IntentHelper.INDEX_MINE);

                    }

                }
            });
        }
    }


    public static void sendUpdateClickLogo(EventBus bus) {
    }

    public static void setTopBarRight(Context context, Topbar mTopbar, EventBus eventBus) {
        if (null != context && null != mTopbar) {
            // Area 4 is cleared and refilled on each call, the same way setTopBarLeft handles area
            // 1.
            ViewGroup topbar_customizeAreaCenterLl_linearLayout = mTopbar.customizeArea(4);
            topbar_customizeAreaCenterLl_linearLayout.removeAllViews();
            RelativeLayout layout1 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_logo_common_right, null);
            topbar_customizeAreaCenterLl_linearLayout.addView(layout1);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layout1.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout1.setLayoutParams(layoutParams1);
            RelativeLayout rl_before = layout1.findViewById(R.id.rl_before);
            RelativeLayout rl_unsigned = layout1.findViewById(R.id.rl_unsigned);
            // Tourists see rl_before, and a tap only runs the login check. Logged-in users see the
            // unsigned badge, and a tap opens the mission tab.
            if (LXApplication.getInstance().isTourist()) {
                //游客模式
                rl_before.setVisibility(View.VISIBLE);
                rl_unsigned.setVisibility(View.GONE);
                layout1.setOnClickListener(v -> {
                    if (LoginHandler.gotoLoginAct(context)) {
                        return;
                    }
                });
            } else {
                //正式模式
                rl_before.setVisibility(View.GONE);
                rl_unsigned.setVisibility(View.VISIBLE);
                layout1.setOnClickListener(v -> {
                    goToMainTab(context, IntentHelper.INDEX_MISSION);
                });
            }
        }
    }

    public static void setTopBarRight(Context context, Topbar mTopbar, SignStatus signStatus) {
        if (null != context && null != mTopbar) {
            ViewGroup topbar_customizeAreaCenterLl_linearLayout = mTopbar.customizeArea(4);
            topbar_customizeAreaCenterLl_linearLayout.removeAllViews();
            RelativeLayout layout1 = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.view_logo_common_right, null);
            topbar_customizeAreaCenterLl_linearLayout.addView(layout1);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) layout1.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout1.setLayoutParams(layoutParams1);
            RelativeLayout rl_before = layout1.findViewById(R.id.rl_before);
            RelativeLayout rl_unsigned = layout1.findViewById(R.id.rl_unsigned);
            RelativeLayout rl_after_signed = layout1.findViewById(R.id.rl_after_signed);
            TextView tv_today = layout1.findViewById(R.id.tv_today);
            TextView tv_tomorrow = layout1.findViewById(R.id.tv_tomorrow);
            // This overload always hides rl_before, whatever the account state.
            rl_before.setVisibility(View.GONE);
            // todayIsSign "1" shows tomorrow's reward and "2" shows today's. A null status, a null
            // flag or any other value leaves rl_unsigned and rl_after_signed as the layout
            // declares them.
            if (null != signStatus && null != signStatus.getTodayIsSign()) {
                if (signStatus.getTodayIsSign().equals("1")) {
                    //已签到
                    rl_unsigned.setVisibility(View.GONE);
                    rl_after_signed.setVisibility(View.VISIBLE);
                    tv_tomorrow.setText("明日+" + signStatus.getTomorrowRewardGoldcoin() + "金币");
                } else if (signStatus.getTodayIsSign().equals("2")) {
                    rl_unsigned.setVisibility(View.VISIBLE);
                    rl_after_signed.setVisibility(View.GONE);
                    tv_today.setText("今日+" + signStatus.getTodayRewardGoldcoin() + "金币");
                }
            }
            // Tapping opens the mission tab whatever the sign state.
            layout1.setOnClickListener(v -> {
                goToMainTab(context, IntentHelper.INDEX_MISSION);
            });

        }
    }

    public static void goToMainTab(Context context, int indexTab) {
        Intent intent = null;
        // Starts from the game button, so an index outside 0..3 opens the game tab.
        int showID = R.id.rbGame;
        switch (indexTab) {
            case INDEX_GAME:
                //游戏
                showID = R.id.rbGame;
                break;
            case INDEX_MESSAGE:
                //信息
                showID = R.id.rbMessage;
                break;
            case INDEX_MISSION:
                //任务
                showID = R.id.rbMission;
                break;
            case INDEX_MINE:
                //我的
                showID = R.id.rbMine;
                break;

        }
        intent = new Intent(context, MainActivity.class);
        // The extra holds the radio button's resource id, not the tab index.
        intent.putExtra("tab", showID);
        // Uses plain startActivity, so no transition animation is applied.
        context.startActivity(intent);
    }

    //-----------------------------------聊天-选择位置-------------------------------------------
    // 选位置的界面由隐式 action 打开；没有界面能接时不打开
    public static void gotoSearchLocationAct(Context context, int requestCode) {
        Intent intent = new Intent("com.lianxi.calendar.action.im.location");
        // Needs an Activity context because the picked result has to return to an Activity with
        // requestCode.
        if (context instanceof Activity && intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResultWithAnim((Activity) context, intent, requestCode);
        }
    }
}
