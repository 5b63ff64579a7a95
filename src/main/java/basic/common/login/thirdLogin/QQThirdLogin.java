/*
 * QQ authorization: login() subscribes to EventBus and starts QQCallBackAct with a response
 * action. The Intent event that matches it brings back the openId, the token and the raw profile
 * JSON, which are saved under the QQ type before the listener is given the openId.
 */
package basic.common.login.thirdLogin;

import android.app.Activity;
import android.content.Intent;

import basic.common.login.QQCallBackAct;
import basic.common.util.StrUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * QQ授权：由 QQCallBackAct 登录并取用户资料，结果以 EventBus 的Intent传回
 */
public class QQThirdLogin extends AbsThirdLogin {

    public static final String ACTION_QQ_LOGIN_RESPONSE = "com.lanterel.instantgame.action.thirdLogin.qq";

    public QQThirdLogin(Activity context, OnThirdLoginListener listener) {
        super(context, TYPE_QQ, listener);
    }

    @Override
    public void login() {
        // The isRegistered check keeps a repeated login() from registering twice, which EventBus
        // refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = new Intent(context, QQCallBackAct.class);
        intent.putExtra(QQCallBackAct.KEY_ACT_TYPE, QQCallBackAct.TYPE_LOGIN_ACT);
        intent.putExtra(QQCallBackAct.KEY_RESPONSE_ACTION, ACTION_QQ_LOGIN_RESPONSE);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent intent) {
        // Other Intents posted on the bus are ignored and leave the subscription in place.
        if (intent == null || !ACTION_QQ_LOGIN_RESPONSE.equals(intent.getAction())) {
            return;
        }
        // Unregistering first makes the handler fire once per login() call.
        EventBus.getDefault().unregister(this);
        String openId = intent.getStringExtra(QQCallBackAct.KEY_RESPONSE_OPENID);
        String token = intent.getStringExtra(QQCallBackAct.KEY_RESPONSE_ACCESSTOKEN);
        String data = intent.getStringExtra(QQCallBackAct.KEY_RESPONSE_DATA);
        // 取消、失败时没有任何数据
        if (StrUtil.isEmpty(openId) || StrUtil.isEmpty(data)) {
            notifyError(type);
            return;
        }
        // A profile that fails to parse is only logged, and the openId is still reported as a
        // success.
        try {
            JSONObject json = new JSONObject(data);
            saveThirdPartyInfo(context, openId, type, json.optString("figureurl_qq_2"), json.optString("nickname"),
                    json.optString("gender"), token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyComplete(openId);
    }

    @Override
    public void onDestory() {
        // Covers a page that ends before any response arrives.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestory();
    }
}
