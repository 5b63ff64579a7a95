/*
 * Base activity for screens that request and check an SMS code. getAuthCodeFromServer checks the
 * mobile, shows the "requesting" view and sends the subclass's request. The subclass then calls
 * startCountThread on success, which runs a 60-second countdown on a main-thread Handler, or
 * resetSendCode on failure. A broadcast receiver registered in onCreate pulls a 4–6 digit code
 * from incoming SMS, but only while canMatchCodeFromSMS is true, and hands it to
 * onGetAuthCodeFromSms. onDestroy stops the countdown and unregisters the receiver.
 */
package basic.common.login;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import basic.common.http.HTTPException;
import basic.common.http.HttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.util.StrUtil;
import basic.common.widget.activity.AbsBaseFragmentActivity;

import com.lanterel.instantgame.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信验证码页面的基类：获取验证码(含倒计时)、校验验证码，以及从收到的短信中自动读出验证码。
 * 子类提供请求本身和各状态下"获取验证码"按钮的样子。
 */
public abstract class BaseSmsAuthCodeAct extends AbsBaseFragmentActivity {

    /** 重发验证码的等待秒数 */
    public static final int COUNT_SECONDS = 60;
    // 短信中的验证码：4到6位数字
    private static final Pattern SMS_CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    /** 为true时，收到的短信里的验证码会自动填入并提交 */
    protected boolean canMatchCodeFromSMS = false;

    /**
     * Created and registered in onCreate; set to null after unregistering so a second onDestroy
     * path does not unregister twice.
     */
    private SMSReceiver smsReceiver;
    private final Handler countHandler = new Handler();
    /**
     * Seconds still to wait. The countdown runnable lowers it by one each second until it reaches
     * 0.
     */
    private int lastSeconds;
    /**
     * One tick per second. For example, startCountThread shows 60, then 59 after one second, down
     * to 1. The tick that reaches 0 restores the button after 60 seconds instead of posting again.
     */
    private final Runnable countRunnable = new Runnable() {
        @Override
        public void run() {
            lastSeconds--;
            if (lastSeconds <= 0) {
                onResetSendCodeView();
            } else {
                setSendCodeUnEnableView(lastSeconds);
                countHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SMS_CODE pattern requires a run of exactly 4 to 6 digits with no digit on either
        // side. "code 482913, valid" yields 482913, while "1234567" has no match because every 4–6
        // digit slice touches another digit. Only the first match is used.
        smsReceiver = new SMSReceiver(this, new SMSReceiver.OnReceiveListener() {
            @Override
            public void onRceiveSMS(String body) {
                // Incoming SMS are ignored unless a code was requested on this screen, so
                // unrelated messages are not submitted.
                if (!canMatchCodeFromSMS) {
                    return;
                }
                Matcher matcher = SMS_CODE.matcher(body);
                if (matcher.find()) {
                    onGetAuthCodeFromSms(matcher.group(1));
                }
            }
        });
        IntentFilter filter = new IntentFilter(SMSReceiver.SMS_RECEIVE_ACTION);
        // Ranks this receiver just below the highest priority an IntentFilter allows.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        registerReceiver(smsReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so the countdown does not call into the views of a destroyed
        // activity.
        countHandler.removeCallbacks(countRunnable);
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 手机号通过检查后请求验证码
     */
    public void getAuthCodeFromServer(EditText mobileEdit) {
        if (!verifiMobile(mobileEdit)) {
            return;
        }
        // Disables the button before the request goes out, so a second tap cannot send another
        // request while waiting.
        setSendCodeCommingView();
        showProgressDialog();
        sendGetAuthCodeRequest(new HttpResponseListener() {
            @Override
            public void onComplete(Object tag, String data) {
                // The progress dialog stays up here; the subclass's onGetAuthdCodeComplete must
                // dismiss it.
                onGetAuthdCodeComplete(data);
            }

            @Override
            public void onError(Object tag, HTTPException e) {
                dismissProgressDialog();
                LoggerUtil.showNetError(context);
                // A failed request re-enables the button at once, with no countdown.
                resetSendCode();
            }
        });
    }

    /**
     * 手机号和验证码都通过检查后向服务器校验
     */
    public void checkAuthCodeFromServer(EditText mobileEdit, EditText authCodeEdit) {
        // Stops at the first failed check, so only one toast is shown.
        if (!verifiMobile(mobileEdit) || !verifiAuthCode(authCodeEdit)) {
            return;
        }
        showProgressDialog();
        sendCheckAuthCodeRequest(new HttpResponseListener() {
            @Override
            public void onComplete(Object tag, String data) {
                onCheckAuthCodeComplete(data);
            }

            @Override
            public void onError(Object tag, HTTPException e) {
                // The countdown is not touched on a failed check, because the code already sent
                // may still be valid.
                dismissProgressDialog();
                LoggerUtil.showNetError(context);
            }
        });
    }

    /**
     * 验证码已发出：开始倒计时，结束前不能再次获取
     */
    public void startCountThread() {
        // Removing any pending tick first keeps a single runnable running; without it, two ticks
        // could each take a second off lastSeconds every second.
        countHandler.removeCallbacks(countRunnable);
        lastSeconds = COUNT_SECONDS;
        setSendCodeUnEnableView(lastSeconds);
        countHandler.postDelayed(countRunnable, 1000);
    }

    /**
     * 停止倒计时，恢复"获取验证码"
     */
    public void resetSendCode() {
        countHandler.removeCallbacks(countRunnable);
        // Zeroing keeps lastSeconds consistent with the re-enabled button.
        lastSeconds = 0;
        onResetSendCodeView();
    }

    public boolean verifiMobile(EditText mobileEdit) {
        String mobile = mobileEdit.getText().toString().trim();
        // An empty or all-space mobile focuses the field; a wrong format only shows the toast.
        if (StrUtil.isEmpty(mobile)) {
            showToast(R.string.input_mobile);
            mobileEdit.requestFocus();
            return false;
        }
        // Checked with LoginHandler.verifyPhone, which trims and requires 11 digits starting with
        // 1 and then 3–9.
        if (!LoginHandler.verifyPhone(mobile)) {
            showToast(R.string.moible_noncompliant);
            return false;
        }
        return true;
    }

    public boolean verifiAuthCode(EditText authCodeEdit) {
        if (StrUtil.isEmpty(authCodeEdit.getText().toString().trim())) {
            showToast(R.string.authritycode_cant_empty);
            authCodeEdit.requestFocus();
            return false;
        }
        return true;
    }

    /** 恢复可获取验证码的样子 */
    public abstract void onResetSendCodeView();

    /** 倒计时中，lastTime 为剩余秒数 */
    public abstract void setSendCodeUnEnableView(int lastTime);

    /** 正在获取验证码 */
    public abstract void setSendCodeCommingView();

    /** 获取验证码的应答 */
    public abstract void onGetAuthdCodeComplete(String response);

    /** 校验验证码的应答 */
    public abstract void onCheckAuthCodeComplete(String response);

    /** 从短信中读到了验证码 */
    public abstract void onGetAuthCodeFromSms(String authCode);

    /**
     * Must pass the listener on so getAuthCodeFromServer can route the reply to
     * onGetAuthdCodeComplete.
     */
    public abstract void sendGetAuthCodeRequest(HttpResponseListener listener);

    public abstract void sendCheckAuthCodeRequest(HttpResponseListener listener);
}
