/*
 * Models a chat room built from server JSON, with its members, discussions, notices and linked
 * rooms for the lianyi relation. parseData reads the scalar fields and may swap the room id for
 * lianyi_id, so getId and later chat calls use the lianyi id. It then applies overrides from a
 * nested lianyi_room object and, when asked, fills the three relation lists. Building each related
 * room registers it with AsyncChatGroupLoader. Other code keeps member, discussion and notice
 * lists on the instance, and mergeInfo carries them from one instance to another.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.text.TextUtils;

import basic.common.model.AbsModel;
import basic.common.model.RelationRoomInfo;
import basic.common.setting.SettingManager;
import basic.common.setting.SettingPropertyFactory;
import basic.common.util.ImageUrlUtil;
import basic.common.util.JsonUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatGroup extends AbsModel {
    public static final int SORT_TYPE_NORMAL = 0;
    public static final int SORT_TYPE_RECOMMEND = 0;
    public static final int SEND_TOP_INDEX_START = 1000000;
    public static final String NO_ADDRESS = "未设置";
    public static final int UNAVAILABLE = -1000;
    public static final int AVAILABLE = 0;

    /**
     * The three RELATION_TYPE values are what initRelationsGroup stamps on rooms from
     * relation_rooms, be_invited_rooms and invite_rooms; relationType stays 0 for a room that came
     * from none of these arrays.
     */
    public static final int RELATION_TYPE_ALLREADY = 1;
    public static final int RELATION_TYPE_BE_INVITED = 2;// 被邀请
    public static final int RELATION_TYPE_INVITE = 3;// 已邀请

    private static final long serialVersionUID = 0L;
    private long accountId;
    private String senderName;//最后发消息的人
    private long senderAccid;
    private int status;
    private String name;
    private String desc;
    private long id;
    private int roomType;
    private String senderLogo;
    private ArrayList<GroupMember> members;
    private ArrayList<GroupMember> membersLianyiMyGroup;//联谊房间里自己所在的群里的成员
    private ArrayList<GroupMember> membersLianyiTargetGroup;//联谊房间里别人所在的群里的成员
    private String names;
    private String logo;
    private String tags = "";
    private int privacy;
    private int searchCount;
    private int memberCount;
    private int onlineCount;
    private long createDate;
    private long creatorId;
    private double lat;
    private double lng;
    private String areacode;//地区code
    private int typeA;//大类型
    private String typeB;//小类型
    private int level;//合理的等级
    private String address = "";
    private long topNoticeId;
    private String searchDesc;
    private boolean recommendFlag;//推荐流提示
    private int atAllLeftTimes;//@全体成员的剩余次数, 没有权限就是0

    /**
     * A positive value makes getId return it instead of id, and parseData also copies it into id,
     * keeping the original in oriTargetIdWhenLianyi.
     */
    private long lianyiId = 0;//有恋谊群则存储此id
    private int relationType = 0;//联谊类型 0： 非联谊类型 1：已联谊 2：被邀请 3：已邀请
    /**
     * The three relation lists start non-null but setRelationsGroupList and the other setters can
     * store null, so readers such as getAllRelationsGroupList check for null.
     */
    private ArrayList<ChatGroup> relationsGroupList = new ArrayList<>();//关联的恋谊房间
    private ArrayList<ChatGroup> beInvitedGroupList = new ArrayList<>();//恋谊被邀请列表
    private ArrayList<ChatGroup> invitedGroupList = new ArrayList<>();//已邀请列表

    private int sortIndex;//排序用的权重

    private ArrayList<ChatDiscuss> chatDiscussList;

    private long version;
    private double roomScore;//房间评分
    private int roomScoreNum;//房间评分人数
    private double prestige;//房间声望
    private int nan;// 男用户数量
    private int nv;// 女用户数量
    private long lianyiExpireTime;
    private RelationRoomInfo relationRoomInfo;
    private long oriTargetIdWhenLianyi = 0;//联谊目标房间的原id
    private long oriMyIdWhenLianyi = 0;//联谊房间中,自己原来的群id

    public ChatGroup() {
    }

    /**
     * Parses with initRelations set to true, so constructing a room also builds every nested
     * related room, registers each one with AsyncChatGroupLoader, and may push settings through
     * ChatGroupHttpHandler when lianyi_room is present.
     */
    public ChatGroup(JSONObject object) {
        parseData(object, true);
    }

    /**
     * Every call overwrites all parsed scalars, including those whose key is missing: opt getters
     * then give 0, false or an empty string, and optDouble gives NaN. So a partial object resets
     * lat, lng, roomScore and prestige to NaN. Member, discussion and notice lists are never
     * touched here.
     */
    private void parseData(JSONObject object, boolean initRelations) {
        desc = object.optString("des");
        id = object.optLong("id");
        name = object.optString("name");
        roomType = object.optInt("type");
        logo = object.optString("logo");
        status = object.optInt("status");
        tags = object.optString("tags");
        privacy = object.optInt("privacy");
        memberCount = object.optInt("memberCount");
        createDate = object.optLong("createDate");
        areacode = object.optString("areacode");
        typeA = object.optInt("type_a");
        typeB = object.optString("type_b");
        level = object.optInt("level");
        onlineCount = object.optInt("onlineCount");
        address = object.optString("address");
        topNoticeId = object.optLong("topNoticeId");
        lat = object.optDouble("lat");
        lng = object.optDouble("lng");
        creatorId = object.optLong("creator_id");

        recommendFlag = object.optBoolean("recommendFlag");
        lianyiId = object.optLong("lianyi_id");
        // Example: id 15 and lianyi_id 99 give id 99 and oriTargetIdWhenLianyi 15. With lianyi_id
        // absent or 0, id stays 15 and oriTargetIdWhenLianyi keeps its earlier value.
        if (lianyiId > 0) {
            this.oriTargetIdWhenLianyi = this.id;
            this.id = lianyiId;
        }
        this.roomScore = object.optDouble("roomScore");
        this.roomScoreNum = object.optInt("roomScoreNum");
        this.prestige = object.optDouble("prestige");
        this.nan = object.optInt("nan");
        this.nv = object.optInt("nv");
        this.lianyiExpireTime = object.optLong("lianyi_expireTime");

        // Whether the key is missing or its content fails to parse, relationRoomInfo ends up as an
        // empty RelationRoomInfo and never null, so callers can read it without a null check.
        JSONObject jo = object.optJSONObject("relationRoomInfo_1");
        if (jo != null) {
            try {
                relationRoomInfo = new RelationRoomInfo(jo);
            } catch (Exception ex) {
                ex.printStackTrace();
                relationRoomInfo = new RelationRoomInfo();
            }
        } else {
            relationRoomInfo = new RelationRoomInfo();
        }
        // This runs after id has been swapped, so the override pass sees the final lianyiId.
        // Relation lists are filled last and only when initRelations is set.
        replaceSomeValueByLianyiRoomInfo(object);
        if (initRelations) {
            initRelationsGroup(object);
        }
    }

    /**
     * Only the key's presence is tested, so a lianyi_room that is not a JSON object still reaches
     * updateChatGroupSettings, with a null object.
     */
    private void replaceSomeValueByLianyiRoomInfo(JSONObject object) {
        if (!object.has("lianyi_room")) {
            return;
        }
        //如果存在lianyi_room,则说明此房间属于联谊房间,要用该字段下的值替代该房间本身的值
        JSONObject lianyiRoom = object.optJSONObject("lianyi_room");
        ChatGroupHttpHandler.updateChatGroupSettings(LXApplication.getInstance(), lianyiRoom, this.lianyiId);

        //创建时间取联谊中的
        if (lianyiRoom != null) {
            // Builds a full ChatGroup from the nested object only to read its createDate. That
            // constructor also runs the nested object's own relation parsing and loader
            // registration.
            ChatGroup chatGroup = new ChatGroup(lianyiRoom);
            this.setCreateDate(chatGroup.getCreateDate());
        }
    }

    /**
     * Concatenates in a fixed order: linked rooms first, then rooms this one invited, then rooms
     * that invited it. Null lists are skipped. The result is a new list, but it holds the same
     * ChatGroup instances.
     */
    public ArrayList<ChatGroup> getAllRelationsGroupList() {
        ArrayList<ChatGroup> list = new ArrayList<>();
        if (relationsGroupList != null) {
            list.addAll(relationsGroupList);
        }
        if (invitedGroupList != null) {
            list.addAll(invitedGroupList);
        }
        if (beInvitedGroupList != null) {
            list.addAll(beInvitedGroupList);
        }
        return list;
    }

    /**
     * Each of the three arrays is handled the same way. The list is cleared first, so an absent or
     * empty array leaves it empty. Each element becomes a ChatGroup, which recursively parses its
     * own relations, gets its relation type, and is registered with AsyncChatGroupLoader under its
     * own lianyiId. An element that throws is logged and skipped while the loop goes on.
     */
    private void initRelationsGroup(JSONObject object) {
        relationsGroupList.clear();
        JSONArray relationsArray = JsonUtil.opt(object, "relation_rooms", JSONArray.class);
        if (relationsArray != null) {
            if (relationsArray.length() > 0) {
                for (int i = 0; i < relationsArray.length(); i++) {
                    try {
                        JSONObject jsonObj = relationsArray.getJSONObject(i);
                        ChatGroup group = new ChatGroup(jsonObj);

                        //如果是联谊房间,就把关联群的房间id偷换为该房间的联谊id.而且以后聊天都是用的联谊房间id.
                        group.setRelationType(RELATION_TYPE_ALLREADY);
                        // Only linked rooms record this room's id. getId already returns this
                        // room's lianyi id when it has one, so the stored value is the id after
                        // any swap.
                        group.setOriMyIdWhenLianyi(this.getId());//设置联谊情况下自己原来的id
                        AsyncChatGroupLoader.getInstance().putOrUpdateLianyiGroup(group.getLianyiId(), group);//更新已处理联谊的群
                        relationsGroupList.add(group);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        beInvitedGroupList.clear();
        JSONArray beInvitedArray = JsonUtil.opt(object, "be_invited_rooms", JSONArray.class);
        if (beInvitedArray != null) {
            if (beInvitedArray.length() > 0) {
                for (int i = 0; i < beInvitedArray.length(); i++) {
                    try {
                        JSONObject jsonObj = beInvitedArray.getJSONObject(i);
                        ChatGroup group = new ChatGroup(jsonObj);
                        group.setRelationType(RELATION_TYPE_BE_INVITED);
                        AsyncChatGroupLoader.getInstance().putOrUpdateLianyiGroup(group.getLianyiId(), group);//更新已处理联谊的群
                        beInvitedGroupList.add(group);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        invitedGroupList.clear();
        JSONArray inviteArray = JsonUtil.opt(object, "invite_rooms", JSONArray.class);
        if (inviteArray != null) {
            if (inviteArray.length() > 0) {
                for (int i = 0; i < inviteArray.length(); i++) {
                    try {
                        JSONObject jsonObj = inviteArray.getJSONObject(i);
                        ChatGroup group = new ChatGroup(jsonObj);
                        group.setRelationType(RELATION_TYPE_INVITE);
                        AsyncChatGroupLoader.getInstance().putOrUpdateLianyiGroup(group.getLianyiId(), group);//更新已处理联谊的群
                        invitedGroupList.add(group);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Matches on getAccountId. The name, card, logo, addPerson and removePerson helpers below
     * compare getId instead, so the two kinds of lookup depend on different member fields.
     */
    public GroupMember findMember(long accountId) {
        if (members == null)
            return null;
        for (int i = 0; i < members.size(); i++) {
            GroupMember discuss = members.get(i);
            if (discuss.getAccountId() == accountId) {
                return discuss;
            }
        }
        return null;
    }

    public ChatDiscuss findDiscuss(long id) {
        if (chatDiscussList == null)
            return null;
        for (int i = 0; i < chatDiscussList.size(); i++) {
            ChatDiscuss discuss = chatDiscussList.get(i);
            if (discuss.getId() == id) {
                return discuss;
            }
        }
        return null;
    }

    /**
     * Drops the first entry with the same id, then inserts at index 0, so the most recently added
     * or updated discussion is always first. A brand-new id is also inserted at the front.
     */
    public void addOrUpdateDiscuss(ChatDiscuss discuss) {
        if (chatDiscussList == null) {
            chatDiscussList = new ArrayList<>();
        }

        for (int i = 0; i < chatDiscussList.size(); i++) {
            ChatDiscuss d = chatDiscussList.get(i);
            if (d.getId() == discuss.getId()) {
                chatDiscussList.remove(i);
                break;
            }
        }
        chatDiscussList.add(0, discuss);
    }

    /**
     * Copies references, not contents, so both instances share the same member, discussion, notice
     * and relation lists afterwards. Scalars from the server, such as name or memberCount, are
     * left alone. The getters used here give a new empty list when the source field is null,
     * except the lianyi target-member and relation getters, which pass null through.
     */
    public void mergeInfo(ChatGroup grp) {
        setMembers(grp.getMembers());
        setDiscussArray(grp.getDiscussArray());
        setNotices(grp.getNotices());
        setSortIndex(grp.getSortIndex());
        setExpand(grp.isExpand());
        setMembersLianyiMyGroup(grp.getMembersLianyiMyGroup());
        setMembersLianyiTargetGroup(grp.getMembersLianyiTargetGroup());
        setLianyiId(grp.getLianyiId());
        setRelationsGroupList(grp.getRelationsGroupList());
        setInvitedGroupList(grp.getInvitedGroupList());
        setBeInvitedGroupList(grp.getBeInvitedGroupList());
    }

    /**
     * Leaves the relation lists untouched, unlike the JSON constructor, which rebuilds them.
     */
    public void mergeInfo(JSONObject object) {
        mergeInfo(object, false);
    }

    public void mergeInfo(JSONObject object, boolean initRelations) {
        parseData(object, initRelations);
    }

    /**
     * The stored list is changed in place only when the array is non-null and non-empty, so a null
     * or empty array keeps the current discussions. If every element fails to parse, the list is
     * still cleared and ends up empty. Clearing and refilling in place keeps any instance that
     * shares the list by reference in step.
     */
    public void setDiscussArray(JSONArray array) {
        ArrayList<ChatDiscuss> list = new ArrayList<ChatDiscuss>();
        if (array != null) {
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jsonObj = array.getJSONObject(i);
                        ChatDiscuss discuss = new ChatDiscuss(jsonObj);
                        list.add(discuss);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (chatDiscussList == null) {
                    chatDiscussList = new ArrayList<>();
                }
                chatDiscussList.clear();
                chatDiscussList.addAll(list);
            }
        }
    }

    /**
     * Returns the first discussion whose default flag is set, or null when there is no list or no
     * flagged entry.
     */
    public ChatDiscuss getDefaultDiscuss() {
        if (chatDiscussList == null) {
            return null;
        }
        for (int i = 0; i < chatDiscussList.size(); i++) {
            ChatDiscuss discuss = chatDiscussList.get(i);
            if (discuss.isDefaultFlag()) {
                return discuss;
            }
        }
        return null;
    }

    /**
     * When nothing is stored, the empty list returned is not kept, so adding to it changes
     * nothing. Use addOrUpdateDiscuss or a setter instead.
     */
    public ArrayList<ChatDiscuss> getDiscussArray() {
        return chatDiscussList == null ? new ArrayList<ChatDiscuss>() : chatDiscussList;
    }

    public void setDiscussArray(ArrayList<ChatDiscuss> chatDiscussList) {
        this.chatDiscussList = chatDiscussList;
    }

    /**
     * Falls back to the app-wide user name both when there is no member list and when the current
     * account is not among the members.
     */
    public String findSelfNickName() {
        if (members == null) {
            return LXApplication.getInstance().getName();
        }
        for (int i = 0; i < members.size(); i++) {
            GroupMember member = members.get(i);
            if (member.getId() == LXApplication.getInstance().getAccountId()) {
                return member.getName();
            }
        }
        return LXApplication.getInstance().getName();
    }

    /**
     * Unlike the other helpers, this loop has no break, so every entry with a matching id gets the
     * new card name.
     */
    public void changePersonCardName(long accId, String cardName) {
        if (members == null) {
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            GroupMember member = members.get(i);
            if (member.getId() == accId) {
                member.setCard(cardName);
            }
        }
    }

    public String getPersonCardName(long accId) {
        if (members == null) {
            return null;
        }
        for (int i = 0; i < members.size(); i++) {
            GroupMember member = members.get(i);
            if (member.getId() == accId) {
                return member.getCard();
            }
        }
        return null;
    }

    public String getPersonName(long accId) {
        if (members == null) {
            return null;
        }
        for (int i = 0; i < members.size(); i++) {
            GroupMember member = members.get(i);
            if (member.getId() == accId) {
                return member.getName();
            }
        }
        return null;
    }

    public String getPersonLogo(long accId) {
        if (members == null) {
            return null;
        }
        for (int i = 0; i < members.size(); i++) {
            GroupMember member = members.get(i);
            if (member.getId() == accId) {
                return member.getLogo();
            }
        }
        return null;
    }

    /**
     * Acts as an upsert: an entry with the same id is replaced in place, keeping its position, and
     * a new id is appended at the end.
     */
    public void addPerson(GroupMember friend) {
        if (members == null) {
            members = new ArrayList<GroupMember>();
        }
        for (int i = 0; i < members.size(); i++) {
            GroupMember exist = members.get(i);
            if (exist.getId() == friend.getId()) {
                members.set(i, friend);
                return;
            }
        }
        members.add(friend);
    }

    /**
     * Removes only the first entry with a matching id.
     */
    public void removePerson(long accId) {
        if (members == null) {
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            GroupMember exist = members.get(i);
            if (exist.getId() == accId) {
                members.remove(i);
                break;
            }
        }
    }

    /**
     * Looks only at the member list of the user's own group in the lianyi pair. Negative flags are
     * raised to 0, and an absent member or list gives 0.
     */
    public int getMemberAdminFlagOnlyMyGroupForLianyi(long accountId) {
        int adminFlag = 0;
        if (this.membersLianyiMyGroup != null) {
            for (int i = 0; i < this.membersLianyiMyGroup.size(); i++) {
                GroupMember m = this.membersLianyiMyGroup.get(i);
                if (m.getAccountId() == accountId) {
                    adminFlag = Math.max(m.getAdminFlag(), 0);
                    break;
                }
            }
        }
        return adminFlag;
    }

    /**
     * Returns the highest flag found for the account across the user's lianyi group, the target
     * lianyi group and the room members, taking the first match in each list. Example: -1 in the
     * user's group (raised to 0), 2 in the target group and 1 in members gives 2. A null members
     * list returns 0 before the lianyi lists are checked.
     */
    public int getMemberAdminFlag(long accountId) {
        int adminFlag = 0;
        if (this.members == null) {
            return adminFlag;
        }
        //对于联谊类房间需要多比一个membersLianyiMyGroup
        if (this.membersLianyiMyGroup != null) {
            for (int i = 0; i < this.membersLianyiMyGroup.size(); i++) {
                GroupMember m = this.membersLianyiMyGroup.get(i);
                if (m.getAccountId() == accountId) {
                    adminFlag = Math.max(m.getAdminFlag(), 0);
                    break;
                }
            }
        }

        if (this.membersLianyiTargetGroup != null) {
            for (int i = 0; i < this.membersLianyiTargetGroup.size(); i++) {
                GroupMember m = this.membersLianyiTargetGroup.get(i);
                if (m.getAccountId() == accountId) {
                    adminFlag = Math.max(m.getAdminFlag(), adminFlag);
                    break;
                }
            }
        }

        for (int i = 0; i < this.members.size(); i++) {
            GroupMember m = this.members.get(i);
            if (m.getAccountId() == accountId) {
                adminFlag = Math.max(m.getAdminFlag(), adminFlag);
                break;
            }
        }
        return adminFlag;
    }

    //------------------------------------------------------notice related---------------------------------------------------------------
    private ArrayList<Notice> noticeList;

    public Notice findNoticeById(long id) {
        if (noticeList == null)
            return null;
        for (int i = 0; i < noticeList.size(); i++) {
            Notice discuss = noticeList.get(i);
            if (discuss.getId() == id) {
                return discuss;
            }
        }
        return null;
    }

    /**
     * Returns the unread notice with the largest id, found by a second lookup through
     * findNoticeById. Example: unread ids 4 and 9 give notice 9. With no unread notice, the lookup
     * runs with id 0.
     */
    public Notice getTopPriorityUnreadNotice() {
        if (noticeList == null) {
            return null;
        }
        long latestNoticeId = 0;
        for (int i = 0; i < noticeList.size(); i++) {
            Notice n = noticeList.get(i);
            if (!n.isRead()) {
                latestNoticeId = Math.max(latestNoticeId, n.getId());
            }
        }
        return findNoticeById(latestNoticeId);
    }

    public void readAllNotice() {
        if (noticeList == null) {
            return;
        }
        for (int i = 0; i < noticeList.size(); i++) {
            Notice n = noticeList.get(i);
            n.setRead(true);
        }
    }

    public void readNotice(long id) {
        Notice n = findNoticeById(id);
        if (n != null) {
            n.setRead(true);
        }
    }

    public ArrayList<Notice> getNotices() {
        return noticeList == null ? new ArrayList<Notice>() : noticeList;
    }

    public void setNotices(ArrayList<Notice> noticeList) {
        this.noticeList = noticeList;
    }

    /**
     * Carries the read state of notices already held over to the incoming ones with the same id,
     * then adopts the incoming list as a whole. Held notices whose id is not in the new list are
     * dropped. When nothing is held yet, the new list is taken as is.
     */
    public void mergeNotices(ArrayList<Notice> noticeList) {
        if (this.noticeList == null || this.noticeList.isEmpty()) {
            this.noticeList = noticeList;
        } else {
            for (int i = 0; i < noticeList.size(); i++) {
                Notice newNotice = noticeList.get(i);
                for (int j = 0; j < this.noticeList.size(); j++) {
                    Notice exist = this.noticeList.get(j);
                    if (exist.getId() == newNotice.getId()) {
                        newNotice.setRead(exist.isRead());
                        break;
                    }
                }
            }
            this.noticeList = noticeList;
        }
    }

    //------------------------------------------------------home object related---------------------------------------------------------------
    private Serializable homeObject;

    public Serializable getHomeObject() {
        return homeObject;
    }

    public void setHomeObject(Serializable homeObject) {
        this.homeObject = homeObject;
    }

    public long getLianyiExpireTime() {
        return lianyiExpireTime;
    }

    public void setLianyiExpireTime(long lianyiExpireTime) {
        this.lianyiExpireTime = lianyiExpireTime;
    }

    public ArrayList<ChatGroup> getRelationsGroupList() {
        return relationsGroupList;
    }

    public void setRelationsGroupList(ArrayList<ChatGroup> relationsGroupList) {
        this.relationsGroupList = relationsGroupList;
    }

    public ArrayList<ChatGroup> getBeInvitedGroupList() {
        return beInvitedGroupList;
    }

    public void setBeInvitedGroupList(ArrayList<ChatGroup> beInvitedGroupList) {
        this.beInvitedGroupList = beInvitedGroupList;
    }

    public ArrayList<ChatGroup> getInvitedGroupList() {
        return invitedGroupList;
    }

    public void setInvitedGroupList(ArrayList<ChatGroup> invitedGroupList) {
        this.invitedGroupList = invitedGroupList;
    }

    public long getOriMyIdWhenLianyi() {
        return oriMyIdWhenLianyi;
    }

    public void setOriMyIdWhenLianyi(long oriMyIdWhenLianyi) {
        this.oriMyIdWhenLianyi = oriMyIdWhenLianyi;
    }

    public long getOriTargetIdWhenLianyi() {
        return oriTargetIdWhenLianyi;
    }

    public void setOriTargetIdWhenLianyi(long oriTargetIdWhenLianyi) {
        this.oriTargetIdWhenLianyi = oriTargetIdWhenLianyi;
    }

    public int getRoomScoreNum() {
        return roomScoreNum;
    }

    public void setRoomScoreNum(int roomScoreNum) {
        this.roomScoreNum = roomScoreNum;
    }

    public double getRoomScore() {
        return roomScore;
    }

    public void setRoomScore(double roomScore) {
        this.roomScore = roomScore;
    }

    public double getPrestige() {
        return prestige;
    }

    public void setPrestige(double prestige) {
        this.prestige = prestige;
    }

    public int getNan() {
        return nan;
    }

    public void setNan(int nan) {
        this.nan = nan;
    }

    public int getNv() {
        return nv;
    }

    public void setNv(int nv) {
        this.nv = nv;
    }

    public RelationRoomInfo getRelationRoomInfo() {
        return relationRoomInfo;
    }

    public void setRelationRoomInfo(RelationRoomInfo relationRoomInfo) {
        this.relationRoomInfo = relationRoomInfo;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Defaults to true. It is UI state for the group's expansion and is carried across by
     * mergeInfo(ChatGroup).
     */
    private boolean isExpand = true;//组是否是展开状态

    public long getLianyiId() {
        return lianyiId;
    }

    public void setLianyiId(long lianyiId) {
        this.lianyiId = lianyiId;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    /**
     * Strict comparison: with a stored version of 5, isOld(6) is true and isOld(5) is false.
     */
    public boolean isOld(long version) {
        return this.version < version;
    }

    public boolean isRecommendFlag() {
        return recommendFlag;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public long getTopNoticeId() {
        return topNoticeId;
    }

    public void setTopNoticeId(long topNoticeId) {
        this.topNoticeId = topNoticeId;
    }

    /**
     * Empty text and the literal text "null" both count as unset and return NO_ADDRESS, so callers
     * never get an empty address from this getter.
     */
    public String getAddress() {
        if (TextUtils.isEmpty(address) || address.equals("null"))
            return NO_ADDRESS;
        else
            return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }


    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getTypeA() {
        return typeA;
    }

    public void setTypeA(int typeA) {
        this.typeA = typeA;
    }

    public String getTypeB() {
        return "";
    }

    public void setTypeB(String typeB) {
        this.typeB = typeB;
    }

    public int getAtAllLeftTimes() {
        return atAllLeftTimes;
    }

    public void setAtAllLeftTimes(int atAllLeftTimes) {
        this.atAllLeftTimes = atAllLeftTimes;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getSenderAccid() {
        return senderAccid;
    }

    public void setSenderAccid(long senderAccid) {
        this.senderAccid = senderAccid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returns the stored URL unchanged. getLogo and getSmallLogo instead pass it through
     * ImageUrlUtil.getMiddleLogo.
     */
    public String getRealLogo() {
        return logo;
    }

    @Override
    public String getLogo() {
        return getSmallLogo();
    }

    public String getSmallLogo() {
        return ImageUrlUtil.getMiddleLogo(logo);
    }

    /**
     * Never returns null: a missing name becomes an empty string, and getNameConcernAll returns
     * the same value.
     */
    @Override
    public String getName() {
        return StrUtil.isEmpty(name) ? "" : name;
    }

    @Override
    public String getNameConcernAll() {
        return getName();
    }

    @Override
    public int getPersonGender() {
        return 0;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * The lianyi id wins whenever it is positive, even if setId later stored something else in id.
     */
    @Override
    public long getId() {
        if (lianyiId > 0) {
            return lianyiId;
        }
        return id;
    }

    /**
     * Built from the id field directly, not from getId. After parseData with a lianyi_id this
     * field already holds the lianyi id, but calling setLianyiId alone does not change it.
     */
    public String getUid() {
        return id + "_" + roomType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSenderLogo() {
        return senderLogo;
    }

    public void setSenderLogo(String senderLogo) {
        this.senderLogo = senderLogo;
    }

    public ArrayList<GroupMember> getMembers() {
        return members == null ? new ArrayList<GroupMember>() : members;
    }

    /**
     * Works on a copy, so the stored member list is not changed. Only the first entry whose
     * account id is the current user is removed.
     */
    public ArrayList<GroupMember> getMembersExceptSelf() {
        ArrayList<GroupMember> result = new ArrayList<>();
        if (members == null) {
            return result;
        }

        result.addAll(members);
        for (int i = 0; i < result.size(); i++) {
            if (LXApplication.getInstance().isMySelf(result.get(i).getAccountId())) {
                result.remove(i);
                break;
            }
        }
        return result;
    }

    public ArrayList<GroupMember> getMembersLianyiMyGroup() {
        return membersLianyiMyGroup == null ? new ArrayList<GroupMember>() : membersLianyiMyGroup;
    }

    public void setMembersLianyiMyGroup(ArrayList<GroupMember> membersLianyiMyGroup) {
        this.membersLianyiMyGroup = membersLianyiMyGroup;
    }

    /**
     * Can return null, unlike getMembersLianyiMyGroup, which falls back to a new empty list.
     */
    public ArrayList<GroupMember> getMembersLianyiTargetGroup() {
        return membersLianyiTargetGroup;
    }

    public void setMembersLianyiTargetGroup(ArrayList<GroupMember> membersLianyiTargetGroup) {
        this.membersLianyiTargetGroup = membersLianyiTargetGroup;
    }

    public String getSearchDesc() {
        return searchDesc;
    }

    public void setSearchDesc(String searchDesc) {
        this.searchDesc = searchDesc;
    }

    public void setMembers(ArrayList<GroupMember> members) {
        this.members = members;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }

    public ArrayList<String> getChatGroupLogos() {
        return getChatGroupLogos(MAX_LOGO_NUM);
    }

    /**
     * Turns null or empty tags into an empty string. parseData can store an empty string even when
     * the field starts with a default.
     */
    public String getTags() {
        if (TextUtils.isEmpty(tags)) {
            return "";
        } else {
            return tags;
        }
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    public ArrayList<String> getMultiLogos(int maxLogoNum) {
        return getChatGroupLogos(maxLogoNum);
    }

    /**
     * Collects logos from the first maxLogoNum members in list order. Example: 12 members with the
     * default of 9 give the first 9 logos. A maxLogoNum of 0 or less yields an empty list.
     */
    public ArrayList<String> getChatGroupLogos(int maxLogoNum) {
        ArrayList<String> result = new ArrayList<>();
        if (!(getMembers() == null || getMembers().size() <= 0)) {
            int memberSize = getMembers().size();
            long accid = LXApplication.getInstance().getAccountId();
            for (int i = 0; i < memberSize; i++) {
                GroupMember contact = getMembers().get(i);
                long friendId = contact.getId();
                if (maxLogoNum > 0 && i < maxLogoNum) {
                    result.add(contact.getLogo());
                }
            }
        }
        return result;
    }

    public String getChatGroupNames(Context context) {
        return getChatGroupNames(context, MAX_NAME_NUM);
    }

    /**
     * A non-empty room name is returned only when the room also has members. With no members, the
     * result is 群聊 whatever the name is.
     */
    public String getChatGroupNames(Context context, int maxNameNum) {
        String result = "";
        if (!(getMembers() == null || getMembers().isEmpty())) {
            if (StrUtil.isNotEmpty(getName())) {
                return getName();
            }
            int memberSize = getMembers().size();
            long accid = LXApplication.getInstance().getAccountId();
            for (int i = 0; i < memberSize; i++) {
                GroupMember contact = getMembers().get(i);
                long friendId = contact.getId();
                String name = contact.getName();
                // Each name is appended before the limit is checked, so with maxNameNum 3 and five
                // members the loop adds four names, each followed by 、, then "..." at index 3. A
                // maxNameNum of 0 or less lists every member.
                result += name + "、";
                if (maxNameNum > 0 && i >= maxNameNum) {
                    result += "...";
                    break;
                }
            }
            result = StrUtil.cutLastlyCharacter(result, "、");
        }
        if (StrUtil.isEmpty(result)) {
            return "群聊";
        } else {
            return result;
        }
    }

    /**
     * The stored mute string is a comma-separated list of ids; this group's id must be one of them.
     */
    public boolean isMute() {
        String property = SettingPropertyFactory.genAvoidDisturb();
        // Reads a per-account setting, with an empty string as the default. Splitting that empty
        // default gives one empty token, which never equals an id, so a room with nothing stored
        // is not muted.
        String msgMuteStr = SettingManager.getInstance(LXApplication.getInstance(), LXApplication.getInstance().getAccountId()).getStringProperty(property, "");
        String grp = getId() + "";
        // The match is on whole tokens: with the setting "12,99", room 99 is muted, but "199"
        // would not match 99.
        if (Arrays.asList(msgMuteStr.split(",")).contains(grp)) {
            return true;
        } else {
            return false;
        }
    }

    public void setMute(boolean mute) {
        // Uses getId, so for a lianyi room the mute entry is stored under the lianyi id, the same
        // id isMute looks up.
        AvoidDisturbManager.getInstance().setAvoidDisturb(0, getId(), getRoomType(), mute);
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getSearchCount() {
        return searchCount;
    }

    public void setSearchCount(int searchCount) {
        this.searchCount = searchCount;
    }

    @Override
    public String toString() {
        // Prints the raw id field and only some fields; the lianyi, relation and notice fields are
        // not shown.
        return "ChatGroup{" +
                "accountId=" + accountId +
                ", senderName='" + senderName + '\'' +
                ", senderAccid=" + senderAccid +
                ", status=" + status +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", id=" + id +
                ", roomType=" + roomType +
                ", senderLogo='" + senderLogo + '\'' +
                ", members=" + members +
                ", names='" + names + '\'' +
                ", logo='" + logo + '\'' +
                ", tags='" + tags + '\'' +
                ", privacy=" + privacy +
                ", searchCount=" + searchCount +
                '}';
    }

    /**
     * Default caps used by getChatGroupNames and getChatGroupLogos when no explicit limit is
     * passed.
     */
    public static final int MAX_NAME_NUM = 3;
    public static final int MAX_LOGO_NUM = 9;
}
