/*
 * In-process replacement of the Tencent IM SDK (com.tencent.imsdk), which no registry serves:
 * only the members the app and its TIM wrapper call, storing and delivering messages in memory.
 */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    /**
     * 从本地会话中删除
     */
    public boolean remove() {
        return message.remove();
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        return message.checkEquals(locator);
    }

    public TIMMessageLocator getMessageLocator() {
        return message.getMessageLocator();
    }

    public boolean isRead() {
        return message.isRead();
    }
}
