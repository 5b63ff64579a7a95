/*
 * Holds, in one process-wide instance created when the class loads, the current user's anonymous
 * chat state: whether anonymous chat is active, the user's own anonymous nickname in the group and
 * the index of its colour. The fields are plain and unsynchronised. clearData puts them back to
 * the same values the field initialisers use: false, an empty name and a colour index of 1 rather
 * than 0.
 */
package com.lanterel.instantgame.im;

/**
 * 隐身聊天管理类
 */

public class HideNameManager {
    private static HideNameManager instance = new HideNameManager();
    private boolean isNowHideNameChat = false;// 是否正在隐身聊天
    private String hideNameIdName = "";// 自己在群的隐身昵称
    private int hideNameColorIndex = 1;// 自己在群的隐身昵称图片颜色的下标

    private HideNameManager() {
    }

    public static HideNameManager getInstance() {
        return instance;
    }

    public void clearData(){
        isNowHideNameChat = false;
        hideNameIdName = "";
        hideNameColorIndex = 1;
    }

    public int getHideNameColorIndex() {
        return hideNameColorIndex;
    }

    public void setHideNameColorIndex(int hideNameColorIndex) {
        this.hideNameColorIndex = hideNameColorIndex;
    }

    public String getHideNameIdName() {
        return hideNameIdName;
    }

    public void setHideNameIdName(String hideNameIdName) {
        this.hideNameIdName = hideNameIdName;
    }

    public boolean isNowHideNameChat() {
        return isNowHideNameChat;
    }

    public void setNowHideNameChat(boolean nowHideNameChat) {
        isNowHideNameChat = nowHideNameChat;
    }
}
