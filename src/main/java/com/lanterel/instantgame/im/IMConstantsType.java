/*
 * Tracks which chat screen is open and maps an IM message to its conversation row. Chat screens
 * record their peer, group and room type through the setters, and curPageIsIM compares incoming
 * messages against those values. getOrCreateThreadId finds the conversation by the current account
 * plus either the group id or the single-chat peer. It then refreshes the row's summary (from
 * msgFormat), latest time and status, or inserts a new row. It returns the row _id, which callers
 * store on the message as its group id.
 */
package com.lanterel.instantgame.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import basic.common.log.LoggerUtil;
import basic.common.widget.application.LXApplication;

/**
 * IM 常量与会话(t_im_conversation)的查找/创建；记录当前打开的聊天界面
 */
public class IMConstantsType {

    private static final String TAG = "IMConstantsType";

    // 当前打开的单聊对象、群聊id、房间类型（聊天界面 onResume 设置，onPause 清零）
    private static long imChatToId = 0;
    private static long imChatToGroupId = 0;
    private static int roomType = 0;

    public static void setImChatToId(long id) {
        imChatToId = id;
    }

    public static void setImChatToGroupId(long id) {
        imChatToGroupId = id;
    }

    public static void setRoomType(int type) {
        roomType = type;
    }

    /**
     * 这条im是否属于当前打开的聊天界面
     */
    public static boolean curPageIsIM(IM im) {
        // A group message matches only the open group. A single-chat message matches only when no
        // group screen is open and the open peer is nonzero and equal to the message's peer. So
        // with both ids at zero, nothing matches.
        if (im.getImGroupId() > 0) {
            return imChatToGroupId == im.getImGroupId();
        }
        return imChatToGroupId == 0 && imChatToId != 0 && imChatToId == im.getSingleChatUid();
    }

    public static String msgFormat(IM im) {
        return msgFormat(im, true);
    }

    /**
     * 会话列表/通知里显示的消息摘要
     *
     * @param withName 群聊里别人发的消息前面加上发送者名字
     */
    public static String msgFormat(IM im, boolean withName) {
        String str;
        // Known media types become a bracketed placeholder. Every other type, text included, shows
        // the message text, with null turned into "".
        switch (im.getFileType()) {
            case 1:
                str = "[图片]";
                break;
            case 2:
                str = "[动画表情]";
                break;
            case 3:
                str = "[语音]";
                break;
            case 5:
                str = "[视频]";
                break;
            case 6:
                str = "[个人名片]";
                break;
            case 7:
                str = "[群名片]";
                break;
            case 8:
                str = "[位置]";
                break;
            case 15:
                str = "[聊天记录]";
                break;
            case 81:
            case 82:
                str = "[链接]";
                break;
            case 100:
                str = "[群公告]";
                break;
            case 9999:
                str = "[礼物]";
                break;
            default:
                str = im.getMsg() == null ? "" : im.getMsg();
                break;
        }
        // The sender prefix is added only for group messages that are not local type-99 notices,
        // were not sent by the current account, and carry a sender name. For example, a group
        // picture from someone else becomes "name: [图片]".
        if (withName && im.getImGroupId() > 0 && im.getType() != 99
                && im.getFromAccount() != LXApplication.getInstance().getAccountId()
                && !TextUtils.isEmpty(im.getFromAccountName())) {
            str = im.getFromAccountName() + ": " + str;
        }
        return str;
    }

    public static long getOrCreateThreadId(Context context, IM im, int type) {
        return getOrCreateThreadId(context, im, type, false);
    }

    /**
     * 查找这条im所属的会话行，没有就新建；更新会话的最新内容和时间，返回会话行的 _id
     * 群聊按 imgroupid 找，单聊按 imgroupid=0 且 rids=对方id 找
     *
     * @param isHistory 拉取的历史消息：不把更早的消息写成会话的最新内容
     */
    public static long getOrCreateThreadId(Context context, IM im, int type, boolean isHistory) {
        long accountId = LXApplication.getInstance().getAccountId();
        Uri uri = IMGroupColum.getContentUri(context);
        String selection;
        String[] args;
        long uid = 0;
        // Groups are keyed on imgroupid. Single chats are keyed on imgroupid 0 plus rids equal to
        // the peer uid, so uid stays 0 for groups and is later stored as rids 0.
        if (im.getImGroupId() > 0) {
            selection = "accountid = ? and imgroupid = ? ";
            args = new String[]{accountId + "", im.getImGroupId() + ""};
        } else {
            uid = im.getSingleChatUid();
            selection = "accountid = ? and imgroupid = 0 and rids = ? ";
            args = new String[]{accountId + "", uid + ""};
        }
        String formatMsg = msgFormat(im);
        long threadId = 0;
        long latestTime = 0;
        Cursor cursor = null;
        try {
            // Ascending _id means the oldest row is used if more than one matches.
            cursor = context.getContentResolver().query(uri, new String[]{"_id", "latesttime"}, selection, args, "_id asc");
            if (cursor != null && cursor.moveToFirst()) {
                threadId = cursor.getLong(0);
                latestTime = cursor.getLong(1);
            }
        } catch (Exception e) {
            // A failed query is only logged. threadId stays 0, so the code below inserts a new
            // row.
            LoggerUtil.e(TAG, "getOrCreateThreadId query " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (threadId > 0) {
            // Live messages always refresh the row. History refreshes it only when it is not older
            // than the stored time: with latesttime 1000, a history message dated 900 leaves the
            // row alone, while one dated 1000 updates it.
            if (!isHistory || im.getDate() >= latestTime) {
                ContentValues values = new ContentValues();
                // An empty summary keeps the old msg text while the time and status are still
                // updated.
                if (!TextUtils.isEmpty(formatMsg)) {
                    values.put("msg", formatMsg);
                }
                values.put("latesttime", im.getDate());
                values.put("status", im.getStatus());
                context.getContentResolver().update(uri, values, "_id = ? ", new String[]{threadId + ""});
            }
            // The existing _id is returned whether or not the update ran.
            return threadId;
        }

        ContentValues values = new ContentValues();
        values.put("accountid", accountId);
        values.put("msg", formatMsg);
        values.put("createtime", System.currentTimeMillis());
        values.put("latesttime", im.getDate());
        values.put("type", type);
        // A zero or negative group id is stored as 0 so the row matches the single-chat lookup
        // above.
        values.put("imgroupid", im.getImGroupId() > 0 ? im.getImGroupId() : 0);
        values.put("rids", uid);
        values.put("newmsgcount", 0);
        values.put("newmsgcount_concern", 0);
        values.put("status", im.getStatus());
        values.put("roomType", im.getRoomType());
        values.put("organizationId", im.getOrganizationId());
        // 陌生人发来的单聊记为陌生人会话(mtype=1)，回复成功后 CreateIMHandler 置回 0
        values.put("mtype", im.getImGroupId() <= 0 && im.isStrangerChat() ? 1 : 0);
        // Title of the new row: the group name for groups; for single chats, the recipient's name
        // when the current account sent the message, otherwise the sender's name plus the sender's
        // logo in ext_1.
        if (im.getImGroupId() > 0) {
            values.put("imgroupname", im.getImGroupName());
        } else if (im.getFromAccount() == accountId) {
            values.put("imgroupname", im.getToAccountName());
        } else {
            values.put("imgroupname", im.getFromAccountName());
            values.put("ext_1", im.getFromAccountLogo());
        }
        Uri newUri = context.getContentResolver().insert(uri, values);
        // The provider returns a Uri whose last segment is the new _id. A null Uri gives 0.
        return newUri == null ? 0 : Long.parseLong(newUri.getLastPathSegment());
    }
}
