/*
 * Gathers static helpers for the game screens. They start the game web view and ad splash
 * activities, show login, share and reward dialogs, switch windows to full screen and pick a
 * random recommended game. The landscape share panel and touristGetReward cast the given Context
 * to an Activity, so callers must pass one there. Tourists are sent to the login screen instead of
 * the share panel.
 */
package basic.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import basic.common.login.LoginHandler;
import basic.common.share.ShareUtils;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.CusLoginTipsDialog;
import basic.common.widget.view.GetRewardBannerWindow;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;
import com.lanterel.instantgame.model.game.RecommendGame;
import com.lanterel.instantgame.model.manager.UserModel;
import com.lanterel.instantgame.ui.common.GameWebViewJsActivity;
import com.lanterel.instantgame.ui.common.ttad.SplashAdActivity;

import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

public class GameUtil {
    private static void showLoginWindow(Context context, String tile, int what, int number) {
        CusLoginTipsDialog cusLoginTipsDialog = new CusLoginTipsDialog(context);
        cusLoginTipsDialog.setClickListener(new CusLoginTipsDialog.ClickListener() {
            @Override
            public void onOkClick() {

            }

            @Override
            public void onGoTOFacebookClick() {

            }
        });
        cusLoginTipsDialog.show();
    }

    /**
     * 去Facebook
     *
     */
    public static void showLoginToFbWindow(Context context) {
        CusLoginTipsDialog cusLoginTipsDialog = new CusLoginTipsDialog(context);
        cusLoginTipsDialog.setClickListener(new CusLoginTipsDialog.ClickListener() {
            @Override
            public void onOkClick() {

            }

            @Override
            public void onGoTOFacebookClick() {
                IntentHelper.gotoToLoginFbAct(context);
            }
        });
        if (!cusLoginTipsDialog.isShowing()) {
            cusLoginTipsDialog.show();
        }

    }

    /**
     * 打开webview
     */
    public static void toWebView(Activity activity, String gameurl, int gameid, int isLandscape) {
        activity.startActivity(new Intent(activity, GameWebViewJsActivity.class)
                .putExtra("gameurl", gameurl).putExtra("game_id", gameid).putExtra("is_landscape", isLandscape == 1 ? true : false));
    }

    //bannner 或者游戏
    public static void toWebView(Activity activity, RecommendGame bean) {
        activity.startActivity(new Intent(activity, GameWebViewJsActivity.class)
                .putExtra("gamebean", bean));
    }

    /**
     * 打开广告splash页
     */
    public static void toAdSplash(Activity activity, String codeId, int from_id) {
        activity.startActivity(new Intent(activity, SplashAdActivity.class)
                .putExtra("code_id", codeId).putExtra("from_id", from_id));
    }

    /**
     * 显示分享
     */
    public static void showShareWindow(Context context, boolean is_landscape, RecommendGame recommendGame) {
        if (LXApplication.getInstance().isTourist()) {
            LoginHandler.goLoginAct(context);
            return;
        }
        if (!is_landscape) {
            View shareview = View.inflate(context, R.layout.view_share_game, null);
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.dialog).setView(shareview).setCancelable(true).create();
            TextView tv_friends = shareview.findViewById(R.id.tv_friends);
            tv_friends.setOnClickListener(v -> {
                IntentHelper.gotoShareGameAct(context, recommendGame);
                alertDialog.dismiss();
            });

            TextView tv_wx = shareview.findViewById(R.id.tv_wechat);
            tv_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.shareWeChat(context, false);
                    alertDialog.dismiss();
                }
            });

            TextView tv_pyq = shareview.findViewById(R.id.tv_moments);
            tv_pyq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.shareWeChat(context, true);
                    alertDialog.dismiss();
                }
            });


            TextView tv_qq = shareview.findViewById(R.id.tv_qq);
            tv_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.shareQQ(context, false);
                    alertDialog.dismiss();
                }
            });

            TextView tv_qq_space = shareview.findViewById(R.id.tv_qq_space);
            tv_qq_space.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.shareQQ(context, true);
                    alertDialog.dismiss();
                }
            });

            // Gravity is set before show, while width and height are set after show. The dialog
            // applies its own window layout while showing, so setting the size afterwards keeps
            // the full-width sheet.
            Window dialogWindow = alertDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            alertDialog.show();
            WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            alertDialog.getWindow().setAttributes(attributes);


        } else {
            View shareLandView = LayoutInflater.from(context).inflate(R.layout.view_share_game_lanscape, null, false);
            // A focusable popup that wraps its content width and fills the height.
            PopupWindow popupWindow = new PopupWindow(shareLandView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            // A fully transparent background drawable is set so the outside-touch setting can
            // dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            TextView tv_friends = shareLandView.findViewById(R.id.tv_friends);
            tv_friends.setOnClickListener(v -> {
                IntentHelper.gotoShareGameAct(context, recommendGame);
                popupWindow.dismiss();
            });

            TextView tv_wx = shareLandView.findViewById(R.id.tv_wechat);
            tv_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.shareWeChat(context, false);
                    popupWindow.dismiss();
                }
            });

            TextView tv_pyq = shareLandView.findViewById(R.id.tv_moments);
            tv_pyq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.shareWeChat(context, true);
                    popupWindow.dismiss();
                }
            });


            TextView tv_qq = shareLandView.findViewById(R.id.tv_qq);
            tv_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.shareQQ(context, false);
                    popupWindow.dismiss();
                }
            });

            TextView tv_qq_space = shareLandView.findViewById(R.id.tv_qq_space);
            tv_qq_space.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareUtils.shareQQ(context, true);
                    popupWindow.dismiss();
                }
            });
            // The context's decor view serves as the anchor, so the context must be an Activity in
            // landscape mode.
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
        }

    }

    /**
     * 设置全屏
     */
    public static void setFullScreen(Activity activity) {
        // Adds the full-screen flag with OR so other window flags stay set. It then lets the
        // layout extend past the screen bounds.
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        //设置全屏
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(attributes);
        //布局不受屏幕边界限制
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static void hideBottomUIMenu( Activity mContext) {
        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v =  mContext.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView =  mContext.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 游客领币
     */
    public static void touristGetReward(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.cus_noob_tokens_dialog, null, false);
        // The dialog is not cancelable, so the user must choose exit or login.
        AlertDialog cusAlertDialog = new AlertDialog.Builder(context, R.style.dialog).setView(contentView).setCancelable(false).create();
        TextView tv_exit = contentView.findViewById(R.id.tv_exit);
        // Exit closes the dialog and finishes the host, which must be an Activity.
        tv_exit.setOnClickListener(v -> {
            cusAlertDialog.dismiss();
            ((Activity) context).finish();
        });
        TextView tv_login = contentView.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(v -> {
            LoginHandler.goLoginAct(context);
            // After starting login, posts an Intent as an EventBus event so subscribers can react
            // to a login begun from this reward prompt.
            Intent intent = new Intent("com.lianxi.action.login.after.reward");
            EventBus.getDefault().post(intent);
            cusAlertDialog.dismiss();
        });
        // The title feature is requested before show, because window features cannot be requested
        // once content is shown.
        cusAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = cusAlertDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        cusAlertDialog.show();

    }

    /**
     * 获取奖励
     */
    public static void loginGetReward(Context context, int current_balance, boolean is_Claimed) {
        // The banner appears only while the reward is unclaimed.
        if (!is_Claimed) {
            new GetRewardBannerWindow(context, current_balance).show();
        }
    }

    /**
     * Picks uniformly among the stored games. Returns null when the list is null or empty.
     */
    public static RecommendGame getRandomGame() {
        List<RecommendGame> games = UserModel.getGameData();
        if (games != null && games.size() > 0) {
            return games.get(new Random().nextInt(games.size()));
        } else {
            return null;
        }
    }


}
