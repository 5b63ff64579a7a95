/*
 * In-process replacement of the Tencent IM SDK (com.tencent.imsdk), which no registry serves:
 * only the members the app and its TIM wrapper call, storing and delivering messages in memory.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资料：每个身份的昵称和头像由该身份登录后设置
 */
public class TIMFriendshipManager {
    private static final int ERR_NOT_LOGGED_IN = 6014;
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /**
     * 按身份取资料；未设置过资料的身份返回只有 identifier 的资料
     */
    public void getUsersProfile(List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final List<TIMUserProfile> result = new ArrayList<>();
        synchronized (profiles) {
            if (identifiers != null) {
                for (String id : identifiers) {
                    if (id != null) {
                        // Profiles come only from this process's map, where the SDK would ask its
                        // server. An id that was never set gets a profile with only its
                        // identifier.
                        result.add(profileOf(id));
                    }
                }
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

    public void setNickName(String nickName, TIMCallBack cb) {
        String me = TIMManager.getInstance().getLoginUser();
        if (!me.isEmpty()) {
            synchronized (profiles) {
                profileOf(me).setNickName(nickName);
            }
        }
        done(me, cb);
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        String me = TIMManager.getInstance().getLoginUser();
        if (!me.isEmpty()) {
            synchronized (profiles) {
                profileOf(me).setFaceUrl(faceUrl);
            }
        }
        done(me, cb);
    }

    private void done(final String me, final TIMCallBack cb) {
        if (cb == null) {
            return;
        }
        TIMManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (me.isEmpty()) {
                    cb.onError(ERR_NOT_LOGGED_IN, "not logged in");
                } else {
                    cb.onSuccess();
                }
            }
        });
    }

    private TIMUserProfile profileOf(String id) {
        TIMUserProfile p = profiles.get(id);
        if (p == null) {
            p = new TIMUserProfile(id);
            profiles.put(id, p);
        }
        return p;
    }
}
