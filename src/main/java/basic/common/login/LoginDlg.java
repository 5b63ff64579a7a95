/*
 * Password login screen: the user enters a mobile number and password, and both the continue
 * button and Enter in the password field first request READ_PHONE_STATE. Once every requested
 * permission is granted, login validates the input and sends it through LoginHandler.
 * parseLoginResult then either stores the returned token and leaves, or passes the server code to
 * parseErrorCode. The mobile and password fields keep the last submitted values so the error path
 * can forward them to the auth-code screen.
 */
package basic.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import basic.common.controller.IPermissionEnum;
import basic.common.http.HTTPException;
import basic.common.http.HttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.util.AndroidSysUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginDlg extends AbsBaseFragmentActivity implements View.OnKeyListener {

    public static final String BUNDLE_PARAM_PASSWORD = "password";
    public static final String BUNDLE_PARAM_MOBILE = "mobile";

    /**
     * parseErrorCode matches -6, -7, -101 and the two forbidden codes below; -1 and 2 match no
     * branch there, so a -1 reply gets the generic failure toast.
     */
    public static final int ERRORCODE_ACCOUNT_NEED_AUTHCODE = -6;// 多次密码错误需要验证码
    public static final int ERRORCODE_ACCOUNT_NEED_AUTHCODE_ERROR = -7;// 验证码不正确
    public static final int ERRORCODE_ACCOUNT_DENINED = -101;// 账户被拒绝登陆，冻结后的处理
    public static final String LOGIN_ACCOUNT_DENINED_STR = "您的帐号存在违规情况，已做“冻结”账户处理。";
    public static final int ERRORCODE_NAME_PWD_WRONG = -1;// 用户名密码错误
    public static final int ERRORCODE_ACCOUNT_INVITATION_CODE = 2;//需要输入激活码

    public static final int ACCOUNT_FORBIDDEN_TEMPORARY = -1014;// 临时禁言
    public static final int ACCOUNT_FORBIDDEN = -1015;// 永久禁言

    /**
     * Read from the onOkActivity intent extra in getBundle; when it is non-empty, a successful
     * login sets RESULT_OK instead of opening the main screen.
     */
    private String onOkActivityName = "";

    private RelativeLayout loginDlgLayout;
    private LoginEditLayout cvsinglemobile;
    private LoginEditLayout cvsingleauthcode;
    private Button btngoon;
    private LXauthBottomLayout loginregauthlayout;
    private TextView tv_reg;
    private TextView tvforgetpwd;
    private Topbar topbar;

    /**
     * Start as empty strings and are set by login only after validation passes, so parseErrorCode
     * receives the values that were actually sent.
     */
    private String mobile;
    private String password;

    public LoginDlg() {
        mobile = "";
        password = "";
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.login_layout;
    }

    @Override
    protected void setUpView(View host) {
        AndroidSysUtil.getStatusBarHeight(context);
        loginDlgLayout = (RelativeLayout) $(R.id.loginDlgLayout);
        btngoon = (Button) $(R.id.btn_goon);
        tvforgetpwd = (TextView) $(R.id.tv_forget_pwd);
        cvsingleauthcode = (LoginEditLayout) $(R.id.cv_single_authcode);
        cvsinglemobile = (LoginEditLayout) $(R.id.cv_single_mobile);
        loginregauthlayout = (LXauthBottomLayout) $(R.id.login_reg_auth_layout);
        tv_reg = (TextView) $(R.id.tv_reg);
        topbar = (Topbar) $(R.id.topbar);
        initStyle();
    }

    private void initStyle() {
        mainBgd();
        cvsinglemobile.setIcon(R.drawable.login_icon_phone);
        cvsingleauthcode.setEditTextHint(getString(R.string.input_pwd_hint));
        cvsingleauthcode.setIcon(R.drawable.login_icon_password);
        cvsingleauthcode.setPasswordStyle();
        cvsingleauthcode.getEditText().setOnKeyListener(this);
        // Prefills the mobile field only when the latest login passport is non-empty and passes
        // verifyPhone, then puts the cursor at its end; a stored value of length 11 gives
        // selection 11.
        if (StrUtil.isNotEmpty(LoginHandler.getLatestLoginPassport(context)) &&
                LoginHandler.verifyPhone(LoginHandler.getLatestLoginPassport(context))) {
            cvsinglemobile.getEditText().setText(LoginHandler.getLatestLoginPassport(context));
            cvsinglemobile.getEditText().setSelection(LoginHandler.getLatestLoginPassport(context).length());
        }

        initClick();
    }

    private void initClick() {
        btngoon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Login is reached only through the permission request; dealPermissionsRequest
                // runs it once every permission is granted.
                requestPermission(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.READ_PHONE_STATE});
            }
        });
        tvforgetpwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent iFindPwd = new Intent(context, FindPwd1.class);
                iFindPwd.putExtra("title", "找回密码");
                startActivity(iFindPwd);
            }
        });
        tv_reg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topbar.setTitle("登录");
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
            }
        });
    }

    private void mainBgd() {
    }

    @Override
    protected void getBundle(Bundle Bundle) {
        onOkActivityName = getIntent().getStringExtra("onOkActivity");
        String msg = getIntent().getStringExtra("msg");
        if (StrUtil.isNotEmpty(msg)) {
        }
    }

    @Override
    public String getStatisticsEventId() {
        return "page_login_phone";
    }

    protected void login(String mobile, String password) {
        // Earlier field errors are cleared first. The checks then run in order: empty mobile,
        // empty password, password format. The first failure marks or reports the problem and
        // returns without sending a request.
        cvsinglemobile.getEditText().setError(null);
        cvsingleauthcode.getEditText().setError(null);
        if (StrUtil.isEmpty(mobile)) {
            cvsinglemobile.getEditText().setError(getString(R.string.login_passport_empty));
            cvsinglemobile.getEditText().requestFocus();
            return;
        }
        if (StrUtil.isEmpty(password)) {
            cvsingleauthcode.getEditText().setError(getString(R.string.login_password_empty));
            cvsingleauthcode.getEditText().requestFocus();
            return;
        }
        if (!LoginHandler.verifyPassword(password)) {
            LoggerUtil.show(context, this.getString(R.string.password_noncompliant));
            return;
        }

        this.mobile = mobile;
        this.password = password;

        showProgressDialog(R.string.logining);
        // Both callbacks dismiss the progress dialog; a network error shows a generic toast, while
        // any reply text, including a failure, goes to parseLoginResult.
        LoginHandler.login(mobile, password, new HttpResponseListener() {

            @Override
            public void onError(Object tag, HTTPException e) {
                dismissProgressDialog();
                LoggerUtil.showNetError(context);
            }

            @Override
            public void onComplete(Object tag, String data) {
                dismissProgressDialog();
                parseLoginResult(data);
            }
        });
    }

    /**
     * 登录成功后返回结果或进入主界面
     */
    protected void startMainAct(Context context) {
        // When onOkActivityName is non-empty, only RESULT_OK is set and the main screen is not
        // opened; parseLoginResult finishes the activity afterwards in both cases.
        if (StrUtil.isNotEmpty(onOkActivityName)) {
            setResult(Activity.RESULT_OK);
        } else {
            LoginHandler.enterMainAct(context);
        }
    }

    /**
     * 从数据字符串中解析状态和其他数据
     *
     * @param result
     */
    public void parseLoginResult(String result) {
        try {
            // Expects code, ok, msg and a data object holding loginStatus and apiCode; if data is
            // missing, dataJason is null and the resulting exception falls to the catch block.
            JSONObject resJson = new JSONObject(result);
            long status = resJson.optLong("code");
            boolean ok = resJson.optBoolean("ok");
            resJson.optString("msg");
            JSONObject dataJason = resJson.optJSONObject("data");
            int loginStatus = dataJason.optInt("loginStatus");
            String apiCode = dataJason.optString("apiCode");

            if (ok) {
                // With loginStatus 2 the apiCode is stored as the token but startMainAct is
                // skipped; any other status also calls it, and both paths finish this screen.
                if (loginStatus == 2) {
                    LXApplication.getInstance().getAccountInfo().setToken(apiCode);
                } else {
                    LXApplication.getInstance().getAccountInfo().setToken(apiCode);
                    startMainAct(context);
                }
                this.finish();
            } else {
                parseErrorCode(context, mobile, password, status, resJson.optString("msg"));
            }
        } catch (Exception e) {
            long status = 0;
            try {
                // A reply that is not JSON is tried as a bare code: for "-6", JSON parsing throws,
                // parseLong gives -6 and the user goes to the auth-code screen. Non-numeric text
                // leaves status 0, which gets the generic failure toast with an empty message.
                status = Long.parseLong(result);
            } catch (NumberFormatException ne) {
            }
            parseErrorCode(context, mobile, password, status, "");
        }
    }

    /**
     * 错误码解析
     *
     * @param context
     * @param mobile
     */
    public static void parseErrorCode(Context context, String mobile, String password, long errorcode, String msg) {
        // A null context does nothing. For -6, LoginAuthCodeAct opens with the mobile and password
        // extras, and the context is finished if it is an Activity. For -101, -1014 or -1015,
        // LoginMsgDialogAct shows msg, or the frozen-account text when msg is empty.
        if (context != null) {
            if (errorcode == ERRORCODE_ACCOUNT_NEED_AUTHCODE) {
                Intent it = new Intent(context, LoginAuthCodeAct.class);
                it.putExtra(LoginDlg.BUNDLE_PARAM_MOBILE, mobile);
                it.putExtra(LoginDlg.BUNDLE_PARAM_PASSWORD, password);
                context.startActivity(it);
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            } else if (errorcode == ERRORCODE_ACCOUNT_NEED_AUTHCODE_ERROR) {
                LoggerUtil.show(context, "验证码不正确");
            } else if (errorcode == ERRORCODE_ACCOUNT_DENINED || errorcode == ACCOUNT_FORBIDDEN_TEMPORARY ||
                    errorcode == ACCOUNT_FORBIDDEN) {
                Intent it = new Intent(context, LoginMsgDialogAct.class);
                it.putExtra("msg", StrUtil.isEmpty(msg) ? LoginDlg.LOGIN_ACCOUNT_DENINED_STR : msg);
                context.startActivity(it);
            } else {
                LoggerUtil.show(context, context.getString(R.string.login_faile) + ":" + msg);
            }
        }
    }

    @Override
    public boolean dealPermissionsRequest(int requestCode, IPermissionEnum.PERMISSION[] needPermissions, boolean[] status) {
        // Uses the current field texts, not the saved mobile and password fields; returns true
        // whether or not login was attempted.
        if (isAllPermissionGranted(status)) {
            // 权限已全部同意，直接登录
            login(cvsinglemobile.getEditTextString(), cvsingleauthcode.getEditTextString());
        }
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter triggers the request, so the matching key-up does not send a
        // second one; returning false leaves the key to normal handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            requestPermission(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.READ_PHONE_STATE});
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (loginregauthlayout != null) {
            loginregauthlayout.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void enableTopbarShadow() {

    }
}
