/*
 * Plain stand-in for the QQ Open SDK (com.tencent.connect), which no registry serves: called members only.
 * There is no QQ server here, so the user-info request always ends in onError.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** No QQ server is reachable: reports an error, never a profile. */
    public void getUserInfo(IUiListener listener) {
        // Unlike the SDK's network request, this calls onError at once, on the caller's thread.
        if (listener != null) {
            listener.onError(new UiError(-1, "QQ service not available",
                    "no user info for open id " + token.getOpenId()));
        }
    }
}
