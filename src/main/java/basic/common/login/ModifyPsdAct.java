/*
 * Password-change screen built on CustomLoginAct's hooks: the first input takes the old password
 * and the second the new one. verificationText checks them, sendRequestToServer posts both through
 * LoginHandler.modifyPwd, and dealNetResult reads the reply's code.
 */
package basic.common.login;

import android.view.View;

import basic.common.http.HttpResponseListener;
import basic.common.util.ServerCodeUtil;
import basic.common.util.StrUtil;
import basic.common.widget.view.Topbar;

import com.lanterel.instantgame.R;

import org.json.JSONObject;

/**
 * 修改登录密码：原密码和新密码
 */
public class ModifyPsdAct extends CustomLoginAct {

    @Override
    public void initStyle() {
        cvEditLayout_1.setIcon(R.drawable.login_icon_password);
        cvEditLayout_2.setIcon(R.drawable.login_icon_password);
        cvEditLayout_1.setEditTextHint("请输入原密码");
        cvEditLayout_2.setEditTextHint("请输入新密码");
        cvEditLayout_1.setPasswordStyle();
        cvEditLayout_2.setPasswordStyle();

        topbar.setTitle("修改登陆密码");
    }

    /**
     * Stops with a toast at the first problem found: empty old password, then empty new password,
     * then a new password rejected by LoginHandler.verifyPassword. The old password is only
     * checked for emptiness.
     */
    @Override
    public boolean verificationText() {
        String oldPsw = cvEditLayout_1.getEditTextString();
        String newPsw = cvEditLayout_2.getEditTextString();
        if (StrUtil.isEmpty(oldPsw)) {
            showToast("请输入原密码");
            return false;
        }
        if (StrUtil.isEmpty(newPsw)) {
            showToast("请输入新密码");
            return false;
        }
        if (!LoginHandler.verifyPassword(newPsw)) {
            showToast(R.string.password_noncompliant);
            return false;
        }
        return true;
    }

    @Override
    public void sendRequestToServer(HttpResponseListener callBack) {
        LoginHandler.modifyPwd(cvEditLayout_1.getEditTextString(), cvEditLayout_2.getEditTextString(), callBack);
    }

    /**
     * A code of 200 closes the page. Any other code, including 0 when the key is missing, shows
     * ServerCodeUtil's text for that code, and a reply that is not JSON shows the generic failure
     * string.
     */
    @Override
    public void dealNetResult(String result) {
        try {
            int code = new JSONObject(result).optInt("code");
            if (code == 200) {
                showToast("密码修改成功");
                finish();
            } else {
                showToast(ServerCodeUtil.getInstance().getErrorHite(code));
            }
        } catch (Exception e) {
            showToast(R.string.update_pwd_fail);
        }
    }

    @Override
    public String getStatisticsEventId() {
        return "page_modify_pwd";
    }
}
