/*
 * Turns each raw response into either onSucceed with the parsed JSON object or a series of onError
 * calls. A response succeeds only when its "code" field is 200. Other codes get their message from
 * ServerCodeUtil, while transport errors and exceptions get empty strings. Subclasses must
 * implement the two-argument onError and may override the three- and four-argument ones, which do
 * nothing by default.
 */
package basic.common.http;

import android.text.TextUtils;

import basic.common.log.LoggerUtil;
import basic.common.login.LoginHandler;
import basic.common.util.JsonUtil;
import basic.common.util.ServerCodeUtil;
import basic.common.widget.application.LXApplication;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 重写IHttpResponseListener方法
 */
public abstract class FunHttpResponseListener implements IHttpResponseListener {

    /**
     * Public slot for callers; this class never reads or writes it.
     */
    public Object value;

    @Override
    public void onComplete(Object tag, String data) {
        try {
            int code = JsonUtil.opt(data, "code", Integer.class);
            boolean success = code == 200;

            JSONObject jsonObject = null;
            if (success) {
                try {
                    jsonObject = new JSONObject(data);
                } catch (Exception e) {
                }
                LoggerUtil.d(OkHttpUtil.TAG, "data=" + jsonObject.toString());
                onSucceed(tag, jsonObject);
            } else {
                String errorStr = ServerCodeUtil.getInstance().getErrorHite(code);
                if (TextUtils.isEmpty(errorStr)) {
                    // Only the two-argument overload is called here; the three- and four-argument
                    // overloads are called once below with the response data and code.
                    onError(tag, "");
                } else {
                    onError(tag, errorStr);
                }
                // These three codes also call LoginHandler.tokenFailure with the application
                // instance and the default EventBus. The call comes between the two-argument
                // onError and the longer overloads.
                if (code == 8230 || code == 8231 || code == 8232) {
                    LoginHandler.tokenFailure(LXApplication.getInstance(), EventBus.getDefault());
                }
                onError(tag, errorStr, data);
                onError(tag, errorStr, data, code);
            }

        } catch (Exception e) {
            // Any exception in the handling above lands here, including one from onSucceed or an
            // onError override, and leads to the full set of error callbacks.
            e.printStackTrace();
            onError(tag, "");
            onError(tag, "", "");
            onError(tag, "", "", 0);
        }

    }

    /**
     * A transport failure carries no server code, so all three overloads get empty strings, and
     * the last one gets code 0.
     */
    @Override
    public void onError(Object tag, HTTPException e) {
        onError(tag, "");
        onError(tag, "", "");
        onError(tag, "", "", 0);
    }

    public abstract void onSucceed(Object tag, JSONObject data);

    public abstract void onError(Object tag, String e);//服务器导致的失败

    public void onError(Object tag, String e, String data) {

    }

    public void onError(Object tag, String e, String data, int code) {

    }

}
