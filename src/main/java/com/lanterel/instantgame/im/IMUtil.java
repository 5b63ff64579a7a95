package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import basic.common.controller.LXActivityManager;
import basic.common.log.LoggerUtil;
import basic.common.model.CloudContact;
import basic.common.model.RelationRoomInfo;

/**
 * 通过此类跳转到聊天界面
 */
public class IMUtil {
    /**
     * Sentinel flags value. getIntentTochat skips setFlags when flags equals ERROR, so callers
     * pass it to keep the Intent's default flags.
     */
    public static final int ERROR = -50331648;
    private static final String TAG = IMUtil.class.getSimpleName();

    /**
     * 跳转到群聊天室
     *
     * @param context
     * @param imGroupId
     * @param roomType
     */
    public static void startTochatForGroup(Context context,
                                           long imGroupId, int roomType) {
        // Passes msgId 0; goToAGroupMsgPos uses the same builder with a caller-supplied msgId.
        Intent intent = getIntentBychatForGroup(context, imGroupId, 0, roomType);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void startTochatForGroupLianyi(Context context,
                                                 long imGroupId, int roomType) {
        // Same as startTochatForGroup, but it uses the builder whose URI path is chat_lianyi, so
        // the same extras go to a different screen.
        Intent intent = getIntentBychatForGroupLianyi(context, imGroupId, 0, roomType);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Unlike the builders, this Intent has no action set, only the data URI and the ARG_ROOM_ID
     * extra. It is started with no context check or try.
     */
    public static void startGroupBlackListAct(Context context, long roomId) {
        Intent intent = new Intent();
        Uri label_memo_uri = Uri.parse("lianxi_ismpbc://group_black_list/detail");
        intent.putExtra("ARG_ROOM_ID", roomId);
        intent.setData(label_memo_uri);
        context.startActivity(intent);
    }

    public static void startTochatForTalkGroup(Context context,
                                               long imGroupId, int roomType) {
        // Delegates with msgId 0.
        startTochatForTalkGroup(context, imGroupId, roomType, 0);
    }

    /**
     * 跳转到讨论组聊天室
     *
     * @param context
     * @param imGroupId
     * @param roomType
     */
    public static void startTochatForTalkGroup(Context context,
                                               long imGroupId, int roomType, long msgId) {
        Intent intent = getIntentBychatForTalkGroup(context, imGroupId, msgId, roomType);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到活动聊天室
     *
     * @param context
     * @param imGroupId
     */
    public static void startTochatForSummonRoom(Context context,
                                                long imGroupId) {
        // Defaults needLoadHistoryIM to true.
        startTochatForSummonRoom(context, imGroupId, true);
    }

    /**
     * 跳转到活动聊天室
     *
     * @param context
     * @param imGroupId
     */
    public static void startTochatForSummonRoom(Context context,
                                                long imGroupId, boolean needLoadHistoryIM) {
        // A non-Activity context is replaced by the top Activity from LXActivityManager before
        // building. If that lookup gives null, the builder's context check returns null and
        // nothing is started.
        if (!(context instanceof Activity)) {
            context = LXActivityManager.getInstance().findActivityOnTop();
        }
        Intent intent = getIntentByChatForSummonRoom(context, imGroupId, 0);
        if (intent != null) {
            // The flag is added after building because getIntentByChatForSummonRoom has no
            // parameter for it.
            intent.putExtra("needLoadHistoryIM", needLoadHistoryIM);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到某一条群信息
     *
     * @param context
     * @param imGroupId 群id
     * @param msgId     某一条的msgId
     */
    public static void goToAGroupMsgPos(Context context,
                                        long imGroupId, long msgId, int roomType) {

        Intent intent = getIntentBychatForGroup(context, imGroupId, msgId, roomType);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到某一条私聊信息
     *
     * @param context
     * @param toAccountId 跟谁说
     * @param msgId       某一条的msgId
     */
    public static void goToSinglsMsgPos(Context context, long toAccountId,
                                        String contactName, long msgId, int flags) {

        // flags is forwarded as-is; pass ERROR to leave the Intent's flags untouched.
        Intent intent = getIntentTochat(context, toAccountId, contactName,
                msgId, flags);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 获取群聊Intent
     */
    public static Intent getIntentBychatForGroup(Context context_,
                                                 long imGroupId, long msgId, int roomType) {
        // Only a null context and a negative id are rejected, so imGroupId 0 passes. Both failures
        // are logged and return null, which the start wrappers treat as a no-op.
        if (context_ == null) {
            LoggerUtil.e(TAG, "IM context is null !!!");
            return null;
        }
        if (imGroupId < 0) {
            LoggerUtil.e(TAG, "IM imGroupId is null !!!");
            return null;
        }
        Intent intent = null;
        try {
            intent = new Intent("com.lanterel.instantgame.action.view");
            Uri group_chat_uri = Uri
                    .parse("lianxi_ismpbc://chat/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("roomType", roomType);
            intent.putExtra("msgId", msgId);

            // The groupId lookup has its own catch. A failed lookup only drops the groupId extra
            // and still returns a usable Intent, while the outer catch covers the rest of the
            // construction.
            try {
                intent.putExtra("groupId",
                        IMHandler.getGroupIdByImGroupId(context_,
                                imGroupId, roomType, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The data URI picks the destination; the extras above are what the opened screen
            // receives.
            intent.setData(group_chat_uri);

        } catch (Exception e) {
            LoggerUtil.e(TAG,
                    "getIntentBychatForGroup(). occur exception: "
                            + e.getMessage());
            return null;
        }
        return intent;
    }

    /**
     * Identical to getIntentBychatForGroup except for the chat_lianyi URI path, so any change to
     * the extras must be made in both builders.
     */
    public static Intent getIntentBychatForGroupLianyi(Context context_,
                                                       long imGroupId, long msgId, int roomType) {
        if (context_ == null) {
            LoggerUtil.e(TAG, "IM context is null !!!");
            return null;
        }
        if (imGroupId < 0) {
            LoggerUtil.e(TAG, "IM imGroupId is null !!!");
            return null;
        }
        Intent intent = null;
        try {
            intent = new Intent("com.lanterel.instantgame.action.view");
            Uri group_chat_uri = Uri
                    .parse("lianxi_ismpbc://chat_lianyi/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("roomType", roomType);
            intent.putExtra("msgId", msgId);

            try {
                intent.putExtra("groupId",
                        IMHandler.getGroupIdByImGroupId(context_,
                                imGroupId, roomType, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent.setData(group_chat_uri);

        } catch (Exception e) {
            LoggerUtil.e(TAG,
                    "getIntentBychatForGroup(). occur exception: "
                            + e.getMessage());
            return null;
        }
        return intent;
    }

    /**
     * 获取讨论组Intent
     */
    public static Intent getIntentBychatForTalkGroup(Context context_,
                                                     long imGroupId, long msgId, int roomType) {
        // Same checks and extras as the group builder; only the chat_talk URI differs.
        if (context_ == null) {
            LoggerUtil.e(TAG, "IM context is null !!!");
            return null;
        }
        if (imGroupId < 0) {
            LoggerUtil.e(TAG, "IM imGroupId is null !!!");
            return null;
        }
        Intent intent = null;
        try {
            intent = new Intent("com.lanterel.instantgame.action.view");
            Uri chat_talk_uri = Uri
                    .parse("lianxi_ismpbc://chat_talk/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("roomType", roomType);
            intent.putExtra("msgId", msgId);

            try {
                intent.putExtra("groupId",
                        IMHandler.getGroupIdByImGroupId(context_,
                                imGroupId, roomType, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }

            intent.setData(chat_talk_uri);

        } catch (Exception e) {
            LoggerUtil.e(TAG,
                    "getIntentBychatForGroup(). occur exception: "
                            + e.getMessage());
            return null;
        }
        return intent;
    }

    /**
     * 获取聊天室Intent
     */
    public static Intent getIntentByChatForSummonRoom(Context context_,
                                                      long imGroupId, long msgId) {
        if (context_ == null) {
            LoggerUtil.e(TAG, "IM context is null !!!");
            return null;
        }
        if (imGroupId < 0) {
            LoggerUtil.e(TAG, "IM imGroupId is null !!!");
            return null;
        }
        Intent intent = null;
        try {
            // Unlike the other group builders, this one adds no roomType or groupId extra, so no
            // IMHandler lookup happens here.
            intent = new Intent("com.lanterel.instantgame.action.view");
            Uri chat_summon_room_uri = Uri
                    .parse("lianxi_ismpbc://summon_room/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("msgId", msgId);

            intent.setData(chat_summon_room_uri);

        } catch (Exception e) {
            LoggerUtil.e(TAG,
                    "getIntentBychatForGroup(). occur exception: "
                            + e.getMessage());
            return null;
        }
        return intent;
    }

    /**
     * 单聊跳转
     *
     * @param context
     * @param toAccountId
     * @param contactName
     */
    public static void startTochat(Context context, long toAccountId,
                                   String contactName) {

        Intent intent = getIntentTochat(context, toAccountId, contactName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Overload without a contact name: it passes null for contactName and ERROR so that no flags
     * are set.
     */
    public static void startTochat(Context context, long toAccountId, long msgId) {
        Intent intent = getIntentTochat(context, toAccountId, null, msgId,
                ERROR);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 从群里发起单聊跳转
     *
     * @param context
     * @param toAccountId
     */
    public static void startTochatFromGroup(Context context,
                                            long toAccountId, long fromGroupId) {
        // Unlike getIntentTochat, there is no context or toAccountId check. If the groupId lookup
        // throws, the exception is logged and nothing is launched.
        Intent intent = null;
        try {
            intent = new Intent("com.lanterel.instantgame.action.view");
            Uri single_chat_uri = Uri.parse("lianxi_ismpbc://"
                    + "chat_single/detail");
            intent.putExtra("toAccountId", toAccountId);
            // fromGroupId is the only extra this path adds beyond the plain single-chat Intent,
            // which here also has no contactName or msgId extra.
            intent.putExtra("fromGroupId", fromGroupId);

            intent.putExtra("groupId",
                    IMHandler.getGroupIdByAccountId(context,
                            toAccountId, 0));
            intent.setData(single_chat_uri);
        } catch (Exception e) {
            LoggerUtil.e(TAG,
                    "getIntentTochat(). occur exception: " + e.getMessage());
            return;
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到群添加成员详情
     */
    public static void startApplyGroupDetail(Context context,
                                             long imGroupId, int joinType) {
        // Delegates with fellowshipId 0.
        startApplyGroupDetail(context, imGroupId, 0, joinType);
    }

    /**
     * 跳转到群添加成员详情
     */
    public static void startApplyGroupDetail(Context context_,
                                             long imGroupId, long fellowshipId, int joinType) {
        // Builds and starts in one step, so failures are logged here rather than returned as null.
        // startActivity sits inside the try, so its exceptions are caught too.
        if (context_ == null) {
            LoggerUtil.e(TAG, "IM context is null !!!");
            return;
        }
        if (imGroupId < 0) {
            LoggerUtil.e(TAG, "IM imGroupId is null !!!");
            return;
        }
        try {
            Intent intent = new Intent("com.lanterel.instantgame.action.view");
            Uri chat_single_uri = Uri.parse("lianxi_ismpbc://"
                    + "applyGroup/detail");
            intent.putExtra("imGroupId", imGroupId);
            intent.putExtra("fellowshipId", fellowshipId);
            intent.putExtra("joinType", joinType);
            intent.setData(chat_single_uri);
            context_.startActivity(intent);
        } catch (Exception e) {
            LoggerUtil.e(TAG,
                    "applyGroup(). occur exception: " + e.getMessage());
        }
    }

    /**
     * 获取单聊Intent
     */
    public static Intent getIntentTochat(Context context_,
                                         long toAccountId, String contactName) {
        // Default overload: msgId 0 and flags ERROR, which leaves the Intent's flags unchanged.
        return getIntentTochat(context_, toAccountId, contactName, 0, ERROR);
    }

    /**
     * 获取单聊Intent
     */
    public static Intent getIntentTochat(Context context_,
                                         long toAccountId, String contactName, long msgId, int flags) {
        if (context_ == null) {
            LoggerUtil.e(TAG, "IM context is null !!!");
            return null;
        }
        if (toAccountId < 0) {
            LoggerUtil.e(TAG, "IM toAccountId is null !!!");
            return null;
        }
        Intent intent = null;
        try {
            intent = new Intent("com.lanterel.instantgame.action.view");
            final Uri chat_single_uri = Uri.parse("lianxi_ismpbc://"
                    + "chat_single/detail");
            intent.putExtra("toAccountId", toAccountId);
            intent.putExtra("contactName", contactName);
            intent.putExtra("msgId", msgId);
            // Any value other than ERROR, including 0, replaces all existing flags through
            // setFlags. For example, passing Intent.FLAG_ACTIVITY_NEW_TASK sets exactly that flag.
            if (flags != ERROR) {
                intent.setFlags(flags);
            }
            // Unlike the group builders, this lookup has no separate catch. If
            // getGroupIdByAccountId throws, the whole builder logs the error and returns null.
            intent.putExtra("groupId",
                    IMHandler.getGroupIdByAccountId(context_,
                            toAccountId, 0));
            intent.setData(chat_single_uri);
        } catch (Exception e) {
            LoggerUtil.e(TAG,
                    "getIntentTochat(). occur exception: " + e.getMessage());
            return null;
        }
        return intent;
    }

    /**
     * 意见反馈的Intent
     *
     * @return
     */
    public static Intent getFeedBackIntent(Context context) {
        // There is no context check and no try here. The groupId lookup runs with whatever context
        // is passed and its exceptions propagate, and suggestionFeedBack catches them.
        Intent intent = null;
        intent = new Intent("com.lanterel.instantgame.action.view");
        final Uri chat_feed_back_uri = Uri.parse("lianxi_ismpbc://"
                + "feedback/detail");
        // The fixed account id 9527 is used both as the toAccountId extra and for the groupId
        // lookup below, so the two must stay in step.
        intent.putExtra("toAccountId", 9527L);
        intent.putExtra("contactName", "意见反馈");
        intent.putExtra("msgId", 0L);
        intent.putExtra("groupId",
                IMHandler.getGroupIdByAccountId(context,
                        9527L, 0));
        intent.setData(chat_feed_back_uri);
        return intent;
    }

    /**
     * 意见反馈
     */
    public static void suggestionFeedBack(Context context) {
        // A null context is rejected before getFeedBackIntent, which has no check of its own. Both
        // the builder and startActivity run inside the try.
        if (context == null) {
            LoggerUtil.e(TAG, "IM context is null !!!");
            return;
        } else {
            try {
                Intent intent = getFeedBackIntent(context);
                context.startActivity(intent);
            } catch (Exception e) {
                LoggerUtil.e(TAG,
                        "getIntentTochat(). occur exception: " + e.getMessage());
            }
        }
    }

    /**
     * 跳转到群统计数据页
     */
    public static void gotoGroupStatisticDataPage(Context context, long roomId) {
        // Starts directly with no context check or try, so a null context or a failing
        // startActivity throws to the caller.
        Intent intent = new Intent("com.lanterel.instantgame.action.view");
        final Uri uri = Uri.parse("lianxi_ismpbc://"
                + "group_statistic_data/detail");
        intent.putExtra("roomId", roomId);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Starts the join-zone screen directly with the four ARG_GROUP_* extras. A null context is
     * logged and ignored, and exceptions from building or starting are logged, not thrown.
     */
    public static void gotoJoinZone(Context context, long groupId, RelationRoomInfo dorm, String address, boolean setting) {
        if (context == null) {
            LoggerUtil.e(TAG, "context is null !!!");
            return;
        } else {
            try {
                Intent intent = new Intent("com.lanterel.instantgame.action.view");
                intent.setData(Uri.parse("lianxi_ismpbc://"
                        + "join/zone"));
                intent.putExtra("ARG_GROUP_ID", groupId);
                intent.putExtra("ARG_GROUP_DORM", dorm);
                intent.putExtra("ARG_GROUP_ADDRESS", address);
                intent.putExtra("ARG_GROUP_SETTING", setting);
                context.startActivity(intent);
            } catch (Exception e) {
                LoggerUtil.e(TAG,
                        "getIntentTochat(). occur exception: " + e.getMessage());
            }
        }
    }

    /**
     * Passes roomId and the contact object as extras, using the same null-context and exception
     * handling as gotoJoinZone.
     */
    public static void gotoHeartbeat(Context context, long roomId, CloudContact contact) {
        if (context == null) {
            LoggerUtil.e(TAG, "context is null !!!");
            return;
        } else {
            try {
                Intent intent = new Intent("com.lanterel.instantgame.action.view");
                intent.setData(Uri.parse("lianxi_ismpbc://"
                        + "heartbeat/feeling"));
                intent.putExtra("roomId", roomId);
                intent.putExtra("contact", contact);
                context.startActivity(intent);
            } catch (Exception e) {
                LoggerUtil.e(TAG,
                        "getIntentTochat(). occur exception: " + e.getMessage());
            }
        }
    }

    /**
     * Uses the same ARG_ROOM_ID key as startGroupBlackListAct, but sets the view action and
     * catches and logs errors.
     */
    public static void gotoRelationRoomListAct(Context context, long roomId) {
        if (context == null) {
            LoggerUtil.e(TAG, "context is null !!!");
            return;
        }
        try {
            Intent intent = new Intent("com.lanterel.instantgame.action.view");
            intent.setData(Uri.parse("lianxi_ismpbc://" + "group_relation_room_list/detail"));
            intent.putExtra("ARG_ROOM_ID", roomId);
            context.startActivity(intent);
        } catch (Exception e) {
            LoggerUtil.e(TAG, "gotoRelationRoomListAct(). occur exception: " + e.getMessage());
        }
    }
}
