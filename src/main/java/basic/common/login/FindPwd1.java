/*
 * First step of password recovery. The user enters a mobile number, requests an SMS code and
 * submits it. On success, the number, the server's safeCode and the title go to FindPwd2, and this
 * screen closes. The taps go to the inherited getAuthCodeFromServer and checkAuthCodeFromServer.
 * The overridden sendGetAuthCodeRequest and sendCheckAuthCodeRequest supply the LoginHandler calls
 * for each step, and the two completion overrides read the JSON reply. Three view setters restyle
 * the code field's right-hand text for the idle, fetching and countdown states.
 */
package basic.common.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import basic.common.http.HttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.widget.application.LXApplication;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步
 */
public class FindPwd1 extends BaseSmsAuthCodeAct {
   
    private View rootView;
    public TextView tv_phone;

    public Button btngoon;
    public LoginEditLayout cvsingleauthcode;
    public LoginEditLayout cvsinglemobile;
    // 页面标题
    private String title = "找回密码";
    public Topbar topbar ;
    public ImageView iv_bind;
    
    @Override
    protected int getInflateLayout() {
        return R.layout.act_login_find_pwd_1;
    }

    @Override
    protected void setUpView(View rootView) {
        // Keeps the inflated root so getRootView can hand it back later.
        setRootView(rootView);

        // 获取title内容
        title = this.getIntent().getStringExtra("title");

        btngoon = (Button) findViewById(R.id.btn_goon);
        cvsingleauthcode = (LoginEditLayout) findViewById(R.id.cv_single_authcode);
        cvsinglemobile = (LoginEditLayout) findViewById(R.id.cv_single_mobile);
        topbar = (Topbar) findViewById(R.id.topbar);
        iv_bind = $(R.id.iv_bind);
        tv_phone = $(R.id.tv_phone);
        iv_bind.setVisibility(View.GONE);
        // These calls come after every lookup above, because initStyle and initClcik dereference
        // the view fields.
        mainBgd();
        initStyle();
        initClcik();
        showStyle();

    }
    
    private void mainBgd() {
        
        
    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void onDestroy() {
        super.onDestroy();
    };

    @Override
    public String getStatisticsEventId() {
        return "page_forget_pwd_verification";
    }

    /**
     * 重置获取验证码完成view
     */
    public void onResetSendCodeView() {
        // Returns the send button to a clickable idle state so the user can request a new code.
        cvsingleauthcode.setRightText("发送验证码");
        cvsingleauthcode.getRightText().setEnabled(true);
        cvsingleauthcode.setRightImg(R.drawable.bg_login_get_code_bg);
        cvsingleauthcode.getRightText().setTextColor(
                getResources().getColor(R.color.public_txt_color_6a70f8));

    }

    /**
     * 获取到验证码以后按钮不可的情况 view
     * 
     * @param time
     */
    public void setSendCodeUnEnableView(int time) {
        // Disables the button before relabelling it, so it cannot be tapped during the countdown;
        // a time of 45 shows "重发验证码(45)".
        cvsingleauthcode.getRightText().setEnabled(false);
        cvsingleauthcode.setRightText("重发验证码(" + time + ")");
        cvsingleauthcode.setRightImg(R.drawable.bg_login_get_code_again_bg);
        cvsingleauthcode.getRightText().setTextColor(
                getResources().getColor(R.color.public_txt_color_666666));

    }

    /**
     * 设置获取验证码进行中的view
     */
    public void setSendCodeCommingView() {
        // Disabled while the request is in flight, so repeated taps cannot fire duplicate SMS
        // requests.
        cvsingleauthcode.getRightText().setEnabled(false);
        cvsingleauthcode.setRightText("正在获取...");
        cvsingleauthcode.setRightImg(R.drawable.bg_login_get_code_bg);
        cvsingleauthcode.getRightText().setTextColor(
                getResources().getColor(R.color.public_txt_color_6a70f8));

    }

    @Override
    public void onGetAuthdCodeComplete(String result) {
        // Dismissed first, so the dialog closes on every outcome, including a parse failure.
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(result);

            // optBoolean gives false when "ok" is missing, so a reply without it counts as failure
            // and shows msg.
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                cvsingleauthcode.getEditText().requestFocus();
                // Focus moves to the code field, then the inherited countdown starts.
                startCountThread();
            } else {
                LoggerUtil.show(context, msg);
                resetSendCode();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not JSON is shown as an unknown-account message, and the send button
            // is reset.
            LoggerUtil.show(context, "输入帐号不存在，请重新输入...");
            resetSendCode();
        }
    }

    @Override
    public void onCheckAuthCodeComplete(String result) {
        dismissProgressDialog();
        try {
            JSONObject jsonObject = new JSONObject(result);

            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                JSONObject body = jsonObject.optJSONObject("data");
                String safeCode = body.optString("safeCode");

                // The extra keys phoneStr, safeCode and title must match the ones FindPwd2.init
                // reads.
                Intent intent = new Intent(context, FindPwd2.class);
                intent.putExtra("phoneStr", cvsinglemobile.getEditText().getText().toString());
                intent.putExtra("safeCode", safeCode);
                intent.putExtra("title", title);
                startActivity(intent);
                // Finishing here keeps Back from FindPwd2 from returning to this step.
                finish();
            } else {
                // A rejected code clears the inherited canMatchCodeFromSMS flag before the server
                // message is shown.
                canMatchCodeFromSMS = false;
                LoggerUtil.show(context, msg);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LoggerUtil.show(context, "帐号不存在");
        }

    }

    private void initStyle() {
        // 自动设置上次使用登录方式的号码
        String mobile = LoginHandler.getLatestLoginName(context);
        // The number is prefilled only when it exists, the app is logged in and the latest login
        // used auth type 0.
        if (mobile != null && LXApplication.getInstance().isLogin()
                && LoginHandler.getLatestLoginAuthType(context) == 0) {
            cvsinglemobile.getEditText().setText(mobile);
            // Puts the caret after the prefilled number.
            cvsinglemobile.getEditText().setSelection(mobile.length());
        }
        cvsinglemobile.setIcon(R.drawable.login_icon_phone);
        cvsingleauthcode.setIcon(R.drawable.login_icon_code);

        cvsingleauthcode.setEditTextHint("请输入验证码");
        cvsingleauthcode.setRightImg(R.drawable.bg_login_get_code_bg);

        cvsingleauthcode.getRightText().setTextColor(
                getResources().getColor(R.color.public_txt_color_6a70f8));
        cvsingleauthcode.setRightText("获取验证码");

        // 初始化topbar
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle(title);
        // Only button 1 acts, and it simply closes this step.
        topbar.setmListener(new Topbar.TopBarListener() {
            @Override
            public void onButton3Click(View v) {
            }

            @Override
            public void onButton2Click(View v) {
            }

            @Override
            public void onButton1Click(View v) {
                finish();
            }
        });

    }

    /**
     * 添加点击事件
     */
    private void initClcik() {
        btngoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The continue button submits the mobile and code fields together for server
                // verification.
                checkAuthCodeFromServer(cvsinglemobile.getEditText(),
                        cvsingleauthcode.getEditText());
            }
        });

        cvsingleauthcode.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right-hand text of the code field doubles as the request-code button.
                getAuthCodeFromServer(cvsinglemobile.getEditText());
            }
        });
    }

    /**
     * 从短信监听获取验证码
     */
    @Override
    public void onGetAuthCodeFromSms(String code) {
        // An intercepted SMS code fills the field and is submitted at once, with no tap on
        // continue.
        cvsingleauthcode.getEditText().setText(code);
        cvsingleauthcode.getEditText().setSelection(code.length());
        checkAuthCodeFromServer(cvsinglemobile.getEditText(), cvsingleauthcode.getEditText());
    }

    public void showStyle() {

    }

    @Override
    protected void onResume() {
        
        super.onResume();
    }

    @Override
    public void sendGetAuthCodeRequest(HttpResponseListener callback) {
        // The mobile text is sent untrimmed, exactly as typed.
        LoginHandler.findPwdSendSMS(cvsinglemobile.getEditText().getText().toString(), callback);
    }

    @Override
    public void sendCheckAuthCodeRequest(HttpResponseListener callback) {
        // The check sends the same untrimmed mobile text along with the typed code.
        LoginHandler.findPwdCheck(cvsinglemobile.getEditText().getText().toString(),
                cvsingleauthcode.getEditText().getText().toString(), callback);
    }

    @Override
    protected void onPause() {
        super.onPause();
      
    }
}
