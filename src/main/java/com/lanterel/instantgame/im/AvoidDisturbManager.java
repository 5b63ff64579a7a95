/*
 * Keeps a per-account table of muted chats in memory and saves it to a file under the current
 * account's directory. The map and account id are static and shared by the one eager instance.
 * getInstance compares the cached account id with the application's current one and reloads the
 * map from disk when they differ, so callers should go through getInstance on each use.
 * setAvoidDisturb writes the whole map to the file on every change. isAvoidDisturb reads only the
 * in-memory map.
 */
package com.lanterel.instantgame.im;

import android.content.Context;

import basic.common.util.FileUtil;
import basic.common.widget.application.LXApplication;

import java.util.HashMap;

/**
 * 消息免打扰处理类
 *
 */
public class AvoidDisturbManager {

    private static long curAccountId;

    private static final int version = 1;
    /**
     * The version is part of the file name, so changing it makes the manager look for a different
     * file and start with an empty table.
     */
    private static final String FILENAME = "avoidDisturbManager_" + version;//文件名
    private static HashMap<String, Boolean> map; //群和好友单聊ID - 是否免打扰
    /**
     * Eager construction runs loadData for whichever account is current when the class is first
     * loaded.
     */
    private static AvoidDisturbManager instance = new AvoidDisturbManager();

    private AvoidDisturbManager(){
        map = new HashMap<>();
        curAccountId = LXApplication.getInstance().getAccountId();
        loadData();
    }

    public static AvoidDisturbManager getInstance(){

        //多账号切换，重新刷新数据
        if(curAccountId != LXApplication.getInstance().getAccountId()){
            curAccountId = LXApplication.getInstance().getAccountId();
            loadData();
        }
        return instance;
    }

    /**
     * 设置群或者好友单聊为免打扰
     * @param friendAccountId
     * @param groupAccountId
     * @param imType
     * @param avoidDisturb
     */
    public void setAvoidDisturb(long friendAccountId, long groupAccountId, int imType, boolean avoidDisturb){
        // The key depends only on the ids and imType, so setting the same chat twice overwrites
        // the earlier flag.
        String key = generateKey(friendAccountId,groupAccountId, imType);
        map.put(key, avoidDisturb);
        saveToFile(LXApplication.getInstance());
    }

    public boolean isAvoidDisturb(long friendAccountId, long groupAccountId, int imType){
        String key = generateKey(friendAccountId,groupAccountId, imType);
        Boolean avoidDisturb = map.get(key);
        // A chat that was never set counts as not muted.
        if(avoidDisturb == null){
            return false;
        }
        return avoidDisturb;
    }

    /**
     * The group id takes precedence: with groupAccountId 5 and imType 2 the key is "0_5_2"
     * whatever the friend id is. With friend 7, group 0 and type 1 the key is "7_0_1".
     */
    private String generateKey(long friendAccountId, long groupAccountId, int imType){

        /*
            如果是群聊,以 "0_群ID_imType" 为key
            如果是单聊,以 "friendAccountId_0_imType" 为key
         */
        if(groupAccountId > 0){
            return 0 + "_" + groupAccountId + "_" + imType;
        }
        else{
            return friendAccountId + "_" + 0 + "_" + imType;
        }
    }

    /**
     * 保存免打扰数据到本地
     */
    private static void saveToFile(Context context){
        FileUtil.saveFileByAccountId(context, FILENAME,curAccountId,map);
    }

    /**
     * 加载本地文件中的数据
     */
    private static void loadData(){
        String fileDic = FileUtil.getFileDicByAccountId(LXApplication.getInstance(), curAccountId);
        // The loaded map replaces the current one wholesale. When getFile returns null, the
        // account starts with an empty table.
        HashMap<String, Boolean> sloadData = (HashMap<String, Boolean>) FileUtil.getFile(fileDic + FILENAME);
        if(sloadData != null){
            map = sloadData;
        } else {
            map = new HashMap<>();
        }
    }
}
