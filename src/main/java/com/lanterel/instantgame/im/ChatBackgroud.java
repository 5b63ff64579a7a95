/*
 * Serializable record of one chat's background, given either as a resource id or as a local file
 * path, together with the single-chat or group id it belongs to. Setting a positive value on
 * either id setter zeroes the other id. isSingleChat works out its answer from which id is
 * positive and stores the result in its flag. When neither or both ids are positive, it falls back
 * to the stored flag.
 */
package com.lanterel.instantgame.im;

import java.io.Serializable;

/**
 * @Purpose: 设置聊天界面背景
 **/

public class ChatBackgroud implements Serializable {
    private static final long serialVersionUID = 0L;

    private int backgroudResource;

    // 如果是单聊，那么s_accountId就设置，g_accountId不设置
    private long s_accountId;

    // 如果是群聊， 那么g_accountId就设置，s_accountId不设置
    private long g_accountId;

    // 图片显示缩放的背景
    private int backgroudItemResource;

    // 如是本地创建图片的路径
    private String filePath;

    private boolean isSingleChat;

    public int getBackgroudResource() {
        return backgroudResource;
    }

    public void setBackgroudResource(int backgroudResource) {
        this.backgroudResource = backgroudResource;
    }

    public long getS_accountId() {
        return s_accountId;
    }

    /**
     * For example, setS_accountId(5) followed by setG_accountId(9) leaves s at 0 and g at 9. A
     * zero or negative value clears nothing.
     */
    public void setS_accountId(long s_accountId) {

        /**
         * 如果设置了单聊的的参数，group参数设置为0
         */
        if (s_accountId > 0) {
            this.g_accountId = 0;
        }
        this.s_accountId = s_accountId;
    }

    public long getG_accountId() {
        return g_accountId;
    }

    public void setG_accountId(long g_accountId) {

        /**
         * 如果设置了群聊的的参数，single参数设置为0
         */
        if (g_accountId > 0) {
            this.s_accountId = 0;
        }
        this.g_accountId = g_accountId;
    }

    public int getBackgroudItemResource() {
        return backgroudItemResource;
    }

    public void setBackgroudItemResource(int backgroudItemResource) {
        this.backgroudItemResource = backgroudItemResource;
    }

    /**
     * With s=5 and g=0 the method stores and returns true. With both ids at 0 it returns whatever
     * setSingleChat or an earlier call left, which is false by default.
     */
    public boolean isSingleChat() {

        if (s_accountId > 0 && g_accountId <= 0) {
            isSingleChat = true;
        } else if (s_accountId <= 0 && g_accountId > 0) {
            isSingleChat = false;
        }
        return isSingleChat;
    }

    public void setSingleChat(boolean isSingleChat) {
        this.isSingleChat = isSingleChat;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
