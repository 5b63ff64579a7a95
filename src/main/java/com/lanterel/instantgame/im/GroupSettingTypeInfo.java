/*
 * Maps numeric group-setting codes to display labels or booleans, and booleans back to codes. Most
 * codes start at 1, so the lookups index their array at code minus one and catch the out-of-range
 * exception, returning the first entry for any unknown code. Privacy codes are sparse and go
 * through a switch instead. The int methods turn a boolean into the code whose lookup gives it
 * back.
 */
package com.lanterel.instantgame.im;

public class GroupSettingTypeInfo {
    public static final String[] MSG_NOTIFY = {"全部接收", "只提醒@我的消息", "免打扰"};
    public static final int MSG_NOTIFY_ALL = 1;
    public static final int MSG_NOTIFY_ONLY_ABOUT_ME = 2;
    public static final int MSG_NOTIFY_AVOIDE_DISTURB = 3;


    /**
     * FRIEND_ME_AUTO_ADD (3) indexes the last label here; AUTO_FRIEND_TIP_STRING is the matching
     * tip text and takes one %s argument.
     */
    public static final String[] FRIEND_ME = {"允许", "拒绝", "自动加好友"};
    public static final int FRIEND_ME_ALLOW = 1;
    public static final int FRIEND_ME_REFUSE = 2;
    public static final int FRIEND_ME_AUTO_ADD = 3;


    public static final String[] JOIN_FLAG = {"任何人可以加入", "需要身份验证", "不允许加群"};
    public static final int JOIN_FLAG_ALLOW = 1;
    public static final int JOIN_FLAG_NEED_VERIFY = 2;
    public static final int JOIN_FLAG_REFUSE = 3;


    /**
     * Index 0 is true for code 1 and index 1 is false for code 2, so any other state also yields
     * true.
     */
    public static final boolean[] INVITE_PEOPLE = {true, false};
    public static final int INVITE_PEOPLE_ALLOW = 1;
    public static final int INVITE_PEOPLE_REFUSE = 2;
    public static final int RULE_ENABLE = 1;
    public static final int RULE_DISABLE = 2;

    public static final boolean[] PRIVATE_CHAT = {true, false};
    public static final int PRIVATE_CHAT_ALLOW = 1;
    public static final int PRIVATE_CHAT_REFUSE = 2;

    public static final boolean[] HIDE_NAME_CHAT = {true, false};
    public static final int HIDE_NAME_CHAT_ALLOW = 1;
    public static final int HIDE_NAME_CHAT_REFUSE = 2;

    public static final boolean[] SILENT_ALL = {true, false};
    public static final int SILENT_ALL_YES = 1;
    public static final int SILENT_ALL_NO = 2;

    /**
     * Labels are not in code order: getPrivacyStr maps each PRIVACY_ code to its label.
     */
    public static final String[] PRIVACY = {"公共群", "私有群", "讨论组", "联谊群", "召唤"};
    /**
     * These are zero-based and sparse, unlike the other code groups, so getPrivacyStr switches on
     * them instead of indexing.
     */
    public static final int PRIVACY_PUBLIC = 0;
    public static final int PRIVACY_TALK = 1;
    public static final int PRIVACY_PRIVATE = 2;
    public static final int PRIVACY_LIANYI = 4;//联谊群
    public static final int PRIVACY_SUMMON = 10;//召唤

    public static final String[] ALLOW_TARGET_FRIEND_FLAG = {"允许互加好友", "禁止互加好友", "通过群主确认"};
    public static final int ALLOW_TARGET_FRIEND_FLAG_ALLOW = 1;
    public static final int ALLOW_TARGET_FRIEND_FLAG_REFUSE = 2;
    public static final int ALLOW_TARGET_FRIEND_FLAG_NEED_CONFIRM = 3;
    //自动加好友提示文案
    public static final String AUTO_FRIEND_TIP_STRING = "%s为本群成员开放自动加好友";

    /**
     * With only two labels, codes 1 and 2 are the only ones that index directly; any other code
     * gets the first label.
     */
    public static final String[] RELATION_APPLY_FLAG = {"群主审核", "自动批准"};
    public static final int RELATION_APPLY_FLAG_NEED_CREATOR_RESPOND = 1;
    public static final int RELATION_APPLY_FLAG_AUTO = 2;

    //是否仅对好友显示
    public static final int HIDE_DYNAMIC_PUBLIC = 2;
    public static final int HIDE_DYNAMIC_PRIVATE = 1;

    public static String getMsgNotifyStr(int flag) {
        try {
            // getMsgNotifyStr(3) reads index 2. getMsgNotifyStr(0) reads index -1, throws, and
            // returns the label for code 1.
            return MSG_NOTIFY[flag - 1];
        } catch (Exception e) {
            return MSG_NOTIFY[0];
        }
    }

    public static String getFriendMeStr(int flag) {
        try {
            return FRIEND_ME[flag - 1];
        } catch (Exception e) {
            return FRIEND_ME[0];
        }
    }

    public static String getJoinFlagStr(int flag) {
        try {
            return JOIN_FLAG[flag - 1];
        } catch (Exception e) {
            return JOIN_FLAG[0];
        }
    }

    /**
     * Out-of-range states, 0 for example, fall back to true.
     */
    public static boolean getInvitePeopleBool(int state) {
        try {
            return INVITE_PEOPLE[state - 1];
        } catch (Exception e) {
            return INVITE_PEOPLE[0];
        }
    }

    public static boolean getPrivateChatBool(int state) {
        try {
            return PRIVATE_CHAT[state - 1];
        } catch (Exception e) {
            return PRIVATE_CHAT[0];
        }
    }

    public static boolean getHideNameChatBool(int state) {
        try {
            return HIDE_NAME_CHAT[state - 1];
        } catch (Exception e) {
            return HIDE_NAME_CHAT[0];
        }
    }

    public static boolean getSilentAllBool(int state) {
        try {
            return SILENT_ALL[state - 1];
        } catch (Exception e) {
            return SILENT_ALL[0];
        }
    }

    public static String getPrivacyStr(int state) {
        // 0 and any code not listed, such as 3, return the label at index 0.
        switch (state) {
            case PRIVACY_PRIVATE:
                return PRIVACY[1];
            case PRIVACY_TALK:
                return PRIVACY[2];
            case PRIVACY_LIANYI:
                return PRIVACY[3];
            case PRIVACY_SUMMON:
                return PRIVACY[4];
            default:
                return PRIVACY[0];
        }
    }

    /**
     * State 3 reads the third label, which matches ALLOW_TARGET_FRIEND_FLAG_NEED_CONFIRM.
     */
    public static String getAllowTargetFriendFlagStr(int state) {
        try {
            return ALLOW_TARGET_FRIEND_FLAG[state - 1];
        } catch (Exception e) {
            return ALLOW_TARGET_FRIEND_FLAG[0];
        }
    }

    public static String getRelationApplyFlagStr(int state) {
        try {
            return RELATION_APPLY_FLAG[state - 1];
        } catch (Exception e) {
            return RELATION_APPLY_FLAG[0];
        }
    }

    /**
     * true gives HIDE_DYNAMIC_PUBLIC (2) and false gives HIDE_DYNAMIC_PRIVATE (1).
     */
    public static int getHideDynamicInt(boolean hide) {
        return hide ? HIDE_DYNAMIC_PUBLIC : HIDE_DYNAMIC_PRIVATE;
    }

    /**
     * Inverse of getHideNameChatBool: true gives 1, which that lookup maps back to true, and false
     * gives 2, which maps back to false.
     */
    public static int getHideNameChatInt(boolean isFree) {
        return isFree ? HIDE_NAME_CHAT_ALLOW : HIDE_NAME_CHAT_REFUSE;
    }

    public static int getInvitePeopleInt(boolean isYes) {
        return isYes ? INVITE_PEOPLE_ALLOW : INVITE_PEOPLE_REFUSE;
    }

    public static int getPrivateChatInt(boolean isYes) {
        return isYes ? PRIVATE_CHAT_ALLOW : PRIVATE_CHAT_REFUSE;
    }

    /**
     * Same inverse scheme for SILENT_ALL: true gives SILENT_ALL_YES (1) and false gives
     * SILENT_ALL_NO (2).
     */
    public static int getSilentAllInt(boolean isYes) {
        return isYes ? SILENT_ALL_YES : SILENT_ALL_NO;
    }
}
