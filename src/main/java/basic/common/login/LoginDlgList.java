/*
 * Login chooser screen offering WeChat, QQ and phone login. A third-party choice builds an
 * AbsThirdLogin through ThirdLoginFactory and calls login(). The result returns via
 * onThirdLoginCompelete, which stores oauthId and oauthType and calls loginByThirdApp to send
 * them, with the third-party profile, to LoginHandler.authLogin. A successful reply stores the
 * token, posts profile-update and login-end events and finishes the screen. pd and thirdLogin are
 * shared across these steps and released in onDestroy. The screen also closes when a
 * login-success-close Intent arrives on the event bus.
 */
package basic.common.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import basic.common.http.FunHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.login.thirdLogin.AbsThirdLogin;
import basic.common.login.thirdLogin.ThirdLoginFactory;
import basic.common.util.AndroidSysUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.LXProgressDialog;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;

import java.io.InputStream;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录页面
 * <p/>
 */
public class LoginDlgList extends AbsBaseFragmentActivity implements View.OnClickListener,
        AbsThirdLogin.OnThirdLoginListener {


    private Topbar topbar;
    private TextView tv_desc;
    private TextView tv_agree;
    private LinearLayout ll_wx;

    public static final String TAG = "login";
    private TextView tv_wx;
    private TextView tv_qq;
    /**
     * Created in loginByThirdApp; dismissed by its callbacks, by an empty authorization result and
     * in onDestroy.
     */
    private LXProgressDialog pd;
    private TextView tv_phone;
    /**
     * Set by onThirdLoginCompelete before loginByThirdApp reads them.
     */
    private int oauthType;
    private String oauthId;
    /**
     * Holds the last third-party login started from onClick so onDestroy can release it.
     */
    private AbsThirdLogin thirdLogin;
    private View view_other_login;

    public LoginDlgList() {
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.act_login_with_list;
    }

    @Override
    protected void setUpView(View host) {
        init();
    }

    private void init() {
        topbar = (Topbar) $(R.id.topbar);

        tv_desc = (TextView) $(R.id.tv_desc);
        tv_agree = (TextView) $(R.id.tv_agree);
        view_other_login = $(R.id.view_other_login);
        tv_phone = (TextView) $(R.id.tv_phone);
        tv_qq = (TextView) $(R.id.tv_qq);
        tv_wx = (TextView) $(R.id.tv_wx);
        ll_wx = (LinearLayout) $(R.id.ll_wx);

        topbar.setBackgroundResource(R.color.transparent);
        topbar.getLine().setVisibility(View.GONE);

        ll_wx.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        tv_qq.setOnClickListener(this);


        initData();

        iniTextDesc();

        iniServiceDesc();

    }

    public void iniTextDesc() {

        // s becomes 预计你本月收入126.6元, so the span covers indices 7 to 12, exactly the five characters
        // of the amount.
        String s = "预计你本月收入" + "126.6" + "元";

        try {
            SpannableString a = new SpannableString(s);
            // The span's click does nothing; it only recolors the amount and removes the
            // underline.
            a.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {//改变文字颜色
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_EA1634));
                    ds.setUnderlineText(false);
                }
            }, s.indexOf("126.6"), s.indexOf("126.6") + "126.6".length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);


            tv_desc.setHighlightColor(getResources().getColor(R.color.transparent)); //设置点击后的颜色为透明，否则会一直出现高亮
            tv_desc.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            tv_desc.setText(a);
        } catch (Exception e) {
            // On any failure the text is shown plain, without the span.
            e.printStackTrace();
            tv_desc.setText(s);
        }

    }

    public void iniServiceDesc() {
        // The empty suffix adds nothing, so s equals 已同意用户协议; indexOf returns 0 and the clickable
        // span covers the whole text, 0 to 7.
        String s = "已同意" + "用户协议" + "";

        try {
            SpannableString a = new SpannableString(s);
            a.setSpan(new ClickableSpan() {
                // Tapping anywhere in the agreement text opens the user agreement screen.
                @Override
                public void onClick(View v) {
                    //这里就是点击事件产生后的动作
                    IntentHelper.gotoUserAgreementAct(context);
                }

                @Override
                public void updateDrawState(TextPaint ds) {//改变文字颜色
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_txt_color_8b9baf));
                    ds.setUnderlineText(false);
                }
            }, s.indexOf("已同意用户协议"), s.indexOf("已同意用户协议") + "已同意用户协议".length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);


            tv_agree.setHighlightColor(getResources().getColor(R.color.transparent)); //设置点击后的颜色为透明，否则会一直出现高亮
            tv_agree.setMovementMethod(LinkMovementMethod.getInstance());//开始响应点击事件
            tv_agree.setText(a);
        } catch (Exception e) {
            e.printStackTrace();
            tv_agree.setText(s);
        }
    }


    /**
     * Shows the terms asset in a dialog whose only button just closes it; an unreadable asset
     * gives an empty message.
     */
    private void showServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getFromAssets("terms_of_service.txt"));
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.show();

    }

    //从assets 文件夹中获取文件并读取数据
    public String getFromAssets(String fileName) {
        // Sizes the buffer from available(), reads once and decodes as UTF-8; any exception prints
        // the stack trace and returns the empty string.
        String result = "";
        try {
            InputStream in = getResources().getAssets().open(fileName);
            //获取文件的字节数
            int lenght = in.available();
            //创建byte数组
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = new String(buffer, "UTF-8");
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onDestroy() {

        // Dismisses a still-showing dialog and lets the third-party login release itself before
        // the base teardown.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        if (thirdLogin != null) {
            thirdLogin.onDestory();
        }
        super.onDestroy();
    }

    private void initData() {

        topbar.setTitle("");
        topbar.getLine().setVisibility(View.GONE);
        topbar.showButtonText("帮助", 4);

        // onButton1Click closes this screen and onButton3Click opens the feedback screen.
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton1Click(View v) {
                finish();
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton3Click(View v) {
                IntentHelper.gotoFeedBackAct(context);
            }
        });

    }

    private void switchAccount() {
        Intent it = new Intent(context, LoginDlg.class);
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wx:
                // WeChat login starts only when the package com.tencent.mm is installed; otherwise
                // the weixin_uninstall message is shown.
                boolean isWXInstalled = AndroidSysUtil.isAppInstalled(context, "com.tencent.mm");
                //微信登陆
                if (isWXInstalled) {
                    thirdLogin = ThirdLoginFactory.createThirdLogin(context, 4, this);
                    thirdLogin.login();
                } else {
                    LoggerUtil.show(context, context.getString(R.string.weixin_uninstall));
                }
                break;
            case R.id.tv_qq:
                // QQ login has no installed-app check; each tap replaces thirdLogin with a new
                // instance.
                thirdLogin = ThirdLoginFactory.createThirdLogin(context, 9, this);
                thirdLogin.login();
                break;
            case R.id.tv_phone:
                //手机登陆
                LoginHandler.startToPhone(context);
                break;
        }
    }

    /**
     * 用第三方账号直接登录进去
     */
    private void loginByThirdApp() {
        // The dialog is shown before the request and dismissed in both callbacks.
        pd = new LXProgressDialog(context, "正在登录");
        pd.show();
        HashMap<String, String> mapThirdInfo = AbsThirdLogin.getThirdPartyInfo(context, oauthId, oauthType);
        String thirdLogo = mapThirdInfo.get("thirdLogo");
        String thirdName = mapThirdInfo.get("thirdName");
        String thirdGender = mapThirdInfo.get("thirdGender");
        String frombg = LXApplication.getInstance().getToken();
        AbsThirdLogin.getAccountType(oauthType);
        LoggerUtil.d(TAG, "thirdLogo = " + thirdLogo + ",thirdName=" + thirdName + ",thirdGender=" + thirdGender);

        int thirdGenderType = 0;

        // The gender text maps to 1 for 男, 2 for 女, and 0 for anything else, including null.
        if ("男".equals(thirdGender)) {
            thirdGenderType = 1;
        } else if ("女".equals(thirdGender)) {
            thirdGenderType = 2;
        }

        LoginHandler.authLogin(oauthId, oauthType, frombg, thirdLogo, thirdName, thirdGenderType, new
                FunHttpResponseListener() {

                    @Override
                    public void onSucceed(Object tag, JSONObject response) {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        parseLoginResult(response);
                    }

                    @Override
                    public void onError(Object tag, String strErrMsg) {
                        if (pd != null) {
                            pd.dismiss();
                        }
                        showToast(strErrMsg);
                    }
                });

    }

    private void parseLoginResult(JSONObject response) {
        try {
            if (response != null) {
                // The token sits inside the msg object; if msg is missing, json is null and the
                // caught exception shows the same unknown-error toast as a null response.
                JSONObject json = response.optJSONObject("msg");
                String token = json.optString("token");
                json.optInt("isReg");
                // After the token is stored, a profile-update notice and the login-process-end
                // Intent are posted, then this screen finishes.
                LXApplication.getInstance().updateToken(token);
                //通知需要更新资料
                IntentHelper.sendUpdateProfileNeed(EventBus.getDefault());
                Intent intent = new Intent("com.lanterel.instantgame.action.update.login.process.end");
                eventBus.post(intent);
                context.finish();
            } else {
                LoggerUtil.show(context, "未知错误");
            }

        } catch (Exception e) {
            LoggerUtil.show(context, "未知错误");
        }
    }

    @Override
    public void onThirdLoginCompelete(String oauthId, int oauthType) {
        // An empty oauthId dismisses any open dialog and shows a failure toast. Otherwise the
        // fields are set first because loginByThirdApp reads them.
        if (StrUtil.isEmpty(oauthId)) {
            if (pd != null) {
                pd.dismiss();
            }
            LoggerUtil.show(context, "获取授权信息失败");
        } else {
            this.oauthId = oauthId;
            this.oauthType = oauthType;
            loginByThirdApp();
        }

    }

    @Override
    public void onThirdLoginError(int errCode) {
        // The error code is not shown; duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(context, "授权失败", 0).show();

    }

    /**
     * Registering with eventBus lets onEventMainThread receive Intents; unRegisterComponet removes
     * the subscription.
     */
    @Override
    public void registerComponent() {
        // 订阅事件 以接收其他Bundle传送过来的事件
        eventBus.register(this);
    }

    @Override
    public void unRegisterComponet() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Only the login-success-close action is handled, by finishing this screen; null and other
        // actions are ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.lanterel.instantgame.action.login.success.close".equals(action)) {
            finish();
        }

    }

    @Override
    public String getStatisticsEventId() {
        return "page_login_list";
    }
}
