/*
 * Keeps the newest IM time seen for each chat in a static map keyed by a group or single-chat
 * string. It answers with a time just past that value, or the current time when the chat is
 * unknown.
 */
package com.lanterel.instantgame.im;

import java.util.HashMap;

/**
 * 记录IM的最后更新时间
 */

public class LastIMTimeMemory {
    private static HashMap<String, Long> map = new HashMap<>();

    /**
     * Keeps the maximum, so an older or equal time is ignored.
     */
    public static void updateLastIMTime(String ustr, long updateTime) {
        Long cacheTime = map.get(ustr);
        if (cacheTime == null) {
            map.put(ustr, updateTime);
        } else if (cacheTime < updateTime) {
            map.put(ustr, updateTime);
        }
    }

    public static void updateLastIMTime(IM im) {
        // An imGroupId above 0 selects the group key; anything else is treated as a single chat.
        if (im.getImGroupId() > 0) {
            updateLastIMTime(genGroupChatUstr(im.getImGroupId()), im.getDate());
        } else {
            updateLastIMTime(genSingleChatUstr(im.getSingleChatUid()), im.getDate());
        }
    }

    /**
     * 返回缓存的最后时间加1毫秒, 没有缓存时返回当前时间
     */
    public static long getLastIMTime(String ustr) {
        Long cacheTime = map.get(ustr);
        if (cacheTime == null) {
            return System.currentTimeMillis();
        } else {
            // Example: a cached 1000 returns 1001.
            return cacheTime + 1;
        }
    }

    public static long getLastIMTimeForGroup(long groupId) {
        return getLastIMTime(genGroupChatUstr(groupId));
    }

    public static long getLastIMTimeForSingleChat(long accountId) {
        return getLastIMTime(genSingleChatUstr(accountId));
    }

    /**
     * Group 12 gives "12_0" and account 34 gives "0_34", so the two kinds differ unless the id is
     * 0.
     */
    public static String genGroupChatUstr(long groupId){
        return groupId + "_0";
    }

    public static String genSingleChatUstr(long accountId){
        return 0 + "_" + accountId;
    }
}
