/*
 * In-process replacement of the Tencent IM SDK (com.tencent.imsdk), which no registry serves:
 * only the members the app and its TIM wrapper call, storing and delivering messages in memory.
 */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /**
     * 新消息到达当前登录身份
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
