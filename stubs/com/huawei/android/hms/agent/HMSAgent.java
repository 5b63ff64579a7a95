/*
 * Plain stand-in for the Huawei HMS Agent push kit (com.huawei.android.hms.agent), which no registry
 * serves: called members only. There is no HMS core here, so every call reports failure and no token.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.android.hms.agent.push.handler.QueryAgreementHandler;

public final class HMSAgent {
    /** Result code: HMS core is not available on this device. */
    public static final int HMS_NOT_AVAILABLE = -1005;

    private HMSAgent() {
    }

    /** No HMS core to connect to. */
    public static void connect(Activity activity, ConnectHandler handler) {
        // Where the real agent connects to an installed HMS, this stub calls the handler at once
        // with HMS_NOT_AVAILABLE.
        if (handler != null) {
            handler.onConnect(HMS_NOT_AVAILABLE);
        }
    }

    public static final class Push {
        private Push() {
        }

        /** No token is ever issued. */
        public static void getToken(GetTokenHandler handler) {
            // Every Push call ends the same way and ignores its other arguments, so no token or
            // setting ever takes effect.
            if (handler != null) {
                handler.onResult(HMS_NOT_AVAILABLE);
            }
        }

        public static void deleteToken(String token, DeleteTokenHandler handler) {
            if (handler != null) {
                handler.onResult(HMS_NOT_AVAILABLE);
            }
        }

        public static void getPushState(GetPushStateHandler handler) {
            if (handler != null) {
                handler.onResult(HMS_NOT_AVAILABLE);
            }
        }

        public static void enableReceiveNormalMsg(boolean enable, EnableReceiveNormalMsgHandler handler) {
            if (handler != null) {
                handler.onResult(HMS_NOT_AVAILABLE);
            }
        }

        public static void enableReceiveNotifyMsg(boolean enable, EnableReceiveNotifyMsgHandler handler) {
            if (handler != null) {
                handler.onResult(HMS_NOT_AVAILABLE);
            }
        }

        public static void queryAgreement(QueryAgreementHandler handler) {
            if (handler != null) {
                handler.onResult(HMS_NOT_AVAILABLE);
            }
        }
    }
}
