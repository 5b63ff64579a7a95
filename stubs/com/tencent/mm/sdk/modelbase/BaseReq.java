/*
 * Plain stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: called members only.
 * WeChat is never installed here, so nothing is sent and nobody is logged in.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** A request to WeChat. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("_wxapi_command_type", getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }
}
