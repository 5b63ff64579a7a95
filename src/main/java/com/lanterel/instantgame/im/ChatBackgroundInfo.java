/*
 * Holds the per-chat background settings for one account, and the object itself is serialized to a
 * file in that account's files directory. getInstance loads a process-wide instance once, from the
 * file of the account passed on the first call. Later calls return that same object whatever id
 * they pass. addChatBackgroundInfo inserts an entry or updates the one with the same single and
 * group ids, which isRepeat finds. Saving is a separate static call. clearChatBackgroundData
 * deletes the saved file when the version stored in shared preferences differs from this class's
 * version.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import basic.common.util.FileUtil;
import basic.common.util.StrUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Purpose: 配置保存聊天界面背景的文件
 **/

public class ChatBackgroundInfo implements Serializable{
    private static final long serialVersionUID = 0L;
    /**
     * Deserialization or setChatBackgroundInfoList can replace this list, possibly with null.
     * addChatBackgroundInfo recreates it in that case.
     */
    private ArrayList<ChatBackgroud> chatBackgroundInfoList = new ArrayList<ChatBackgroud>();
    /**
     * Static, so it is not part of the serialized state.
     */
    private static ChatBackgroundInfo mChatBackgroundInfo;
    public static final int version = 10;
    /**
     * The version appears both in the file name and in the check in clearChatBackgroundData.
     */
    public static final String FILENAME = "chatBackgroundInfo_"+version+".tx";
    /**
     * Scratch index written by isRepeat and read right after it by addChatBackgroundInfo. It is
     * only meaningful when isRepeat has just returned true.
     */
    private int chatBackgroundInfocount;

    private ChatBackgroundInfo(){

    }

    public static ChatBackgroundInfo getInstance(Context context, long accountId) {
        if (mChatBackgroundInfo == null) {
            // Account id 0 gives an empty in-memory instance. That instance stays cached, so later
            // calls with a real account id also receive it.
            if(accountId == 0) {
                mChatBackgroundInfo = new ChatBackgroundInfo();
            }else {
                // Path layout is files dir / accountId / FILENAME, the same layout
                // clearChatBackgroundData deletes.
                String fileName = context.getFilesDir().getPath() + "/"
                        + accountId + "/" + ChatBackgroundInfo.FILENAME;
                ChatBackgroundInfo info = (ChatBackgroundInfo) FileUtil
                        .getFile(fileName);
                if (info != null) {
                    mChatBackgroundInfo = info;
                } else {
                    mChatBackgroundInfo = new ChatBackgroundInfo();
                }
            }
        }
        return mChatBackgroundInfo;

    }

    public ArrayList<ChatBackgroud> getChatBackgroundInfoList() {
        return chatBackgroundInfoList;
    }

    public void setChatBackgroundInfoList(ArrayList<ChatBackgroud> chatBackgroundInfoList) {
        this.chatBackgroundInfoList = chatBackgroundInfoList;
    }

    public void addChatBackgroundInfo(ChatBackgroud chatBackgroud){

        if(chatBackgroundInfoList == null){
            chatBackgroundInfoList = new ArrayList<ChatBackgroud>();
        }


        if(chatBackgroundInfoList.isEmpty()){
            chatBackgroundInfoList.add(chatBackgroud);
        }else{
            // An entry with the same single and group ids has its resource and path overwritten
            // instead of a duplicate being added. The incoming item resource is not copied.
            if(!isRepeat(chatBackgroud)){
                chatBackgroundInfoList.add(chatBackgroud);
            }else{
                ChatBackgroud chatBackground = chatBackgroundInfoList.get(chatBackgroundInfocount);

                // Resources below 0 become -1, and a null or empty path becomes "". For example,
                // incoming resource 3 with a null path leaves the stored entry at resource 3 and
                // path "".
                if(chatBackgroud.getBackgroudResource() > -1){
                    chatBackground.setBackgroudResource(chatBackgroud.getBackgroudResource());
                }else{
                    chatBackground.setBackgroudResource(-1);
                }

                if(StrUtil.isNotEmpty(chatBackgroud.getFilePath())){
                    chatBackground.setFilePath(chatBackgroud.getFilePath());
                }else{
                    chatBackground.setFilePath("");
                }
            }
        }
    }

    public void showAllChatBackgroundInfo(){
        if(chatBackgroundInfoList.isEmpty()){
            Log.v("TAG","没有数据信息");
        }

        for(ChatBackgroud chatBackgroud : chatBackgroundInfoList){
            // Entries with both ids at 0 are not logged.
            if(chatBackgroud.getS_accountId() != 0 || chatBackgroud.getG_accountId() != 0 ){
                Log.v("TAG","S_accountId====" + chatBackgroud.getS_accountId());
                Log.v("TAG","getG_accountId====" + chatBackgroud.getG_accountId());
                Log.v("TAG","BackgroudResource====" + chatBackgroud.getBackgroudResource());
            }
        }
    }

    private boolean isRepeat(ChatBackgroud chatBackgroud){

        if(chatBackgroundInfoList == null){
            return false;
        }

        boolean isRepeatBoolean = false;
        for(ChatBackgroud chatBack : chatBackgroundInfoList){
            // The first match wins. ChatBackgroud does not override equals, so indexOf finds this
            // same element by identity.
            if(chatBack.getS_accountId() == chatBackgroud.getS_accountId() && chatBack.getG_accountId() == chatBackgroud.getG_accountId()){
                isRepeatBoolean = true;
                chatBackgroundInfocount = chatBackgroundInfoList.indexOf(chatBack);
                break;
            }
        }
        return isRepeatBoolean;
    }

    public static void saveToFile(Context context, long accountId ,ChatBackgroundInfo chatBackgroundInfo){
        // Saves whatever instance is passed. Callers must call this after changing the list, as
        // updateChatBackground does.
        FileUtil.saveFileByAccountId(context, FILENAME, accountId, chatBackgroundInfo);
    }


    public static void clearChatBackgroundData(Context context, long accountId ){
        // The preferences file and the key are both named "<accountId>_ChatBackgroundVersion". The
        // first run reads the default 0, which differs from 10, so it stores 10 and deletes the
        // file. Later runs find 10 and do nothing. The cached instance is not reset, so the
        // deletion affects only what a later first getInstance loads.
        SharedPreferences preferences = context.getSharedPreferences(accountId + "_ChatBackgroundVersion", 0);
        int versionSp = preferences.getInt(accountId + "_ChatBackgroundVersion", 0);
        if (version != versionSp) {
            Log.v("TAG","update the chat background data in native file");
            // commit writes the new version synchronously before the file is removed.
            preferences.edit().putInt(accountId + "_ChatBackgroundVersion", version).commit();
            String fileName = context.getFilesDir().getPath() + "/" + accountId + "/" + ChatBackgroundInfo.FILENAME;
            File file =new File(fileName);
            if (file.exists()) {
                Log.v("TAG","update the chat background data in native file  !!!");
                file.delete();
            }
        }

    }


}
