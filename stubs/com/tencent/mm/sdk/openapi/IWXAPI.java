/*
 * Plain stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: called members only.
 * WeChat is never installed here, so nothing is sent and nobody is logged in.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
