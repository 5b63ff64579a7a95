/*
 * In-process replacement of the Tencent IM SDK (com.tencent.imsdk), which no registry serves:
 * only the members the app and its TIM wrapper call, storing and delivering messages in memory.
 */
package com.tencent.imsdk.ext.message;

/**
 * 定位一条消息(发送方与接收方两份相同)
 */
public class TIMMessageLocator {
    private final long msgUniqueId;

    public TIMMessageLocator(long msgUniqueId) {
        this.msgUniqueId = msgUniqueId;
    }

    public long getMsgUniqueId() {
        return msgUniqueId;
    }
}
