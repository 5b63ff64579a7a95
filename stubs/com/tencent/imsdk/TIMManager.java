/*
 * In-process replacement of the Tencent IM SDK (com.tencent.imsdk), which no registry serves:
 * only the members the app and its TIM wrapper call, storing and delivering messages in memory.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 进程内的 IM 服务：身份即 app 的账号 id(十进制字符串)，按身份保存会话，
 * 登录身份收到消息时通知消息监听。回调在主线程执行
 */
public class TIMManager {
    private static final int ERR_INVALID_IDENTIFIER = 6017;
    private static final TIMManager instance = new TIMManager();

    private final Map<String, Map<String, TIMConversation>> store = new HashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile String loginUser = "";
    private Handler handler;

    public static TIMManager getInstance() {
        return instance;
    }

    /**
     * 登录一个身份；进程内服务不校验 userSig
     */
    public void login(String identifier, String userSig, final TIMCallBack cb) {
        if (identifier == null || identifier.trim().isEmpty()) {
            if (cb != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onError(ERR_INVALID_IDENTIFIER, "invalid identifier");
                    }
                });
            }
            return;
        }
        // Unlike the SDK, login opens no server session and only sets this field. Messages stored
        // for this identity while another identity was logged in raise no listener call now.
        loginUser = identifier.trim();
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    public void logout(final TIMCallBack cb) {
        loginUser = "";
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    /**
     * 当前登录身份，未登录为 ""
     */
    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 当前登录身份与 peer 的会话，没有时新建
     */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversationOf(loginUser, type, peer == null ? "" : peer);
    }

    /**
     * 当前登录身份有消息或草稿的会话，最近的在前
     */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        synchronized (this) {
            Map<String, TIMConversation> map = store.get(loginUser);
            if (map != null) {
                for (TIMConversation c : map.values()) {
                    if (!c.isEmpty()) {
                        list.add(c);
                    }
                }
            }
        }
        Collections.sort(list, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation a, TIMConversation b) {
                return Long.compare(b.lastTimeMillis(), a.lastTimeMillis());
            }
        });
        return list;
    }

    /**
     * 删除会话(本地消息一并删除)
     */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        if (loginUser.isEmpty()) {
            return false;
        }
        synchronized (this) {
            Map<String, TIMConversation> map = store.get(loginUser);
            if (map != null) {
                TIMConversation c = map.remove(key(type, peer));
                if (c != null) {
                    c.clear();
                }
            }
        }
        return true;
    }

    synchronized TIMConversation conversationOf(String owner, TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = store.get(owner);
        if (map == null) {
            map = new LinkedHashMap<>();
            store.put(owner, map);
        }
        String key = key(type, peer);
        TIMConversation c = map.get(key);
        if (c == null) {
            c = new TIMConversation(owner, type, peer);
            map.put(key, c);
        }
        return c;
    }

    synchronized TIMConversation findConversation(String owner, TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = store.get(owner);
        return map == null ? null : map.get(key(type, peer));
    }

    /**
     * 消息投递到 owner：owner 为当前登录身份时通知监听
     */
    void notifyNewMessage(String owner, final TIMMessage msg) {
        if (!owner.equals(loginUser)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> msgs = new ArrayList<>();
                msgs.add(msg);
                for (TIMMessageListener l : listeners) {
                    if (l.onNewMessages(msgs)) {
                        break;
                    }
                }
            }
        });
    }

    synchronized void post(Runnable r) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(r);
    }

    private static String key(TIMConversationType type, String peer) {
        return type + ":" + peer;
    }
}
