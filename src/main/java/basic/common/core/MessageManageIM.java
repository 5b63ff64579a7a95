package basic.common.core;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import basic.common.log.LoggerUtil;
import basic.common.setting.SettingManager;
import basic.common.setting.SettingPropertyFactory;
import basic.common.util.FileUtil;
import basic.common.util.ImageUrlUtil;
import basic.common.util.IncomingIMUpdateDbHelper;
import basic.common.util.JsonUtil;
import basic.common.util.SceneController;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.config.SetManager;
import com.lanterel.instantgame.im.AsyncChatGroupLoader;
import com.lanterel.instantgame.im.ChatGroup;
import com.lanterel.instantgame.im.IM;
import com.lanterel.instantgame.im.IMColum;
import com.lanterel.instantgame.im.IMConstantsType;
import com.lanterel.instantgame.im.IMContentProvider;
import com.lanterel.instantgame.im.IMHandler;
import com.lanterel.instantgame.im.KeyWordAnimationManager;
import com.lanterel.instantgame.im.LastIMTimeMemory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageManageIM {
    private final int DOWN_VOICE_SUCC = 1001;
    public ExecutorService executorService = Executors.newFixedThreadPool(5);
    private boolean needNotifyDataSetChange = true;// 标记, 是否需要通知改变
    private int refreshMask;
    private int REFRESH_MASK_DISCUSS_LIST = 0x01;
    private int REFRESH_MASK_GROUP_INFO = 0x02;
    private int REFRESH_MASK_MSG_RECEIVE = 0x04;

    public void manageIM(JSONObject jobj) {
        String messageStr = JsonUtil.opt(jobj, "message", String.class);
        try {
            JSONObject messageObj = new JSONObject(messageStr);
            int messageType = messageObj.optInt("messageType");
            JSONObject imJobj = JsonUtil.opt(messageObj, "im", JSONObject.class);
            IM im = new IM(imJobj);
            im.setType(1);
            if (messageType == 1) {// 在线喊话
                // 设置下内容
                im.setMsg(im.getContent());
                im.setType(99);
                im.setImId(0);
            }
            dealSpecialIm(im);
            handleIM(im);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理打招呼类消息
     */
    public static void dealSpecialIm(IM im) {
        // 判断是不是招呼
        if (im.getFileType() == 13 && !im.isHistoryMsg() && im.getFromAccount() != LXApplication.getInstance().getAccountId()) {
            // 他在和我招呼
            long friendId = im.getFromAccount();
            // 先判断最后一条是不是招呼
            String whereStr = "accountid =? and (fromaccountid =? or toacccountid =? ) and imgroupid =?";
            String[] temp = {"" + LXApplication.getInstance().getAccountId(), friendId + "", friendId + "", 0 + ""};
            Cursor cc = LXApplication.getInstance().getContentResolver().query(IMColum.getContentUri(LXApplication.getInstance()), null, whereStr, temp, "date desc limit 0,1");// 从后往前排序
            if (cc != null) {
                if (cc.moveToFirst()) {
                    int fileType = cc.getInt(cc.getColumnIndex("filetype"));
                    long lastDbId = cc.getLong(cc.getColumnIndex("_id"));// 最后一条消息

                    if (fileType == 13) {
                        // 最后一条是招呼,先删除最后一条内容
                        IMHandler.delIMById(LXApplication.getInstance(), lastDbId);
                    }
                    {
                        // 再查一次，所有招呼消息
                        whereStr = "accountid =? and (fromaccountid =? or toacccountid =? ) and imgroupid =? and filetype =?";
                        temp = new String[]{"" + LXApplication.getInstance().getAccountId(), friendId + "", friendId + "", 0 + "", 13 + ""};
                        // 全部取出
                        Cursor checkCursor = LXApplication.getInstance().getContentResolver().query(IMColum.getContentUri(LXApplication.getInstance()), null, whereStr, temp, null);
                        if (checkCursor != null) {
                            if (checkCursor.moveToFirst()) {
                                for (int j = 0; j < checkCursor.getCount(); j++) {
                                    checkCursor.moveToPosition(j);
                                    long dbId = checkCursor.getLong(checkCursor.getColumnIndex("_id"));
                                    String ext = checkCursor.getString(checkCursor.getColumnIndex("extJson"));
                                    if (!TextUtils.isEmpty(ext)) {
                                        try {
                                            JSONObject extObj = new JSONObject(ext);
                                            JSONObject clientJobj = extObj.optJSONObject("clientJson");
                                            int sayHi = clientJobj.optInt("sayHi");
                                            if (sayHi > 0) {
                                                // 之前的招呼，改成已读，不可反击
                                                clientJobj.put("sayHi", -sayHi);
                                                extObj.put("clientJson", clientJobj);

                                                ContentValues values = new ContentValues();
                                                values.put("extJson", extObj.toString());
                                                IMHandler.updateById(LXApplication.getInstance(), dbId, values);
                                            } else if (sayHi == 0) {
                                                // 有脏数据，删除
                                                IMHandler.delIMById(LXApplication.getInstance(), dbId);
                                            }
                                        } catch (Exception ex) {
                                        }
                                    }
                                }
                            }
                        }
                        if (checkCursor != null) {
                            checkCursor.close();
                        }
                    }
                }
            }
            if (cc != null) {
                cc.close();
            }

            // 判断是后台打招呼还是要他招回去
            try {
                JSONObject extJobj = new JSONObject(im.getExtJson());
                JSONObject clientJobj = extJobj.optJSONObject("clientJson");
                int sayHi = clientJobj.optInt("sayHi");
                if (sayHi == 1) {
                    // 后台招呼的，设置不可反击
                    im.setMsg(String.format("%s在向你招手！\n轻触即可向对方招手", im.getFromAccountName()));
                    clientJobj.put("sayHi", 2);
                    extJobj.put("clientJson", clientJobj);
                    im.setExtJson(extJobj.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 是否是陌生人聊天消息
     *
     * @param im
     * @return true 需要进行陌生人会话更新
     */
    public boolean checkStrangerChatState(IM im) {
        if (im.isStrangerChat() && im.getImGroupId() <= 0) {
            if (!IMHandler.hasDataInDb(LXApplication.getInstance(), im.getSingleChatUid(), 0)) {
                return true;
            }
            if (!IMHandler.isStrangerChat(LXApplication.getInstance(), im.getSingleChatUid())) {
                return false;
            }
            return true;
        }
        return false;
    }

    public synchronized void manageIMList(List<JSONObject> list) {
        refreshMask = 0;
        List<ContentValues> listContent = new ArrayList<>();
        Map<String, Integer> countMap = new HashMap<>();
        long singleChatThreadId = 0;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            JSONObject jobj = list.get(i);
            String messageStr = JsonUtil.opt(jobj, "message", String.class);
            try {
                JSONObject messageObj = new JSONObject(messageStr);
                JSONObject imJobj = JsonUtil.opt(messageObj, "im", JSONObject.class);
                IM im = new IM(imJobj);
                if (hasSameImId(im)) continue;// 本地已有的不再插入

                im.getPrivacy();
                {
                    String key = im.getSingleChatUid() + "," + im.getImGroupId();
                    Integer count = countMap.get(key);
                    countMap.put(key, (count == null ? 0 : count) + 1);// count+1
                }

                im.setType(1);
                ContentValues cv = handleIM(im, false, singleChatThreadId, i == size - 1);
                if (cv == null) {
                    singleChatThreadId = 0;
                } else {
                    singleChatThreadId = cv.getAsLong("groupid");
                }
                listContent.add(cv);
                canReceiveThisIm(im);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < listContent.size(); i++) {
            if (listContent.get(i) == null)
                return;// 没有数据
        }

        ContentValues[] pp = listContent.toArray(new ContentValues[]{});
        Context context = LXApplication.getInstance();
        context.getContentResolver().bulkInsert(IMColum.getContentUri(context), pp);

        //分派消息有没有提醒
        for (Map.Entry<String, Integer> entry : countMap.entrySet()) {
            String key = entry.getKey();
            long singleChatUid = Long.parseLong(key.split(",")[0]);
            long roomId = Long.parseLong(key.split(",")[1]);
            Integer count = entry.getValue();
            IMHandler.dealMsgCount(context, singleChatUid, roomId, count);
            //刷新mainactivity聊天列表
            refreshMask |= REFRESH_MASK_MSG_RECEIVE;
        }

        //刷新群聊秘密讨论列表
        refreshMask |= REFRESH_MASK_DISCUSS_LIST;

        dealRefreshEvent(countMap.keySet());
    }

    /**
     * 在联谊的上下文中，本群和对群同时存在
     */
    public static boolean isInLianyiMyGroupAndTargetGroupSameTime(long imGroupId) {
        if (imGroupId > 0) {
            try {
                ChatGroup group = AsyncChatGroupLoader.getInstance().loadChatGroupFromLocalOnly(imGroupId);
                if (group.getLianyiId() > 0) {
                    if (AsyncChatGroupLoader.getInstance().loadChatGroupFromLocalOnly(group.getOriMyIdWhenLianyi()) != null &&
                            AsyncChatGroupLoader.getInstance().loadChatGroupFromLocalOnly(group.getOriTargetIdWhenLianyi()) != null) {
                        return true;
                    }
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * 专门处理大厅历史消息
     *
     * @param imGroupId
     * @param jsonObjectList
     */
    public synchronized void manageIMListForHistoryForHall(long imGroupId, List<IM> jsonObjectList) {
        int size = jsonObjectList.size();
        for (int i = 0; i < size; i++) {
            IM im = jsonObjectList.get(i);
            long fromAccount = im.getFromAccount();
            if (fromAccount == LXApplication.getInstance().getAccountId()) {
                im.setType(0);// 自己发的
            } else {
                im.setType(1);
            }

            im.setHistoryMsg(true);
            IncomingIMUpdateDbHelper.getInstance().incomingIm(im);
        }
    }

    /**
     * 专门处理大厅历史消息
     *
     * @param imGroupId
     * @param jsonObjectList
     */
    public synchronized void manageIMListForHistoryForHistoryTopicHall(long imGroupId, List<IM> jsonObjectList) {
        int size = jsonObjectList.size();
        for (int i = 0; i < size; i++) {
            IM im = jsonObjectList.get(i);
            long fromAccount = im.getFromAccount();
            if (fromAccount == LXApplication.getInstance().getAccountId()) {
                im.setType(0);// 自己发的
            } else {
                im.setType(1);
            }

            im.setHistoryMsg(true);
        }
    }

    /**
     * 专门处理召唤消息
     *
     * @param imGroupId
     * @param jsonObjectList
     */
    public synchronized void manageIMListForOfflineForSummonRoom(long imGroupId, List<JSONObject> jsonObjectList) {
        List<IM> imList = new ArrayList<>();
        int size = jsonObjectList.size();
        for (int i = 0; i < size; i++) {
            JSONObject jobj = jsonObjectList.get(i);
            String messageStr = JsonUtil.opt(jobj, "message", String.class);
            try {
                JSONObject messageObj = new JSONObject(messageStr);
                JSONObject imJobj = JsonUtil.opt(messageObj, "im", JSONObject.class);
                IM im = new IM(imJobj);
                im.setType(1);

                imList.add(im);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 专门处理历史消息
     *
     * @param jsonObjectList
     */
    public synchronized void manageIMListForHistory(List<IM> jsonObjectList) {
        refreshMask = 0;
        List<ContentValues> listContent = new ArrayList<>();
        Map<String, Integer> countMap = new HashMap<>();
        long singleChatThreadId = 0;

        int size = jsonObjectList.size();
        for (int i = 0; i < size; i++) {
            try {
                IM im = jsonObjectList.get(i);
                if (hasSameImId(im)) continue;// 本地已有的(如自己发的)不再插入

                if (i == 0) {
                    String key = im.getSingleChatUid() + "," + im.getImGroupId();
                    countMap.put(key, size);
                }

                if (im.getFromAccount() == LXApplication.getInstance().getAccountId()) {
                    im.setType(0);// 自己发的
                } else {
                    im.setType(1);
                }

                ContentValues cv = handleIM(im, false, singleChatThreadId, i == size - 1, true);
                if (cv == null) {
                    singleChatThreadId = 0;
                } else {
                    singleChatThreadId = cv.getAsLong("groupid");
                }
                listContent.add(cv);
                canReceiveThisIm(im);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < listContent.size(); i++) {
            if (listContent.get(i) == null)
                return;// 没有数据
        }

        ContentValues[] pp = listContent.toArray(new ContentValues[]{});
        Context context = LXApplication.getInstance();
        IMContentProvider.needNotifyAfterBulkInsert = false;//不需要通知显示AdapterData更新
        context.getContentResolver().bulkInsert(IMColum.getContentUri(context), pp);

        //刷新群聊秘密讨论列表
        refreshMask |= REFRESH_MASK_DISCUSS_LIST;
        dealRefreshEvent(countMap.keySet());
    }

    /**
     * 发消息，不更新表
     *
     * @param keySet
     */
    private void dealRefreshEvent(Set<String> keySet) {
        if ((refreshMask & REFRESH_MASK_DISCUSS_LIST) == REFRESH_MASK_DISCUSS_LIST) {
            EventBus.getDefault().post(new Intent("com.lianxi.help.action.update.group.chat.discuss.list.data"));
        }
        if ((refreshMask & REFRESH_MASK_MSG_RECEIVE) == REFRESH_MASK_MSG_RECEIVE) {
            {
                for (String key : keySet) {
                    long singleChatUid = Long.parseLong(key.split(",")[0]);
                    long roomId = Long.parseLong(key.split(",")[1]);
                    Intent intent = new Intent("com.lianxi.message.receive.im");
                    intent.putExtra("singleChatUid", singleChatUid);
                    intent.putExtra("roomId", roomId);
                    LXApplication.getInstance().sendBroadcast(intent);
                }
            }
        }
        if ((refreshMask & REFRESH_MASK_GROUP_INFO) == REFRESH_MASK_GROUP_INFO) {
            EventBus.getDefault().post(new Intent("com.lianxi.help.action.update.group.info"));
        }
    }

    /**
     * 处理群公告
     *
     * @param jobj
     */
    public void manageGroupNotice(JSONObject jobj) {
        String messageStr = JsonUtil.opt(jobj, "message", String.class);
        try {
            jobj = new JSONObject(messageStr);
            JSONObject messageObj = JsonUtil.opt(jobj, "im", JSONObject.class);
            long room_id = JsonUtil.opt(messageObj, "room_id", Long.class);
            final Intent intent = new Intent("com.lianxi.lx.help.group.ACTION_NEW_GROUP_NOTICE");
            intent.putExtra("roomId", room_id);
            EventBus.getDefault().post(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载im文件
     *
     * @param im
     */
    private void downIMFileForHall(final IM im) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlPath = ImageUrlUtil.formatPictureUrl(im.getFilePath());
                im.setFilePath("");// 没下载成功前，先置为空
                String localPath = IMHandler.getIMFilePath(im);
                LoggerUtil.log("", "downLoad im localPath  = " + localPath);
                int value = FileUtil.downloadFile(urlPath, localPath);
                LoggerUtil.log("", "downLoad im result is  = " + value);
                if (value > 0) {
                    im.setTempFilePath(localPath);
                }
            }
        });
    }

    /**
     * 下载历史，不发广播
     *
     * @param im
     */
    private void downIMFileForHistoryHall(final IM im) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlPath = ImageUrlUtil.formatPictureUrl(im.getFilePath());
                im.setFilePath("");// 没下载成功前，先置为空
                String localPath = IMHandler.getIMFilePath(im);
                LoggerUtil.log("", "downLoad im localPath  = " + localPath);
                int value = FileUtil.downloadFile(urlPath, localPath);
                LoggerUtil.log("", "downLoad im result is  = " + value);
                if (value > 0) {
                    im.setTempFilePath(localPath);
                }
            }
        });
    }

    /**
     * 下载im文件
     *
     * @param im
     */
    private void downIMFile(final IM im) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String urlPath = ImageUrlUtil.formatPictureUrl(im.getFilePath());
                im.setFilePath("");// 没下载成功前，先置为空
                String localPath = IMHandler.getIMFilePath(im);
                LoggerUtil.log("", "downLoad im localPath  = " + localPath);
                int value = FileUtil.downloadFile(urlPath, localPath);
                LoggerUtil.log("", "downLoad im result is  = " + value);
                if (value > 0) {
                    ContentValues values = new ContentValues(1);
                    values.put("filepath", urlPath);
                    values.put("filelocalpath", localPath);

                    im.setFilePath(localPath);
                    LoggerUtil.log("", "downLoad im update is  = " + IMHandler.updateById(LXApplication.getInstance(), im.getId(), values) + ",path = " + localPath);
                    MessageManageIM.sendIMBroad(im);
                } else {
                    MessageManageIM.sendIMBroad(im);
                }
            }
        });
    }

    /**
     * 把消息列表中的消息统一处理下
     * <p>
     * returns 消息对应的数据库内容
     */
    public synchronized ContentValues handleIM(IM im) {
        return handleIM(im, true);
    }

    /**
     * 处理IM消息
     *
     * @param im
     * @param needNotifyDataSetChange 广播通知UI界面刷新数据
     * @return 消息对应的数据库内容
     */
    public synchronized ContentValues handleIM(IM im, boolean needNotifyDataSetChange) {
        return handleIM(im, needNotifyDataSetChange, 0, true);
    }

    public synchronized ContentValues handleIM(IM im, boolean needNotifyDataSetChange, long singleChatThreadId, boolean isLast) {
        return handleIM(im, needNotifyDataSetChange, singleChatThreadId, isLast, false);
    }

    /**
     * 专门处理大厅消息
     *
     * @param im
     */
    public synchronized void handleHallIM(final IM im) {
        long imGroupId = im.getImGroupId();
        // 处理语音
        if (im.getFileType() == 3) {
            downIMFileForHall(im);
        }
    }

    /**
     * 专门处理历史大厅消息
     *
     * @param im im消息
     */
    public synchronized void handleHistoryHallIM(final IM im) {
        long imGroupId = im.getImGroupId();
        // 处理语音
        if (im.getFileType() == 3) {
            downIMFileForHistoryHall(im);
        }
    }

    /**
     * 处理IM消息
     *
     * @param im
     * @param needNotifyDataSetChange
     * @param singleChatThreadId      首条记录所插入
     * @param isLast                  是否是数组的最后一条数据
     * @param isHistory               是否是历史消息
     * @return 消息对应的数据库内容
     */
    public synchronized ContentValues handleIM(final IM im, boolean needNotifyDataSetChange, long singleChatThreadId, boolean isLast, boolean isHistory) {
        long imGroupId = im.getImGroupId();
        this.needNotifyDataSetChange = needNotifyDataSetChange;
        Context context = LXApplication.getInstance();
        boolean notWatchHim = isNotWatchHim(context, im);
        if (notWatchHim) {
            im.setStatus(-999);
        }

        // 设置单聊标志位.如果是发给某个人的IM消息，该消息的 imGourpId 设置为0.单独起一个线程处理这些会话ID的创建
        if (singleChatThreadId == 0 || isLast) {// 如果还没有创建
            singleChatThreadId = IMConstantsType.getOrCreateThreadId(LXApplication.getInstance(), im, im.getType(), isHistory);
            LastIMTimeMemory.updateLastIMTime(im);// 更新会话最后一条IM更新时间
        }

        if (im.getGroupId() == 0)
            im.setGroupId(singleChatThreadId);

        if (!notWatchHim && !isHistory) {// 不接收该用户的IM时跳过
            SceneController sceneController = SceneController.getInstance(LXApplication.getInstance().getAccountId());
            if (im.getImGroupId() > 0) {// 有群
                sceneController.appendData(IMHandler.genParentSceneKey(im.getImGroupId()), IMHandler.genChildSceneKey(im.getImGroupId(), 0), 1, im.getImId() + "");
            } else if (im.getSingleChatUid() != 0) {
                sceneController.appendData(IMHandler.genSingleChatSceneKey(im.getSingleChatUid()), 1, im.getImId() + "");
            }
        }

        ContentValues values = im.toDB();

        // 验证im id是否存在，如果存在， 不插入到数据库
        if (hasSameImId(im)) {
            //重复拉取，不插数据库
            return values;
        }

        // 插入数据库
        if (needNotifyDataSetChange) {
            Uri uri = context.getContentResolver().insert(IMColum.getContentUri(context), values);// 插入数据库,//更新界面
            im.setId(ContentUris.parseId(uri));
        }

        if (notWatchHim) {
            return values;
        }
        if (isHistory) {
            return values;
        }
        // 创建动画
        if (im.getFileType() == 0 && needNotifyDataSetChange && !isHistory) {// 非系统消息
            if (imGroupId == 0) {
                KeyWordAnimationManager.getInstance(context, LXApplication.getInstance().getAccountId()).checkAndAddAnimation(context, imGroupId, im.getSingleChatUid(), im.getMsg());
            } else {
                KeyWordAnimationManager.getInstance(context, LXApplication.getInstance().getAccountId()).checkAndAddAnimation(context, imGroupId, 0, im.getMsg());
            }
        }

        im.getNotifyAtIds();
        // 暂时只处理群监控的功能
        if (im.getFileType() != 100 && im.getFileType() != 101) {
            String key = SettingPropertyFactory.genGroupWatchKey(imGroupId, im.getFromAccount());
            if (SettingManager.getInstance(context, LXApplication.getInstance().getAccountId()).getBooleanProperty(key, false)) {
                key = SettingPropertyFactory.genHighLightMsgKey(imGroupId, 0, "KEY_HIGH_LIGHT_CONCERN");
                SettingManager.getInstance(context, LXApplication.getInstance().getAccountId()).setProperty(context, key, IMConstantsType.msgFormat(im));// 记录最后一条文本消息

                refreshMask |= REFRESH_MASK_GROUP_INFO;//刷新群信息
                if (needNotifyDataSetChange) {
                    EventBus.getDefault().post(new Intent("com.lianxi.help.action.update.group.info"));
                }
            }
        }

        if (!isHistory) {
            if (needNotifyDataSetChange) {
                if (im.getFileType() == 3) {
                    downIMFile(im);
                } else {
                    // 如果没有下载语音，就立刻发送广播，通知界面显示小灰点。
                    if (needNotifyDataSetChange)
                        sendIMBroad(im);
                }
            }
        }
        return values;
    }

    /**
     * 验证im id是否存在，如果存在， 不插入到数据库
     *
     * @param im
     * @return 返回 true，不入本地库，
     */
    private boolean hasSameImId(IM im) {
        long imId = im.getImId();
        if (imId <= 0) {
            return false;
        }
        Context context = LXApplication.getInstance();
        String selection = "imid =? ";
        String[] selectionArgs = {imId + ""};
        Cursor cc = context.getContentResolver().query(IMColum.getContentUri(context), null, selection, selectionArgs, null);
        if (cc != null) {
            if (cc.getCount() == 0) {
                //没有数据
            } else {
                cc.close();
                return true;
            }
        }
        if (cc != null) {
            cc.close();
        }
        return false;
    }

    /**
     * 发送者是否在本群的不关注列表中
     *
     * @param context
     * @param im
     */
    private boolean isNotWatchHim(Context context, IM im) {
        boolean result = false;
        SettingManager settingManager = SettingManager.getInstance(context, LXApplication.getInstance().getAccountId());
        long imGroupId = im.getImGroupId();
        if (imGroupId > 0) {
            long fromAccountId = im.getFromAccount();
            String fromAccountStr = "" + fromAccountId;
            String key = SettingPropertyFactory.genGroupSettingKey(imGroupId, "KEY_GROUP_NOT_WATCH_IDS");
            String hisIds = settingManager.getStringProperty(key);
            if (!TextUtils.isEmpty(hisIds)) {
                String[] ids = hisIds.split(",");
                List<String> list = Arrays.asList(ids);
                if (list.contains(fromAccountStr)) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean canReceiveThisIm(int privacy, long imGroupId, long singleChatUid) {
        Context context = LXApplication.getInstance();
        // 是否是陌生人会话
        if (IMHandler.isStrangerChat(context, singleChatUid)) {
            return false;
        }

        SettingManager settingManager = SettingManager.getInstance(LXApplication.getInstance(), LXApplication.getInstance().getAccountId());
        String key = SettingPropertyFactory.genAvoidDisturb();
        String avoidDisturb = settingManager.getStringProperty(key, "");
        if (!TextUtils.isEmpty(avoidDisturb)) {
            String[] avoidDisturbArr = avoidDisturb.split(",");
            ArrayList<String> list = new ArrayList<>(Arrays.asList(avoidDisturbArr));
            if (imGroupId == 0) {// 好友消息
                if (list.contains("SINGLE_CHAT_" + singleChatUid)) {// 好友
                    return false;
                }
            } else {
                if (list.contains("" + imGroupId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 当前用户是否能接收这条im数据
     * <p>
     * true 能接受。
     */
    public static boolean canReceiveThisIm(IM im) {
        SettingManager settingManager = SettingManager.getInstance(LXApplication.getInstance(), LXApplication.getInstance().getAccountId());
        long imGroupId = im.getImGroupId();
        if (imGroupId > 0) {
            String key = SettingPropertyFactory.genGroupSettingKey(imGroupId, "KEY_GROUP_MY_MESSAGE_FLAG");// 取出模式
            int state = settingManager.getNumberProperty(key, Integer.class, 1);// 群消息模式，默认 1，3 屏蔽群消息
            if (state != 1) {
                if (state == 2) {
                    im.getNotifyAtIds();
                } else if (state == 3) {// 圈子屏蔽
                    return false;
                }
            }
        }

        return canReceiveThisIm(im.getPrivacy(), imGroupId, im.getFromAccount());
    }

    /**
     * 发送广播，通知界面更新
     *
     * @param im
     */
    public static void sendIMBroad(IM im) {
        if (im == null) {
            return;
        }
        Context context = LXApplication.getInstance();
        // 处理不接收该条信息
        boolean myShield = !canReceiveThisIm(im);// 相对于用户自己来说

        {
            boolean nightDisturb = SetManager.isNightDisturbOn(context);
        }
        // 在来单聊或群聊界面
        if (IMConstantsType.curPageIsIM(im)) {//是否在当前im聊天页
            LoggerUtil.v("", "sendIMBroad int curPage !!!!");
            final Intent intent = new Intent("com.lianxi.message.receive.im");
            intent.putExtra("logo", im.getFromAccountLogo());// 聊天头像
            intent.putExtra("gender", im.getFromAccountGender());// 聊天性别
            intent.putExtra("singleChatUid", im.getSingleChatUid());// 聊天好友ID
            intent.putExtra("roomId", im.getImGroupId());// 聊天群ID
            intent.putExtra("fileType", im.getFileType());// 聊天文件类型
            intent.putExtra("type", im.getType());// 消息类型
            intent.putExtra("imId", im.getImId());

            context.sendBroadcast(intent);

            if (im.getDiscussId() > 0 && im.getImGroupId() > 0) {
                Intent intent2 = new Intent("com.lianxi.help.action.update.group.chat.discuss.list.data");
                intent2.putExtra("roomId", im.getImGroupId());
                EventBus.getDefault().post(intent2);
            }
            return;
        }

        long imGroupId = im.getImGroupId();
        if (im.getFromAccount() != LXApplication.getInstance().getAccountId()) {
            if (im.isStrangerChat()) {
                IMHandler.createAssistantMessage(context, -1316L, IMConstantsType.msgFormat(im), im.getDate(), true);
            }
            // 处理未读msg
            IMHandler.increaseMsgCount(context, im.getSingleChatUid(), imGroupId);
        }

        // 发送广播，通知界面刷新
        final Intent intent = new Intent("com.lianxi.message.receive.im");
        intent.putExtra("type", 3);
        intent.putExtra("fromAccountId", im.getFromAccount());// 聊天好友ID
        intent.putExtra("imGroupId", im.getImGroupId());// 聊天群ID
        intent.putExtra("singleChatUid", im.getSingleChatUid());
        intent.putExtra("roomId", im.getImGroupId());// 聊天群ID
        intent.putExtra("fileType", im.getFileType());// 聊天文件类型
        context.sendBroadcast(intent);
    }
}
