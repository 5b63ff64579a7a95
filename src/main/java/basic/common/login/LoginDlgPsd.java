/*
 * Behaves as LoginDlg and only reports its own statistics page id.
 */
package basic.common.login;

/**
 * 密码登录(从手机验证码登录页进入)：与 LoginDlg 相同
 */
public class LoginDlgPsd extends LoginDlg {

    @Override
    public String getStatisticsEventId() {
        return "page_login_password";
    }
}
