package com.lanterel.instantgame.im;

import android.database.Cursor;
import android.text.TextUtils;

import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One conversation row from t_im_conversation. Several fields come from columns whose names differ
 * from the field names; see the Cursor constructor.
 */
public class IMConver implements Serializable {
    private static final long serialVersionUID = 0;
    /**
     * 消息的lastest
     */
    private String msg = "";
    // 最近一次的消息时间
    private long date;

    private int type;

    // 扩展字段
    private int type1;
    private int type2;
    private int type3;

    public static final int PRIVATE_CHAT_TYPE_NORMAL = 0; // 传统私聊
    public static final int PRIVATE_CHAT_TYPE_STRANGER = 1; // 陌生人私聊

    private long groupid;
    private int status;
    private long rids;

    // 表id
    private long id;
    private int unreadCount;

    private int unreadConcernCount;

    private long imgroupid;

    private int someOneAtMeFlag;

    private long organizationId;

    /**
     * Loaded from the "mtype" column. It has a getter but no setter.
     */
    private long mType;

    public long getmType() {
        return mType;
    }

    private int hurryId;

    public int getHurryId() {
        return hurryId;
    }

    public void setHurryId(int hurryId) {
        this.hurryId = hurryId;
    }

    public static final int HURRY_NO = 0;//没催办
    public static final int HURRY_SELF = 1;//被我自己催办了
    public static final int HURRY_OTHER = 2;//被别人催办了

    public String getLogo() {
        return getSmallLogo();
    }

    public String getSmallLogo() {
        return ImageUrlUtil.getMiddleLogo(logo);
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    private String logo;

    private String name;
    private int roomType;
    private int privacy;
    private String extJson;

    public static final String DEFAULT_GROUPNAME = "群聊";

    /**
     * Every column listed here must be in the cursor's projection, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    public IMConver(Cursor c) {
        msg = c.getString(c.getColumnIndexOrThrow("msg"));
        date = c.getLong(c.getColumnIndexOrThrow("latesttime"));
        status = c.getInt(c.getColumnIndexOrThrow("status"));
        id = c.getLong(c.getColumnIndexOrThrow("_id"));
        rids = c.getLong(c.getColumnIndexOrThrow("rids"));
        unreadCount = c.getInt(c.getColumnIndexOrThrow("newmsgcount"));
        unreadConcernCount = c.getInt(c.getColumnIndexOrThrow("newmsgcount_concern"));
        imgroupid = c.getLong(c.getColumnIndexOrThrow("imgroupid"));
        name = c.getString(c.getColumnIndexOrThrow("imgroupname"));
        // hurryId is stored in the "imgroupnum" column. Values follow the HURRY_* constants.
        hurryId = c.getInt(c.getColumnIndexOrThrow("imgroupnum"));
        logo = c.getString(c.getColumnIndexOrThrow("ext_1"));
        // ext_1 holds the logo and ext_2 holds the at-me flag.
        someOneAtMeFlag = c.getInt(c.getColumnIndexOrThrow("ext_2"));
        // ext_3 is read but its value is discarded. Even so, the column is still required in the
        // projection.
        c.getInt(c.getColumnIndexOrThrow("ext_3"));
        type = c.getInt(c.getColumnIndexOrThrow("type"));
        type1 = c.getInt(c.getColumnIndexOrThrow("type_1"));
        type2 = c.getInt(c.getColumnIndexOrThrow("type_2"));
        type3 = c.getInt(c.getColumnIndexOrThrow("type_3"));
        organizationId = c.getLong(c.getColumnIndexOrThrow("organizationId"));
        mType = c.getLong(c.getColumnIndexOrThrow("mtype"));
        roomType = c.getInt(c.getColumnIndexOrThrow("roomType"));
        // privacy is stored in the "imgrouptype" column.
        privacy = c.getInt(c.getColumnIndexOrThrow("imgrouptype"));
        extJson = c.getString(c.getColumnIndexOrThrow("extJson"));
    }

    public IMConver() {
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getImgroupid() {
        return imgroupid;
    }

    public void setImgroupid(long imgroupid) {
        this.imgroupid = imgroupid;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Cuts msg to its first 100 chars. A null, empty, or shorter msg is returned unchanged.
     */
    public String getMsgMax100() {
        if (!TextUtils.isEmpty(msg) && msg.length() > 100) {
            return msg.substring(0, 100);
        }
        return msg;
    }

    public int getType2() {
        return type2;
    }

    public void setType2(int type2) {
        this.type2 = type2;
    }

    public int getType3() {
        return type3;
    }

    public void setType3(int type3) {
        this.type3 = type3;
    }

    public int getType1() {
        return type1;
    }

    public void setType1(int type1) {
        this.type1 = type1;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getGroupid() {
        return groupid;
    }

    public void setGroupid(long groupid) {
        this.groupid = groupid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getRids() {
        return this.rids;
    }

    public void setRids(long rids) {
        this.rids = rids;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Despite its name, this formats getUnreadCount(), not unreadConcernCount. For example, with
     * max 99 and a count of 120 it returns "99+", and with a count of 99 it returns "99".
     */
    public String getUnreadConcernCountStr(int max) {
        int unreadConcernCount = getUnreadCount();
        if (unreadConcernCount > max) {
            return max + "+";
        } else {
            return unreadConcernCount + "";
        }
    }

    public int getUnreadConcernCount() {
        return unreadConcernCount;
    }

    public void setUnreadConcernCount(int unreadConcernCount) {
        this.unreadConcernCount = unreadConcernCount;
    }

    public int getSomeOneAtMeFlag() {
        return someOneAtMeFlag;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getPrivacy() {
        return privacy;
    }

    public String getExtJson() {
        return extJson;
    }

    public void setExtJson(String extJson) {
        this.extJson = extJson;
    }

    /**
     * With an empty parentNode, key is looked up at the top level of extJson. Otherwise the lookup
     * goes one object deeper, under parentNode. Any exception is logged and returns null.
     */
    public <T> T getExtJsonNode(String parentNode, String key, Class<T> valueType) {
        try {
            if (TextUtils.isEmpty(parentNode)) {
                return JsonUtil.opt(extJson, key, valueType);
            } else {
                return JsonUtil.opt(JsonUtil.opt(extJson, parentNode, JSONObject.class), key, valueType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This is a copied group only when extJson has a positive "srcroomid". The name is type_b
     * followed by name, taken from "srcroomjson". A locally cached ChatGroup with that id
     * overrides both values.
     */
    public String getFromGroupName() {
        if (TextUtils.isEmpty(extJson)) {
            return null;
        }
        Long srcRoomId = JsonUtil.opt(extJson, "srcroomid", Long.class);
        // The result of opt is a boxed Long, which is unboxed here for the comparison.
        if (srcRoomId <= 0) {
            // 该群并非复制群
            return null;
        }
        JSONObject srcRoomJson = JsonUtil.opt(extJson, "srcroomjson", JSONObject.class);
        long fromGroupId = srcRoomJson.optLong("id");
        String typeB = srcRoomJson.optString("type_b");
        String name = srcRoomJson.optString("name");

        ChatGroup fromGroup = AsyncChatGroupLoader.getInstance().loadChatGroupFromLocalOnly(fromGroupId);
        if (fromGroup != null) {
            typeB = fromGroup.getTypeB();
            name = fromGroup.getName();
        }
        return typeB + name;
    }

    public long getFromGroupId() {
        return getFromGroupId(extJson);
    }

    /**
     * Returns 0 for empty extJson or a srcroomid of 0 or less. Otherwise it returns the source
     * room id.
     */
    public static long getFromGroupId(String extJson) {
        if (TextUtils.isEmpty(extJson)) {
            return 0;
        }
        Long srcRoomId = JsonUtil.opt(extJson, "srcroomid", Long.class);
        if (srcRoomId <= 0) {
            // 该群并非复制群
            return 0;
        } else {
            return srcRoomId;
        }
    }

    @Override
    public String toString() {
        return "IMConver{" +
                "msg='" + msg + '\'' +
                ", date=" + date +
                ", type=" + type +
                ", type1=" + type1 +
                ", type2=" + type2 +
                ", type3=" + type3 +
                ", groupid=" + groupid +
                ", status=" + status +
                ", rids=" + rids +
                ", id=" + id +
                ", unreadCount=" + unreadCount +
                ", unreadConcernCount=" + unreadConcernCount +
                ", imgroupid=" + imgroupid +
                ", someOneAtMeFlag=" + someOneAtMeFlag +
                ", organizationId=" + organizationId +
                ", mType=" + mType +
                ", hurryId=" + hurryId +
                ", roomType=" + roomType +
                ", privacy=" + privacy +
                ", name='" + name + '\'' +
                ", logo='" + logo + '\'' +
                ", extJson='" + extJson + '\'' +
                '}';
    }
}
