/*
 * Bottom bar of third-party login buttons. Each of the three taps asks ThirdLoginFactory for an
 * AbsThirdLogin, using a type code and this view as listener, then calls login(). On completion,
 * the open id and type are stored, and loginByThirdApp shows a progress dialog and reads the
 * cached profile and token for that pair. The constructors cast the context, so the host must be
 * an Activity, and it should call onDestroy to close the dialog and release the login helper.
 */
package basic.common.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import basic.common.log.LoggerUtil;
import basic.common.login.thirdLogin.AbsThirdLogin;
import basic.common.login.thirdLogin.ThirdLoginFactory;
import basic.common.util.AndroidSysUtil;
import basic.common.util.StrUtil;
import basic.common.widget.view.LXProgressDialog;

import com.lanterel.instantgame.R;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 授权登录注册bottom
 * 
 */
public class LXauthBottomLayout extends LinearLayout implements AbsThirdLogin.OnThirdLoginListener {
    public static final String TAG = "login";

    private Activity context;
    private LXProgressDialog pd;
    private int oauthType;
    private String oauthId;
    private AbsThirdLogin thirdLogin;

    public LXauthBottomLayout(Context context) {
        super(context);
        // The cast throws ClassCastException if the view is inflated with a Context that is not an
        // Activity.
        this.context = (Activity) context;
        init();
    }

    public LXauthBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (Activity) context;
        init();
    }

    private void init() {
        this.isInEditMode();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the button layout directly to this
        // LinearLayout.
        inflater.inflate(R.layout.cus_view_login_reg_auth_layout, this);

        findViewById(R.id.tv_wx).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This option starts only when the app package com.tencent.mm is installed;
                // otherwise only a notice is shown.
                if (AndroidSysUtil.isAppInstalled(context, "com.tencent.mm")) {
                    // Each tap replaces thirdLogin, so only the most recent helper gets onDestory
                    // later.
                    thirdLogin = ThirdLoginFactory.createThirdLogin(context,
                            4, LXauthBottomLayout.this);
                    thirdLogin.login();
                } else {
                    LoggerUtil.show(context, context
                            .getString(R.string.weixin_uninstall));
                }
            }
        });

        findViewById(R.id.tv_qq).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdLogin = ThirdLoginFactory.createThirdLogin(context,
                        9, LXauthBottomLayout.this);
                thirdLogin.login();
            }
        });
        findViewById(R.id.tv_weibo).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                thirdLogin = ThirdLoginFactory.createThirdLogin(context,
                        1, LXauthBottomLayout.this);
                thirdLogin.login();
            }
        });
    }

    @Override
    public void onThirdLoginCompelete(String openId, int authType) {
        // A null or empty openId ends the flow: any open dialog is closed and a failure message is
        // shown.
        if (StrUtil.isEmpty(openId)) {
            if (pd != null) {
                pd.dismiss();
            }
            LoggerUtil.show(context, "获取授权信息失败");
            return;
        }
        // Both fields are stored first, because loginByThirdApp reads them instead of taking
        // parameters.
        this.oauthId = openId;
        this.oauthType = authType;

        loginByThirdApp();
    }

    @Override
    public void onThirdLoginError(int errorCode) {
        // Every errorCode gets the same failure toast.
        Toast.makeText(context, "授权失败", Toast.LENGTH_SHORT).show();
    }

    private void loginByThirdApp() {
        // A new dialog is created per attempt, and the field keeps the latest so onDestroy can
        // dismiss it.
        pd = new LXProgressDialog(context, "正在登录");
        pd.show();
        // The cached profile for this id and type is read under the keys thirdLogo, thirdName and
        // thirdGender.
        HashMap<String, String> userInfo = AbsThirdLogin.getThirdPartyInfo(context, oauthId,
                oauthType);
        String logo = userInfo.get("thirdLogo");
        String name = userInfo.get("thirdName");
        String gendar = userInfo.get("thirdGender");
        String token = AbsThirdLogin.getThirdPartyOauthToken(context, oauthId, oauthType);
        AbsThirdLogin.getAccountType(oauthType);
        LoggerUtil.d(TAG, "thirdLogo = " + logo + ",thirdName=" + name + ",thirdGender=" + gendar);
        if ("男".equals(gendar)) {
        } else if ("女".equals(gendar)) {
        }
    }

    private void parseLoginResult(String result) {
        try {
            String apiCode = "";
            JSONObject json = new JSONObject(result);
            long code = json.optLong("code");
            boolean ok = json.optBoolean("ok");
            String msg = json.optString("msg");

            JSONObject body = json.optJSONObject("data");
            int loginStatus = body.optInt("loginStatus");
            apiCode = body.optString("apiCode");
            String mobile = body.optString("mobile");

            if (ok) {
                if (loginStatus == 2 && StrUtil.isNotEmpty(mobile) || (oauthType == 4 && StrUtil.isEmpty(mobile))) {
                    return;
                }

                LoginHandler.enterMainAct(context);
                context.finish();
            } else {
                LoggerUtil.show(context, msg);
            }
        } catch (Exception e) {
            LoggerUtil.show(context, "未知错误");
        }
    }

    public void onDestroy() {
        // The reference is cleared after dismissing, so a second onDestroy call does nothing with
        // it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        if (thirdLogin != null) {
            thirdLogin.onDestory();
        }
    }

}
