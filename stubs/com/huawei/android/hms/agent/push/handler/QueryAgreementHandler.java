/*
 * Plain stand-in for the Huawei HMS Agent push kit (com.huawei.android.hms.agent), which no registry
 * serves: called members only. There is no HMS core here, so every call reports failure and no token.
 */
package com.huawei.android.hms.agent.push.handler;

public interface QueryAgreementHandler {
    void onResult(int rtnCode);
}
