/*
 * WeChat authorization: login() sends a SendAuth request through the WXUtil API and subscribes to
 * EventBus. The response comes back as an Intent with ACTION_WX_AUTH carrying a Bundle under
 * KEY_AUTH_DATA, and the code found in that Bundle serves as both the openId given to the listener
 * and the stored token.
 */
package basic.common.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import basic.common.util.StrUtil;
import basic.common.wx.WXUtil;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微信授权：发出 SendAuth 请求，WXEntryActivity 收到应答后以 EventBus 的Intent转回。
 * 得到的授权code交给自己的服务器作为帐号标识(由服务器向微信换取用户)
 */
public class WXThirdLogin extends AbsThirdLogin {

    public static final String AUTH_STATE = "get_auth_wx_calendar";
    public static final String ACTION_WX_AUTH = "com.tixa.plugin.login.thirdLogin_WX";
    public static final String KEY_AUTH_DATA = "key_auth_data";

    public WXThirdLogin(Activity context, OnThirdLoginListener listener) {
        super(context, TYPE_WX, listener);
    }

    @Override
    public void login() {
        IWXAPI api = WXUtil.getWXApi(context);
        // Without WeChat installed the request is never sent and the error is reported
        // immediately.
        if (!api.isWXAppInstalled()) {
            notifyError(type);
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AUTH_STATE;
        // If sendReq refuses the request no response will come, so the subscription is undone
        // here.
        if (!api.sendReq(req)) {
            EventBus.getDefault().unregister(this);
            notifyError(type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
        if (intent == null || !ACTION_WX_AUTH.equals(intent.getAction())) {
            return;
        }
        EventBus.getDefault().unregister(this);
        Bundle bundle = intent.getBundleExtra(KEY_AUTH_DATA);
        // A missing bundle or a missing token key both lead to notifyError.
        String code = bundle == null ? null : bundle.getString("_wxapi_sendauth_resp_token");
        if (StrUtil.isEmpty(code)) {
            notifyError(type);
            return;
        }
        // No profile is available at this point, so logo, name and gender are stored empty and the
        // code fills both the openId and the token slots.
        saveThirdPartyInfo(context, code, type, "", "", "", code);
        notifyComplete(code);
    }

    @Override
    public void onDestory() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestory();
    }
}
