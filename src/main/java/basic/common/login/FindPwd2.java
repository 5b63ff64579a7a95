/*
 * Second step of password recovery. It reads the phone number, safeCode and title handed over by
 * FindPwd1. The user types a new password twice, and it is sent with the number and safeCode to
 * LoginHandler.findPwdReset. The class fills the CustomLoginAct hooks: initStyle turns two edit
 * layouts into password fields, verificationText gates the input, sendRequestToServer builds the
 * request and dealNetResult reads the JSON reply.
 */
package basic.common.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import basic.common.http.HttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.util.StrUtil;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第二步
 * 
 */
public class FindPwd2 extends CustomLoginAct {

    private String phoneStr;
    private String safeCode;
    // 页面标题
    private String title = "找回密码";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    private void init() {
        // These keys match the extras FindPwd1 puts before starting this screen.
        phoneStr = this.getIntent().getStringExtra("phoneStr");
        safeCode = this.getIntent().getStringExtra("safeCode");
        // 获取title内容
        title = this.getIntent().getStringExtra("title");
    }

    @Override
    public String getStatisticsEventId() {
        return "page_forget_pwd_reset_pwd";
    }

    @Override
    public void initStyle() {
        cvEditLayout_1.setIcon(R.drawable.login_icon_password);
        cvEditLayout_2.setIcon(R.drawable.login_icon_password);

        cvEditLayout_1.setEditTextHint("请输入新密码");
        cvEditLayout_2.setEditTextHint("确认新密码");

        // Both fields use password styling, for the new password and its confirmation.
        cvEditLayout_1.setPasswordStyle();
        cvEditLayout_2.setPasswordStyle();

        // 初始化topbar
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle(title);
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

    @Override
    public void sendRequestToServer(HttpResponseListener callBack) {
        // Trimmed the same way verificationText trims it, so the password that was validated is
        // the one sent.
        String newPsw = cvEditLayout_1.getEditText().getText().toString().trim();
        LoginHandler.findPwdReset(phoneStr, safeCode, newPsw, callBack);
    }

    @Override
    public void dealNetResult(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing "ok" reads as false, so the reply falls into the failure toast.
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");

            if (ok) {
                LoggerUtil.show(context, getString(R.string.find_pwd_success));
                // Only this screen closes, since FindPwd1 already finished itself before starting
                // it.
                finish();
            } else {
                LoggerUtil.show(context, getString(R.string.update_pwd_fail));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LoggerUtil.show(context, getString(R.string.update_pwd_fail));
        }
    }

    @Override
    public boolean verificationText() {
        // Checks run in order: new password empty, password format, confirmation empty, then
        // mismatch; the first failure shows a toast and returns false.
        String newPsw = cvEditLayout_1.getEditText().getText().toString().trim();
        String confirmPsw = cvEditLayout_2.getEditText().getText().toString().trim();
        // 密码为空
        if (StrUtil.isEmpty(newPsw)) {
            Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!LoginHandler.verifyPassword(newPsw)) {
            Toast.makeText(context, "密码不符合规范", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // 确认密码为空
        if (StrUtil.isEmpty(confirmPsw)) {
            Toast.makeText(context, "请再输人一次密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        
        // 判断两次密码是否一致
        if (!newPsw.equals(confirmPsw)) {
            // For example, "abc123" against "abc124" shows this toast and empties both fields, so
            // the user retypes the pair.
            Toast.makeText(context, "两次输入的密码不一样请重新输入！", Toast.LENGTH_SHORT).show();
            cvEditLayout_1.getEditText().setText("");
            cvEditLayout_2.getEditText().setText("");
            return false;
        }

        return true;

    }
}
