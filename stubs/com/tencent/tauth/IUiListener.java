/*
 * Plain stand-in for the QQ Open SDK (com.tencent.tauth), which no registry serves: called members only.
 */
package com.tencent.tauth;

/** Receives the outcome of a login, share or user-info request. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
