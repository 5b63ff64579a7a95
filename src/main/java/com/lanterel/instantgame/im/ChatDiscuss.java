/*
 * Holds one discussion's data as a plain serializable bean that is filled once from a server JSON
 * object and then read or changed through getters and setters. The constructor copies ten keys
 * from the JSON through JsonUtil.opt, casting each result to the field's type. The online-member
 * id and logo strings are not read from JSON, so they stay null until their setters run. No field
 * is checked or derived, so each value is exactly what the JSON or a setter supplied.
 */
package com.lanterel.instantgame.im;

import basic.common.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ChatDiscuss implements Serializable {
    /**
     * Fixed at 0 so that Java serialization uses this id rather than one computed from the class
     * shape, which would change whenever fields are added.
     */
    private static final long serialVersionUID = 0L;
    private long creatorId;
    private int onlineCount;
    private long createTime;
    private String name;
    private String logo;
    private int end;
    private long id;
    private long roomId;
    //群主名字
    private String creatorName;
    //是否默认设置
    private boolean defaultFlag;
    //群成员正在对话的id
    private String onlineIds;
    //群成员正在对话的头像
    private String onlineLogos;

    /**
     * Each key is read through JsonUtil.opt with the target class, and the result is cast and
     * unboxed into a primitive or String field.
     */
    public ChatDiscuss(JSONObject json) {
        // The creator id comes from the JSON key accountId, not creatorId, so any JSON meant for
        // this class must carry that key.
        this.creatorId = (Long) JsonUtil.opt(json, "accountId", Long.class);
        this.onlineCount = (Integer) JsonUtil.opt(json, "onlineCount", Integer.class);
        this.createTime = (Long) JsonUtil.opt(json, "createTime", Long.class);
        this.name = (String) JsonUtil.opt(json, "name", String.class);
        this.logo = (String) JsonUtil.opt(json, "logo", String.class);
        this.end = (Integer) JsonUtil.opt(json, "end", Integer.class);
        this.id = (Long) JsonUtil.opt(json, "id", Long.class);
        this.roomId = (Long) JsonUtil.opt(json, "roomId", Long.class);
        this.defaultFlag = (Boolean) JsonUtil.opt(json, "defaultFlag", Boolean.class);
        this.creatorName = (String) JsonUtil.opt(json, "creatorName", String.class);
    }

    /**
     * Only this setter pair fills onlineIds and onlineLogos, so an object built from JSON returns
     * null here until setOnlineIds is called.
     */
    public String getOnlineIds() {
        return onlineIds;
    }

    public void setOnlineIds(String onlineIds) {
        this.onlineIds = onlineIds;
    }

    public String getOnlineLogos() {
        return onlineLogos;
    }

    public void setOnlineLogos(String onlineLogos) {
        this.onlineLogos = onlineLogos;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public boolean isDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }
}
