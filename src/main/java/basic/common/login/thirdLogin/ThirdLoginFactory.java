/*
 * Maps a type constant to its AbsThirdLogin implementation. Any type other than TYPE_WX or
 * TYPE_QQ, TYPE_WEIBO included, gets an implementation whose login() reports an error at once.
 */
package basic.common.login.thirdLogin;

import android.app.Activity;

/**
 * 按类型创建第三方授权：4 微信，9 QQ，其它(1 微博)没有可用的SDK
 */
public class ThirdLoginFactory {

    public static AbsThirdLogin createThirdLogin(Activity context, int type, AbsThirdLogin.OnThirdLoginListener listener) {
        switch (type) {
            case AbsThirdLogin.TYPE_WX:
                return new WXThirdLogin(context, listener);
            case AbsThirdLogin.TYPE_QQ:
                return new QQThirdLogin(context, listener);
            default:
                return new UnsupportedThirdLogin(context, type, listener);
        }
    }

    /**
     * 没有SDK的第三方(微博)：授权直接失败
     */
    static class UnsupportedThirdLogin extends AbsThirdLogin {

        UnsupportedThirdLogin(Activity context, int type, OnThirdLoginListener listener) {
            super(context, type, listener);
        }

        @Override
        public void login() {
            // The failure reaches the listener inside the caller's own login() call, before it
            // returns.
            notifyError(type);
        }
    }
}
