/*
 * In-process replacement of the Tencent IM SDK (com.tencent.imsdk), which no registry serves:
 * only the members the app and its TIM wrapper call, storing and delivering messages in memory.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条消息。发送方与接收方各存一份，两份的 msgUniqueId 相同
 */
public class TIMMessage {
    private static long lastId;

    private final List<TIMElem> elems = new ArrayList<>();
    private final long msgUniqueId;
    private long timeMillis;
    private String sender = "";
    private boolean self = true;
    private boolean read = true;
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    private TIMMessageOfflinePushSettings offlinePushSettings;
    TIMConversation conversation;

    public TIMMessage() {
        msgUniqueId = nextId();
        timeMillis = System.currentTimeMillis();
    }

    /**
     * Ids count up from 1 in each process and start again on each launch, so a message id is
     * unique only within one run. The Tencent IM service assigns its own ids, which do not follow
     * this pattern.
     */
    private static synchronized long nextId() {
        return ++lastId;
    }

    /**
     * @return 0 成功；元素为空时 1
     */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public boolean isSelf() {
        return self;
    }

    public boolean isRead() {
        return read;
    }

    public String getSender() {
        return sender;
    }

    /**
     * 消息时间，秒
     */
    public long timestamp() {
        return timeMillis / 1000;
    }

    public long getMsgUniqueId() {
        return msgUniqueId;
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        this.offlinePushSettings = settings;
    }

    /**
     * 从本地会话中删除这条消息
     */
    public boolean remove() {
        if (conversation == null) {
            return false;
        }
        return conversation.removeMessage(this);
    }

    public TIMMessageLocator getMessageLocator() {
        return new TIMMessageLocator(msgUniqueId);
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && locator.getMsgUniqueId() == msgUniqueId;
    }

    void markSent(String sender, TIMConversation conversation) {
        this.sender = sender;
        this.conversation = conversation;
        this.self = true;
        this.read = true;
        // The send time is read from the device clock when the message is delivered in memory. In
        // the Tencent IM SDK, the time comes from the server, so timestamp() here can drift with
        // the device clock.
        this.timeMillis = System.currentTimeMillis();
        this.status = TIMMessageStatus.SendSucc;
    }

    void setStatus(TIMMessageStatus status) {
        this.status = status;
    }

    void setRead(boolean read) {
        this.read = read;
    }

    long timeMillis() {
        return timeMillis;
    }

    /**
     * 投递给对方会话的一份
     */
    TIMMessage copyFor(TIMConversation to) {
        TIMMessage copy = new TIMMessage(msgUniqueId);
        copy.elems.addAll(elems);
        copy.timeMillis = timeMillis;
        copy.sender = sender;
        copy.self = false;
        copy.read = false;
        copy.status = status;
        copy.offlinePushSettings = offlinePushSettings;
        copy.conversation = to;
        return copy;
    }

    private TIMMessage(long msgUniqueId) {
        this.msgUniqueId = msgUniqueId;
    }
}
