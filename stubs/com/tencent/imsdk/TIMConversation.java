/*
 * In-process replacement of the Tencent IM SDK (com.tencent.imsdk), which no registry serves:
 * only the members the app and its TIM wrapper call, storing and delivering messages in memory.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.ArrayList;
import java.util.List;

/**
 * 某个身份(owner)与 peer 的会话：消息(旧到新)、草稿、已读状态
 */
public class TIMConversation {
    private static final int ERR_NOT_LOGGED_IN = 6014;
    private static final int ERR_NO_ELEM = 6004;
    private static final int ERR_REVOKE = 6223;

    private final String owner;
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    private TIMMessageDraft draft;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    String getOwner() {
        return owner;
    }

    /**
     * 发送：存入本会话，单聊时再投递一份到对方的会话
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final TIMManager manager = TIMManager.getInstance();
        String me = manager.getLoginUser();
        if (me.isEmpty() || !me.equals(owner)) {
            fail(msg, cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (msg == null || msg.getElementCount() == 0) {
            fail(msg, cb, ERR_NO_ELEM, "message has no element");
            return;
        }
        TIMMessage delivered = null;
        // Unlike the SDK, which sends through its server, this stub only stores the message in
        // memory and, for a one-to-one chat, copies it into the peer's conversation in the same
        // process. Nothing survives a restart.
        synchronized (manager) {
            msg.markSent(me, this);
            removeByIdentity(msg);
            messages.add(msg);
            // Group and System conversations deliver to no other member here, unlike the SDK.
            if (type == TIMConversationType.C2C && !peer.equals(me)) {
                TIMConversation other = manager.conversationOf(peer, type, me);
                delivered = msg.copyFor(other);
                other.removeByUniqueId(msg.getMsgUniqueId());
                other.messages.add(delivered);
            }
        }
        if (delivered != null) {
            manager.notifyNewMessage(peer, delivered);
        }
        if (cb != null) {
            manager.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(msg);
                }
            });
        }
    }

    /**
     * 在线消息(如正在输入)：不存储，只通知在线的对方
     */
    public void sendOnlineMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        TIMManager manager = TIMManager.getInstance();
        String me = manager.getLoginUser();
        if (me.isEmpty() || !me.equals(owner)) {
            fail(msg, cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (msg == null || msg.getElementCount() == 0) {
            fail(msg, cb, ERR_NO_ELEM, "message has no element");
            return;
        }
        msg.markSent(me, this);
        if (type == TIMConversationType.C2C && !peer.equals(me)) {
            manager.notifyNewMessage(peer, msg.copyFor(manager.conversationOf(peer, type, me)));
        }
        if (cb != null) {
            manager.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(msg);
                }
            });
        }
    }

    private void fail(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb, final int code, final String desc) {
        if (msg != null) {
            msg.conversation = this;
            msg.setStatus(TIMMessageStatus.SendFail);
        }
        if (cb != null) {
            TIMManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(code, desc);
                }
            });
        }
    }

    /**
     * 取比 lastMsg 更早的 count 条消息，新的在前；lastMsg 为 null 时从最新一条开始
     */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> result = new ArrayList<>();
        synchronized (TIMManager.getInstance()) {
            int end = messages.size();
            if (lastMsg != null) {
                end = indexOfUniqueId(lastMsg.getMsgUniqueId());
                if (end < 0) {
                    end = 0;
                }
            }
            // Only messages held in this process are returned, whereas the SDK can also pull
            // history from its server.
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        if (cb != null) {
            TIMManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(result);
                }
            });
        }
    }

    /**
     * 把 lastReadMsg 及之前的消息标为已读；null 时全部已读
     */
    public void setReadMessage(TIMMessage lastReadMsg, final TIMCallBack cb) {
        synchronized (TIMManager.getInstance()) {
            int end = messages.size() - 1;
            if (lastReadMsg != null) {
                end = indexOfUniqueId(lastReadMsg.getMsgUniqueId());
            }
            for (int i = 0; i <= end; i++) {
                messages.get(i).setRead(true);
            }
        }
        if (cb != null) {
            TIMManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    public long getUnreadMessageNum() {
        long num = 0;
        synchronized (TIMManager.getInstance()) {
            for (TIMMessage m : messages) {
                if (!m.isSelf() && !m.isRead()) {
                    num++;
                }
            }
        }
        return num;
    }

    /**
     * 最新一条消息，没有时为 null
     */
    public TIMMessage getLastMsg() {
        synchronized (TIMManager.getInstance()) {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    public void setDraft(TIMMessageDraft draft) {
        this.draft = draft;
    }

    public TIMMessageDraft getDraft() {
        return draft;
    }

    public boolean hasDraft() {
        return draft != null;
    }

    /**
     * 撤回自己发出的消息：本方与对方的两份都标为已撤回
     */
    public void revokeMessage(TIMMessage msg, final TIMCallBack cb) {
        TIMManager manager = TIMManager.getInstance();
        boolean ok = false;
        synchronized (manager) {
            if (msg != null && msg.isSelf() && msg.status() == TIMMessageStatus.SendSucc
                    && indexOfUniqueId(msg.getMsgUniqueId()) >= 0) {
                msg.setStatus(TIMMessageStatus.HasRevoked);
                TIMConversation other = manager.findConversation(peer, type, owner);
                if (other != null && other != this) {
                    int i = other.indexOfUniqueId(msg.getMsgUniqueId());
                    if (i >= 0) {
                        other.messages.get(i).setStatus(TIMMessageStatus.HasRevoked);
                    }
                }
                ok = true;
            }
        }
        if (cb == null) {
            return;
        }
        final boolean done = ok;
        manager.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    cb.onSuccess();
                } else {
                    cb.onError(ERR_REVOKE, "message can not be revoked");
                }
            }
        });
    }

    boolean removeMessage(TIMMessage msg) {
        synchronized (TIMManager.getInstance()) {
            boolean removed = removeByIdentity(msg);
            if (removed) {
                msg.setStatus(TIMMessageStatus.HasDeleted);
            }
            return removed;
        }
    }

    boolean isEmpty() {
        return messages.isEmpty() && draft == null;
    }

    void clear() {
        for (TIMMessage m : messages) {
            m.setStatus(TIMMessageStatus.HasDeleted);
        }
        messages.clear();
        draft = null;
    }

    long lastTimeMillis() {
        TIMMessage last = getLastMsg();
        if (last != null) {
            return last.timeMillis();
        }
        return draft != null ? draft.getTimestamp() * 1000 : 0;
    }

    private boolean removeByIdentity(TIMMessage msg) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i) == msg) {
                messages.remove(i);
                return true;
            }
        }
        return false;
    }

    private void removeByUniqueId(long id) {
        int i = indexOfUniqueId(id);
        if (i >= 0) {
            messages.remove(i);
        }
    }

    private int indexOfUniqueId(long id) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgUniqueId() == id) {
                return i;
            }
        }
        return -1;
    }
}
