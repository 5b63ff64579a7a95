/*
 * Screen for binding a mobile number to the current account. It reuses the find-password step-one
 * layout, shows the bind image and labels the buttons for binding. The right-hand text of the code
 * row requests an SMS code of type SMS_TYPE_BIND. The main button, or a code read from SMS, calls
 * LoginHandler.bindMobile. A 200 reply asks for the profile to be reloaded and closes the screen.
 */
package basic.common.login;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import basic.common.http.HttpResponseListener;
import basic.common.util.ServerCodeUtil;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.helper.IntentHelper;

import org.json.JSONObject;

/**
 * 绑定手机号：获取短信验证码，校验通过即绑定到当前帐号，然后更新自己的资料
 */
public class BindMobileAct extends BaseSmsAuthCodeAct {

    private Topbar topbar;
    private Button btngoon;
    private LoginEditLayout cvsinglemobile;
    private LoginEditLayout cvsingleauthcode;

    @Override
    protected int getInflateLayout() {
        return R.layout.act_login_find_pwd_1;
    }

    @Override
    protected void setUpView(View view) {
        topbar = $(R.id.topbar);
        btngoon = $(R.id.btn_goon);
        cvsinglemobile = $(R.id.cv_single_mobile);
        cvsingleauthcode = $(R.id.cv_single_authcode);
        ImageView ivBind = $(R.id.iv_bind);
        // iv_bind is made visible here, so other screens that share this layout can leave it
        // hidden.
        ivBind.setVisibility(View.VISIBLE);

        topbar.setTitle("绑定手机号");
        cvsinglemobile.setIcon(R.drawable.login_icon_phone);
        cvsingleauthcode.setIcon(R.drawable.login_icon_code);
        cvsingleauthcode.setEditTextHint(getString(R.string.input_authcode_hint));
        // Applies the enabled colours and background; the next line then replaces its text with
        // the first-time label.
        onResetSendCodeView();
        cvsingleauthcode.setRightText("获取验证码");
        btngoon.setText("绑定");

        cvsingleauthcode.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From this tap on, an incoming SMS code is filled in and submitted automatically.
                canMatchCodeFromSMS = true;
                getAuthCodeFromServer(cvsinglemobile.getEditText());
            }
        });
        btngoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAuthCodeFromServer(cvsinglemobile.getEditText(), cvsingleauthcode.getEditText());
            }
        });
    }

    @Override
    public void onResetSendCodeView() {
        cvsingleauthcode.setRightText("发送验证码");
        cvsingleauthcode.getRightText().setEnabled(true);
        cvsingleauthcode.setRightImg(R.drawable.bg_login_get_code_bg);
        cvsingleauthcode.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_f54b5b));
    }

    @Override
    public void setSendCodeUnEnableView(int lastTime) {
        cvsingleauthcode.getRightText().setEnabled(false);
        // resend_authcode_not_line is formatted with the seconds left, for example 60 and then 59,
        // as the countdown ticks.
        cvsingleauthcode.setRightText(String.format(getString(R.string.resend_authcode_not_line), lastTime));
        cvsingleauthcode.setRightImg(R.drawable.bg_login_get_code_again_bg);
        cvsingleauthcode.getRightText().setTextColor(getResources().getColor(R.color.public_txt_color_666666));
    }

    @Override
    public void setSendCodeCommingView() {
        // Disabled without changing colours; either startCountThread or resetSendCode restyles it
        // when the reply comes.
        cvsingleauthcode.getRightText().setEnabled(false);
        cvsingleauthcode.setRightText("正在获取...");
    }

    @Override
    public void onGetAuthdCodeComplete(String response) {
        dismissProgressDialog();
        try {
            int code = new JSONObject(response).optInt("code");
            // Only code 200 starts the countdown. Any other code shows the server's message for it
            // and re-enables the button.
            if (code == 200) {
                cvsingleauthcode.getEditText().requestFocus();
                startCountThread();
                showToast(R.string.authcode_sended);
            } else {
                showToast(ServerCodeUtil.getInstance().getErrorHite(code));
                resetSendCode();
            }
        } catch (Exception e) {
            // A reply that is not JSON is treated as a failure, and the button is re-enabled.
            showToast(R.string.reg_info_error);
            resetSendCode();
        }
    }

    @Override
    public void onCheckAuthCodeComplete(String response) {
        dismissProgressDialog();
        try {
            int code = new JSONObject(response).optInt("code");
            if (code == 200) {
                // Stops the countdown before finishing, so no ticks reach this activity after it
                // closes.
                resetSendCode();
                showToast("绑定成功");
                // Sends the profile-needed request that AccountSwitcher answers by fetching the
                // account's profile again, so the newly bound mobile shows up.
                IntentHelper.sendUpdateProfileNeed(eventBus);
                finish();
            } else {
                showToast(ServerCodeUtil.getInstance().getErrorHite(code));
                // After a rejected code, later SMS are no longer auto-submitted until the user
                // requests a code again.
                canMatchCodeFromSMS = false;
            }
        } catch (Exception e) {
            showToast(R.string.reg_info_error);
        }
    }

    @Override
    public void onGetAuthCodeFromSms(String authCode) {
        cvsingleauthcode.getEditText().setText(authCode);
        // Puts the cursor after the filled-in code before it is submitted.
        cvsingleauthcode.getEditText().setSelection(authCode.length());
        checkAuthCodeFromServer(cvsinglemobile.getEditText(), cvsingleauthcode.getEditText());
    }

    @Override
    public void sendGetAuthCodeRequest(HttpResponseListener listener) {
        // Both requests read the trimmed text of the rows, not the raw EditText contents.
        LoginHandler.sendSMS(cvsinglemobile.getEditTextString(), LoginHandler.SMS_TYPE_BIND, listener);
    }

    @Override
    public void sendCheckAuthCodeRequest(HttpResponseListener listener) {
        LoginHandler.bindMobile(cvsinglemobile.getEditTextString(), cvsingleauthcode.getEditTextString(), listener);
    }
}
