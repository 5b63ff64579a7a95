/*
 * Plain stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: called members only.
 * WeChat is never installed here, so nothing is sent and nobody is logged in.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
