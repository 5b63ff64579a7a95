/*
 * Holds one group member's profile and group-specific data, built from a CloudContact, from server
 * JSON, or from a few flat JSON fields. The JSON constructor keeps the raw text so that
 * toNewInstance can rebuild a full copy later. When no text is kept, toNewInstance falls back to a
 * copy made through toCloudContact. A non-empty card replaces the contact name in getName, and
 * toCloudContact picks that up too.
 */
package com.lanterel.instantgame.im;

import android.text.TextUtils;

import basic.common.model.BaseContact;
import basic.common.model.CloudContact;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;
import basic.common.util.PinyinUtil;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMember extends BaseContact implements Serializable {
    private static final long serialVersionUID = 0L;
    /**
     * Values for adminFlag. No constructor reads this from JSON, so it must be set with
     * setAdminFlag.
     */
    public static final int ADMIN_FLAG_COMMON = 0;
    public static final int ADMIN_FLAG_ADMIN = 1;
    public static final int ADMIN_FLAG_CREATOR = 2;

    private boolean isMyFriend;
    private boolean specialFlag;
    private int personFriendFlag;
    private long recommendTime;
    private String recommendStr;
    private long banTime;
    private int adminFlag;

    private long lastActiveTime;
    private long joinTime;
    private int joinType;
    private String card;
    private String jsonString;

    private CloudContact invitePerson;
    private String guestInfo;

    /**
     * Leaves every field at its default; the adapter's marker instances and newInstanceWithStr use
     * it.
     */
    public GroupMember() {
    }

    public GroupMember(CloudContact contact) {
        setId(contact.getAccountId());
        setName(contact.getName());
        setLogo(contact.getLogo());
        setGender(contact.getGender());
        setAge(contact.getAge());
    }

    /**
     * Profile fields come from the sub-object named by arg and the rest from the top level. The
     * logo passes through ImageUrlUtil here, unlike in newInstanceWithStr.
     */
    public GroupMember(JSONObject obj, String arg) {
        jsonString = obj.toString();
        JSONObject profile = JsonUtil.opt(obj, arg, JSONObject.class);

        setAccountId(profile.optLong("aid"));
        setName(profile.optString("name"));
        setLogo(ImageUrlUtil.formatLogo(profile.optString("logo")));
        setGender(profile.optInt("gender"));
        setAge(profile.optInt("age"));

        lastActiveTime = JsonUtil.opt(obj, "lastActive", Long.class);
        joinTime = JsonUtil.opt(obj, "joinTime", Long.class);
        joinType = JsonUtil.opt(obj, "joinType", Integer.class);
        card = JsonUtil.opt(obj, "card", String.class);
        recommendTime = JsonUtil.opt(obj, "recommend", Long.class);
        recommendStr = JsonUtil.opt(obj, "recommend_timeStr", String.class);
        banTime = JsonUtil.opt(obj, "ban", Long.class);

        isMyFriend = JsonUtil.opt(obj, "isMyFriend", Boolean.class);
        personFriendFlag = JsonUtil.opt(obj, "personFriendFlag", Integer.class);

        // Uses the invitePerson sub-object if there is one, otherwise reads the top-level object
        // itself. Any exception is swallowed and leaves invitePerson null.
        try {
            JSONObject objPerson = JsonUtil.opt(obj, "invitePerson", JSONObject.class);
            if (objPerson != null) {
                invitePerson = CloudContact.toCloudContact(objPerson, "");
            } else {
                invitePerson = CloudContact.toCloudContact(obj, "");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Always reads the profile from the profileSimple key, then adds guestInfo when a homePerson
     * object is present.
     */
    public GroupMember(JSONObject obj) {
        this(obj, "profileSimple");

        JSONObject homePerson = obj.optJSONObject("homePerson");
        if (homePerson != null) {
            guestInfo = homePerson.optString("guestInfo");
        }
    }

    /**
     * Reads the profile fields from the top level of json, with no nested profile object. Group
     * fields, card and adminFlag stay at their defaults, and the logo is kept as given.
     */
    public static GroupMember newInstanceWithStr(JSONObject json) {
        GroupMember groupMember = new GroupMember();
        groupMember.setAccountId(json.optLong("aid"));
        groupMember.setAge(json.optInt("age"));
        groupMember.setGender(json.optInt("gender"));
        groupMember.setName(json.optString("name"));
        groupMember.setLogo(json.optString("logo"));
        groupMember.setAge(json.optInt("age"));
        return groupMember;
    }

    public CloudContact toCloudContact() {
        CloudContact contact = new CloudContact();
        contact.setAccountId(this.getAccountId());
        contact.setName(this.getName());
        contact.setLogo(this.getLogo());
        contact.setGender(this.getGender());
        // getName may return the card, so when a card is set the sort key and the first letter
        // follow the card.
        contact.setSort_key(PinyinUtil.getSortKey(contact.getName()));
        try {
            // If no first letter can be taken from the upper-cased sort key, the exception is
            // dropped and fAlpha is not set.
            contact.setfAlpha(PinyinUtil.getFA(PinyinUtil.getSortKey(contact.getName()).toUpperCase(Locale.getDefault())));
        } catch (Exception e) {

        }

        return contact;
    }

    public void setSpecialFlag(boolean specialFlag) {
        this.specialFlag = specialFlag;
    }

    public boolean isSpecialFlag() {
        return specialFlag;
    }

    /**
     * When the stored JSON parses, rebuilds through the profileSimple constructor. Otherwise, a
     * parse failure included, it copies through toCloudContact, which carries only account id,
     * name, logo and gender, with any card already standing in for the name. In both cases
     * adminFlag is copied by hand because neither path reads it.
     */
    public GroupMember toNewInstance() {
        JSONObject obj = null;
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                obj = new JSONObject(jsonString);
            }
        } catch (JSONException e) {
        }
        if (TextUtils.isEmpty(jsonString) || obj == null) {
            GroupMember inst = new GroupMember(toCloudContact());
            inst.setAdminFlag(getAdminFlag());
            return inst;
        } else {
            GroupMember inst = new GroupMember(obj);
            inst.setAdminFlag(getAdminFlag());
            return inst;
        }
    }

    /**
     * A null or empty card falls back to the contact name.
     */
    @Override
    public String getName() {
        if (!TextUtils.isEmpty(getCard())) {
            return getCard();
        } else {
            return super.getName();
        }
    }

    public String getJoinTypeStr() {
        // Codes 1 to 4 map to their own labels; any other code gets the same label as code 2.
        switch (joinType) {
            case 1:
                return "扫一扫";
            case 2:
                return "搜索";
            case 3:
                return "系统推荐";
            case 4:
                return "成员邀请";
        }
        return "搜索";
    }

    public int getPersonFriendFlag() {
        return personFriendFlag;
    }

    public void setPersonFriendFlag(int personFriendFlag) {
        this.personFriendFlag = personFriendFlag;
    }

    public boolean isMyFriend() {
        return isMyFriend;
    }

    public void setMyFriend(boolean myFriend) {
        isMyFriend = myFriend;
    }

    public long getBanTime() {
        return banTime;
    }

    public void setBanTime(long banTime) {
        this.banTime = banTime;
    }

    public long getRecommendTime() {
        return recommendTime;
    }

    public void setRecommendTime(long recommendTime) {
        this.recommendTime = recommendTime;
    }


    public String getRecommendStr() {
        return recommendStr;
    }

    public void setRecommendStr(String recommendStr) {
        this.recommendStr = recommendStr;
    }

    public CloudContact getInvitePerson() {
        return invitePerson;
    }

    public int getAdminFlag() {
        return adminFlag;
    }

    public void setAdminFlag(int adminFlag) {
        this.adminFlag = adminFlag;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public int getJoinType() {
        return joinType;
    }

    public void setJoinType(int joinType) {
        this.joinType = joinType;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getGuestInfo() {
        return guestInfo;
    }

    public void setGuestInfo(String guestInfo) {
        this.guestInfo = guestInfo;
    }
}
