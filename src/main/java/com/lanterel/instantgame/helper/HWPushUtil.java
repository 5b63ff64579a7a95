/*
 * Wraps HMS push agent calls with debug logging. Each static method logs a begin line, starts one
 * HMSAgent call, and logs the integer result code when the handler's callback fires. The codes are
 * only logged, never returned or stored, so callers cannot branch on success through this class.
 * The class holds no state, and nothing in it checks that contect has connected before the Push
 * calls are made.
 */
package com.lanterel.instantgame.helper;

import android.app.Activity;
import android.content.Context;

import basic.common.log.LoggerUtil;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.android.hms.agent.push.handler.QueryAgreementHandler;

public class HWPushUtil {
    private static final String TAG = "HWPushUtil";

    public static void contect(Context context) {
        // context must really be an Activity; any other Context makes this cast throw
        // ClassCastException before connecting.
        Activity activity = (Activity) context;
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                // rst is only logged; a failed connect is not retried here.
                LoggerUtil.d(TAG, "HMS connect end:" + rst);
            }
        });
    }

    public static void getToken() {
        LoggerUtil.d(TAG, "get token: begin");
        // The handler receives only a result code, so this method never hands a token back to its
        // caller.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                LoggerUtil.d(TAG, "get token: end" + rtnCode);
            }
        });
    }

    public static void deleteToken(String token) {
        LoggerUtil.d(TAG, "deleteToken:begin");
        HMSAgent.Push.deleteToken(token, new DeleteTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                LoggerUtil.d(TAG, "deleteToken:end code=" + rtnCode);
            }
        });
    }

    public static void getPushStatus() {
        LoggerUtil.d(TAG, "getPushState:begin");
        HMSAgent.Push.getPushState(new GetPushStateHandler() {
            @Override
            public void onResult(int rtnCode) {
                LoggerUtil.d(TAG, "getPushState:end code=" + rtnCode);
            }
        });
    }

    /**
     * setReceiveNormalMsg and setReceiveNotifyMsg differ only in which HMSAgent.Push switch they
     * call; both pass enable straight through.
     */
    public static void setReceiveNormalMsg(boolean enable) {
        LoggerUtil.d(TAG, "enableReceiveNormalMsg:begin");
        HMSAgent.Push.enableReceiveNormalMsg(enable, new EnableReceiveNormalMsgHandler() {
            @Override
            public void onResult(int rtnCode) {
                LoggerUtil.d(TAG, "enableReceiveNormalMsg:end code=" + rtnCode);
            }
        });
    }

    public static void setReceiveNotifyMsg(boolean enable) {
        LoggerUtil.d(TAG, "enableReceiveNotifyMsg:begin");
        HMSAgent.Push.enableReceiveNotifyMsg(enable, new EnableReceiveNotifyMsgHandler() {
            @Override
            public void onResult(int rtnCode) {
                LoggerUtil.d(TAG, "enableReceiveNotifyMsg:end code=" + rtnCode);
            }
        });
    }

    public static void showAgreement(){
        LoggerUtil.d(TAG, "queryAgreement:begin");
        HMSAgent.Push.queryAgreement(new QueryAgreementHandler() {
            @Override
            public void onResult(final int rtnCode) {
                LoggerUtil.d(TAG, "queryAgreement:end code=" + rtnCode);
            }
        });
    }
}
