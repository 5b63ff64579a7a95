/*
 * Reads and writes the local message table and conversation table through the ContentResolver,
 * always scoped to the current account from LXApplication. Messages get their conversation _id
 * from IMConstantsType.getOrCreateThreadId, so the conversation row exists before its messages are
 * inserted. Inserts and deletes of the user's messages fire broadcasts the chat screen listens
 * for. Unread counts live on the conversation row: they are raised by reading the value and
 * writing it back, and cleared in a single update. Local type-99 notices and assistant entries
 * reuse the same conversation path.
 */
package com.lanterel.instantgame.im;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import basic.common.config.Constants;
import basic.common.creationfactory.CreationFactory;
import basic.common.log.LoggerUtil;
import basic.common.model.MediaResource;
import basic.common.util.FileUtil;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;
import basic.common.util.MD5FileUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 本地IM消息库(t_im)和会话库(t_im_conversation)的增删改查、未读数、场景key、系统消息
 */
public class IMHandler {

    private static final String TAG = "IMHandler";

    // 发送聊天消息的接口（同类接口：message/sendImComment）
    public static String sendIMURL = Constants.webDomain + "message/sendIm";

    /**
     * 需要先上传文件时返回1：图片/gif/语音/视频，文件还在本地（或路径为空）
     * 本地文件记在 tempFilePath，上传读的是 filePath，这里把本地路径放进 filePath
     */
    public static int validNeedUpload(Context context, IM im) {
        // Returns 0 for messages already marked as not needing upload, and for text and other
        // non-media types.
        if (!im.isNeedToUpload()) {
            return 0;
        }
        int fileType = im.getFileType();
        if (fileType != 1 && fileType != 2 && fileType != 3 && fileType != 5) {
            return 0;
        }
        // Examples: filePath empty and tempFilePath "/sdcard/a.jpg" gives filePath = that path and
        // a result of 1. Both empty gives 0. A non-empty filePath that isLocalPath rejects gives
        // 0.
        if (StrUtil.isEmpty(im.getFilePath()) || ImageUrlUtil.isLocalPath(im.getFilePath())) {
            if (StrUtil.isEmpty(im.getFilePath())) {
                im.setFilePath(im.getTempFilePath());
            }
            return StrUtil.isEmpty(im.getFilePath()) ? 0 : 1;
        }
        return 0;
    }

    /**
     * 插入一条自己发的消息，返回本地 _id（失败为-1），并广播 com.lianxi.action.send.im.db
     * 录音总写在同一个临时文件里，语音先复制一份再入库
     */
    public static long insertToDB(Context context, IM im) {
        try {
            // Fills in the owner account when the caller left it at 0.
            if (im.getAccountId() == 0) {
                im.setAccountId(LXApplication.getInstance().getAccountId());
            }
            // Copying to a timestamp-named .amr file under the record folder keeps this message's
            // audio when the next recording overwrites the temp file. If the copy does not produce
            // a file, the original temp path is kept.
            if (im.getFileType() == 3 && StrUtil.isNotEmpty(im.getTempFilePath())) {
                File src = new File(im.getTempFilePath());
                if (src.exists()) {
                    File dst = new File(FileUtil.getAidFolder() + "/record/" + System.currentTimeMillis() + ".amr");
                    FileUtil.copyfile(src, dst, true);
                    if (dst.exists()) {
                        im.setTempFilePath(dst.getAbsolutePath());
                    }
                }
            }
            Uri uri = context.getContentResolver().insert(IMColum.getContentUri(context), im.toDB());
            // ContentUris.parseId fails on a null Uri. The catch turns that into -1, and the
            // broadcast is sent only after a successful insert.
            long id = ContentUris.parseId(uri);
            context.sendBroadcast(new Intent("com.lianxi.action.send.im.db"));
            return id;
        } catch (Exception e) {
            LoggerUtil.e(TAG, "insertToDB " + e);
            return -1;
        }
    }

    public static int updateById(Context context, long id, ContentValues values) {
        // Returns the number of rows changed and sends no broadcast, unlike the delete methods.
        return context.getContentResolver().update(IMColum.getContentUri(context), values, "_id = ? ", new String[]{id + ""});
    }

    public static void delIMById(Context context, long id) {
        int count = context.getContentResolver().delete(IMColum.getContentUri(context), "_id = ? ", new String[]{id + ""});
        sendDelBroadcast(context, count);
    }

    public static void delIMByImid(Context context, long imId) {
        // Deletes by imid, but only among the current account's rows.
        int count = context.getContentResolver().delete(IMColum.getContentUri(context), "accountid = ? and imid = ? ",
                new String[]{LXApplication.getInstance().getAccountId() + "", imId + ""});
        sendDelBroadcast(context, count);
    }

    public static void delIMByIdArray(Context context, ArrayList<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Builds one placeholder per id so the values are bound rather than pasted in. For
        // example, ids [4,7,9] give "_id in (?,?,?)" with args "4","7","9".
        StringBuilder sb = new StringBuilder();
        String[] args = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
            args[i] = ids.get(i) + "";
        }
        int count = context.getContentResolver().delete(IMColum.getContentUri(context), "_id in (" + sb + ")", args);
        sendDelBroadcast(context, count);
    }

    // 每删一行广播一次（聊天界面每次收到减一页计数并解开点击锁）
    private static void sendDelBroadcast(Context context, int count) {
        // At least one broadcast is always sent. A count of 0 sends 1, and a count of 3 sends 3.
        for (int i = 0; i < Math.max(count, 1); i++) {
            context.sendBroadcast(new Intent("com.lianxi.action.del.im.db"));
        }
    }

    /**
     * 下载的语音等文件保存到本地的路径
     */
    public static String getIMFilePath(IM im) {
        String path = im.getFilePath() == null ? "" : im.getFilePath();
        // The extension is kept only when the last '.' comes after the last '/'. So "a/b.mp3"
        // keeps ".mp3", while "a.b/c" has none; in that case voice messages (type 3) get ".amr"
        // and others get no extension.
        String end = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : (im.getFileType() == 3 ? ".amr" : "");
        String dir = FileUtil.getAidFolder() + "/im/";
        // The folder is created on every call so the returned path can be written to directly.
        new File(dir).mkdirs();
        // The name hashes the path plus "_" plus imId. The same message always maps to the same
        // local file, while two messages with the same path get separate files.
        return dir + MD5FileUtil.md5Encrypt(path + "_" + im.getImId()) + end;
    }

    /**
     * 单聊的会话行 _id，没有为0
     */
    public static long getGroupIdByAccountId(Context context, long accountId, long organizationId) {
        return queryConversationId(context, "accountid = ? and imgroupid = 0 and rids = ? ",
                new String[]{LXApplication.getInstance().getAccountId() + "", accountId + ""});
    }

    /**
     * 群聊的会话行 _id，没有为0
     */
    public static long getGroupIdByImGroupId(Context context, long imGroupId, int roomType, long organizationId) {
        return queryConversationId(context, "accountid = ? and imgroupid = ? ",
                new String[]{LXApplication.getInstance().getAccountId() + "", imGroupId + ""});
    }

    private static long queryConversationId(Context context, String selection, String[] args) {
        // The oldest matching row by _id wins, the same order getOrCreateThreadId uses.
        Cursor cursor = context.getContentResolver().query(IMGroupColum.getContentUri(context), new String[]{"_id"}, selection, args, "_id asc");
        try {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static String genSingleChatSceneKey(long uid) {
        return "scene_single_" + uid;
    }

    public static String genParentSceneKey(long imGroupId) {
        return "scene_group_" + imGroupId;
    }

    public static String genChildSceneKey(long imGroupId, long discussId) {
        // The child key extends the parent key: group 12 with discussion 3 gives
        // "scene_group_12_3", next to "scene_group_12".
        return "scene_group_" + imGroupId + "_" + discussId;
    }

    /**
     * 本地是否有和这个人(单聊)或这个群的消息
     */
    public static boolean hasDataInDb(Context context, long singleChatUid, long imGroupId) {
        String selection;
        String[] args;
        String me = LXApplication.getInstance().getAccountId() + "";
        if (imGroupId > 0) {
            selection = "accountid = ? and imgroupid = ? ";
            args = new String[]{me, imGroupId + ""};
        } else {
            // Single chats match messages in either direction with the peer, using the column
            // names exactly as the table defines them.
            selection = "accountid = ? and imgroupid = 0 and (fromaccountid = ? or toacccountid = ?) ";
            args = new String[]{me, singleChatUid + "", singleChatUid + ""};
        }
        // The limit rides on the sort clause, so at most one row is fetched just to test whether
        // any exist.
        Cursor cursor = context.getContentResolver().query(IMColum.getContentUri(context), new String[]{"_id"}, selection, args, "_id desc limit 0,1");
        try {
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 和这个人的单聊会话是否还是陌生人会话(mtype=1)
     */
    public static boolean isStrangerChat(Context context, long uid) {
        // Non-positive uids return false without querying.
        if (uid <= 0) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(IMGroupColum.getContentUri(context), new String[]{"mtype"},
                "accountid = ? and imgroupid = 0 and rids = ? ", new String[]{LXApplication.getInstance().getAccountId() + "", uid + ""}, null);
        try {
            // A missing row, or an mtype other than 1, gives false.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Packs the where clause and its two arguments into one array: [selection, account, group id
     * or peer]. Callers split it into sel[0] and {sel[1], sel[2]}.
     */
    private static String[] conversationSelection(long toAccountId, long imGroupId) {
        String me = LXApplication.getInstance().getAccountId() + "";
        if (imGroupId > 0) {
            return new String[]{"accountid = ? and imgroupid = ? ", me, imGroupId + ""};
        }
        return new String[]{"accountid = ? and imgroupid = 0 and rids = ? ", me, toAccountId + ""};
    }

    /**
     * 清零会话的未读数
     */
    public static void clearMsgCount(Context context, long toAccountId, long imGroupId) {
        String[] sel = conversationSelection(toAccountId, imGroupId);
        ContentValues values = new ContentValues();
        values.put("newmsgcount", 0);
        values.put("newmsgcount_concern", 0);
        // ext_2 is reset together with both unread counters.
        values.put("ext_2", 0);
        context.getContentResolver().update(IMGroupColum.getContentUri(context), values, sel[0], new String[]{sel[1], sel[2]});
    }

    public static void clearMsgCountAsync(final Context context, final long toAccountId, final long imGroupId) {
        // Runs on a new thread so a UI-thread caller does not wait on the provider. Failures are
        // only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    clearMsgCount(context, toAccountId, imGroupId);
                } catch (Exception e) {
                    LoggerUtil.e(TAG, "clearMsgCountAsync " + e);
                }
            }
        }).start();
    }

    public static void increaseMsgCount(Context context, long singleChatUid, long imGroupId) {
        dealMsgCount(context, singleChatUid, imGroupId, 1);
    }

    /**
     * 会话未读数加 count
     */
    public static void dealMsgCount(Context context, long singleChatUid, long imGroupId, Integer count) {
        // Null, zero or negative counts change nothing.
        if (count == null || count <= 0) {
            return;
        }
        String[] sel = conversationSelection(singleChatUid, imGroupId);
        Uri uri = IMGroupColum.getContentUri(context);
        // Reads the stored count and writes back the count plus the increment: a stored 3 plus 2
        // gives 5. When no conversation row matches, nothing is written.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"_id", "newmsgcount"}, sel[0], new String[]{sel[1], sel[2]}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("newmsgcount", cursor.getInt(1) + count);
                context.getContentResolver().update(uri, values, "_id = ? ", new String[]{cursor.getLong(0) + ""});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void createAndInsertSystemIMByToAccountId(Context context, long toAccountId, String msg, long time) {
        // Uses organization 0 and no extra JSON.
        createAndInsertSystemIMByToAccountId(context, 0, toAccountId, msg, time, "");
    }

    public static void createAndInsertSystemIMByToAccountId(Context context, long organizationId, long toAccountId, String msg, long time, String extJson) {
        IM im = createSystemIM(organizationId, msg, time, extJson);
        im.setToAccount(toAccountId);
        insertSystemIM(context, im);
    }

    public static void createAndInsertSystemIMByImGroupId(Context context, long imGroupId, String msg, long time) {
        createAndInsertSystemIMByImGroupId(context, 0, imGroupId, msg, time, 0, "");
    }

    public static void createAndInsertSystemIMByImGroupId(Context context, long organizationId, long imGroupId, String msg, long time) {
        createAndInsertSystemIMByImGroupId(context, organizationId, imGroupId, msg, time, 0, "");
    }

    public static void createAndInsertSystemIMByImGroupId(Context context, long organizationId, long imGroupId, String msg, long time, int roomType, String extJson) {
        IM im = createSystemIM(organizationId, msg, time, extJson);
        im.setImGroupId(imGroupId);
        im.setRoomType(roomType);
        insertSystemIM(context, im);
    }

    // 本地系统提示消息：type 99，自己“发出”，只存本地
    private static IM createSystemIM(long organizationId, String msg, long time, String extJson) {
        // Owner and sender are both the current account and status is 1. File type 101 falls to
        // msgFormat's default, so the summary is the notice text itself, and type 99 keeps it free
        // of a sender prefix.
        long me = LXApplication.getInstance().getAccountId();
        IM im = new IM();
        im.setAccountId(me);
        im.setFromAccount(me);
        im.setType(99);
        im.setFileType(101);
        im.setStatus(1);
        im.setMsg(msg);
        im.setDate(time);
        im.setOrganizationId(organizationId);
        if (!TextUtils.isEmpty(extJson)) {
            im.setExtJson(extJson);
        }
        return im;
    }

    private static void insertSystemIM(Context context, IM im) {
        // Resolves or creates the conversation with type 99 first, then inserts the message
        // carrying that _id. Unlike insertToDB, no broadcast is sent.
        im.setGroupId(IMConstantsType.getOrCreateThreadId(context, im, 99));
        context.getContentResolver().insert(IMColum.getContentUri(context), im.toDB());
    }

    /**
     * 把服务器返回的群信息写入会话表（没有会话行就新建）
     */
    public static void createOrUpdateChatGroupInfo(Context context, JSONObject room, long version) {
        long imGroupId = JsonUtil.opt(room, "id", Long.class);
        // Rooms without a positive id are ignored.
        if (imGroupId <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("imgroupname", JsonUtil.opt(room, "name", String.class));
        values.put("ext_1", JsonUtil.opt(room, "logo", String.class));
        values.put("imgrouptype", JsonUtil.opt(room, "privacy", Integer.class));
        values.put("roomType", JsonUtil.opt(room, "type", Integer.class));
        values.put("version", version);
        Uri uri = IMGroupColum.getContentUri(context);
        String me = LXApplication.getInstance().getAccountId() + "";
        // Tries an update first. If no row matched, the same values are inserted together with the
        // account, group id, empty summary and zero counts, and latesttime is taken from the
        // room's createDate.
        int count = context.getContentResolver().update(uri, values, "accountid = ? and imgroupid = ? ", new String[]{me, imGroupId + ""});
        if (count <= 0) {
            values.put("accountid", me);
            values.put("imgroupid", imGroupId);
            values.put("rids", 0);
            values.put("msg", "");
            values.put("createtime", System.currentTimeMillis());
            values.put("latesttime", JsonUtil.opt(room, "createDate", Long.class));
            values.put("newmsgcount", 0);
            values.put("mtype", 0);
            context.getContentResolver().insert(uri, values);
        }
    }

    /**
     * 助手会话（如陌生人消息入口 -1316）：更新最新内容和时间，addCount 为 true 时未读数加一
     */
    public static void createAssistantMessage(Context context, long assistantId, String msg, long date, boolean addCount) {
        // Only the conversation row is written; no message row is inserted. The unread increment
        // then looks up the row whose rids equals assistantId.
        IM im = new IM();
        im.setAccountId(LXApplication.getInstance().getAccountId());
        im.setFromAccount(assistantId);
        im.setType(1);
        im.setMsg(msg);
        im.setDate(date);
        IMConstantsType.getOrCreateThreadId(context, im, 1);
        if (addCount) {
            increaseMsgCount(context, assistantId, 0);
        }
    }

    /**
     * 把一张已有的图片（多为网上的）作为图片消息发给某人
     */
    public static void packageAndSendImage(Activity activity, MediaResource resource, long toAccountId) {
        long me = LXApplication.getInstance().getAccountId();
        IM im = new IM();
        im.setAccountId(me);
        im.setFromAccount(me);
        im.setToAccount(toAccountId);
        // Any resource type other than 2 is sent as a plain picture (type 1).
        im.setFileType(resource.getFileType() == 2 ? 2 : 1);
        im.setDate(System.currentTimeMillis());
        im.setStatus(0);
        String path = resource.getFilePath();
        // Local files go into tempFilePath to be uploaded later. Other paths are used as they are,
        // and upload is switched off.
        if (ImageUrlUtil.isLocalPath(path)) {
            im.setTempFilePath(path);
        } else {
            im.setFilePath(path);
            im.setNeedToUpload(false);
        }
        // The conversation _id is set before the message goes to CreationFactory's send queue, so
        // the queued message already belongs to its conversation.
        im.setGroupId(IMConstantsType.getOrCreateThreadId(activity, im, 0));
        CreationFactory.getInstance().appendTaskToSend(activity, 6, im);
    }
}
