/*
 * Holds static request builders for the app's room, chat, discussion, relation-room, search and
 * rating endpoints, plus helpers that keep group data on the device. Each request method fills an
 * HttpParameters with the server's field names, sometimes sets a tag, and posts it through
 * HttpUtil.doPost to the caller's listener. GroupHttpResponseListener reads the JSON reply's "ok",
 * "data" and "msg" fields and routes it to onSucceed or onError. The storage helpers share a
 * per-account group-list version counter in SettingManager, write group JSON to the database and
 * any cached ChatGroup, and copy per-group flags into settings. The static onlineId ties setOnline
 * to the later offline calls, so setOnline must come first.
 */
package com.lanterel.instantgame.im;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import basic.common.config.Constants;
import basic.common.controller.ContactHandler;
import basic.common.http.HTTPException;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;
import basic.common.http.IHttpResponseListener;
import basic.common.location.LocationHandler;
import basic.common.log.LoggerUtil;
import basic.common.setting.SettingManager;
import basic.common.setting.SettingPropertyFactory;
import basic.common.util.JsonUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatGroupHttpHandler extends ContactHandler {

    /**
     * URLs built on HOST add a leading slash before the path, while URLs built on
     * Constants.webDomain append the path directly; follow the same form for the base you pick
     * when you add an endpoint.
     */
    private static final String HOST = Constants.apiDomain;
    /**
     * The value -1 is also the literal that updateRoom compares against to leave privacy, type,
     * lat and lng out of the request.
     */
    public static final int    NONE_CHANGE_INT = -1;
    private static final String createHomeUrl            = HOST + "/home/createHome";
    private static final String createGroupUrl           = HOST + "/room/createRoom";
    private static final String getMyRoomUrl             = HOST + "/room/getMyRoom";
    private static final String getRoomUrl               = HOST + "/room/getRoom";
    private static final String getRoomPersonUrl         = HOST + "/room/getRoomPerson";
    private static final String getRoomMemberUrl         = HOST + "/room/getRoomPersonList";
    private static final String changeMyMessageFlag      = HOST + "/room/changeMyMessageFlag";
    private static final String changeMyFriendFlag       = HOST + "/room/changeMyFriendFlag";
    private static final String changeJoinFlag       = HOST + "/room/changeJoinFlag";
    private static final String changeInviteFlag       = HOST + "/room/changeInviteFlag";
    private static final String changeTempChatFlag       = HOST + "/room/changeTempChatFlag";
    private static final String changeHideFlag       = HOST + "/room/changeHideFlag";

    /**
     * From here on most endpoints hang off Constants.webDomain rather than HOST; a few later
     * groups switch back to HOST.
     */
    private static final String joinRoomURL              = Constants.webDomain + "room/joinRoom";
    private static final String changeCardExampleURL     = Constants.webDomain + "room/changeCardExample";
    private static final String changeCardURL            = Constants.webDomain + "room/changeCard";
    private static final String changeTalkLimitTime      = Constants.webDomain + "room/changeChatRestriction";
    private static final String changeDisableChatFlag    = Constants.webDomain + "room/changeDisableChatFlag";
    private static final String changeRuleURL            = Constants.webDomain + "room/changeRule";
    private static final String updateRoom               = Constants.webDomain + "room/updateRoom";
    private static final String addAdmin                 = Constants.webDomain + "room/addAdmin";
    private static final String deleteAdmin              = Constants.webDomain + "room/deleteAdmin";
    private static final String leaveRoom                = Constants.webDomain + "room/leaveRoom";
    private static final String searchRoomUrl            = Constants.webDomain + "room/searchRoom";
    private static final String searchFeedUrl            = Constants.webDomain + "feed/searchFeed";
    private static final String searchHomeListUrl        = Constants.webDomain + "home/searchHomeList";
    public static final String  searchAccountUrl         = Constants.webDomain + "account/searchAccountList";
    public static final String  searchAccountListByNameUrl = Constants.webDomain + "account/searchAccountListByName";
    private static final String getHotSchoolUrl          = Constants.webDomain + "relationRoom/getHotSchool";
    private static final String searchSchoolUrl          = Constants.webDomain + "relationRoom/searchSchool";
    private static final String getAreaUrl               = Constants.webDomain + "relationRoom/getArea";
    private static final String getChildAreaUrl          = Constants.webDomain + "area/getChildArea";
    private static final String searchRoomByPersonTagUrl = Constants.webDomain + "room/searchRoomByPersonTag";
    private static final String getTypeListUrl           = Constants.webDomain + "room/getTypeList";

    private static final String deletePerson              = Constants.webDomain + "room/deletePerson";
    private static final String dealJoinRoom              = Constants.webDomain + "room/dealJoinRoom";
    private static final String dealInviteToRoom          = Constants.webDomain + "room/dealInviteToRoom";
    private static final String setWatchPerson            = Constants.webDomain + "room/setWatchPerson";
    private static final String deleteWatchPerson         = Constants.webDomain + "room/deleteWatchPerson";
    private static final String recommendPerson           = Constants.webDomain + "room/recommendPerson";
    private static final String deleteRecommendPerson     = Constants.webDomain + "room/deleteRecommendPerson";
    private static final String setNotChatPerson          = Constants.webDomain + "room/setNotChatPerson";
    private static final String deleteNotChatPerson       = Constants.webDomain + "room/deleteNotChatPerson";
    
    private static final String setTopIm                  = Constants.webDomain + "message/setTopIm";

    private static final String getOfficalTagList         = HOST + "/room/getOfficalTagList";
    private static final String changeCreater             = HOST + "/room/changeCreater";
    private static final String banPerson                 = HOST + "/room/banPerson";
    private static final String deleteBanPerson           = HOST + "/room/deleteBanPerson";

    private static final String getUserDefinedFace        = Constants.webDomain + "message/getUserDefinedFace";
    private static final String addUserDefinedFace        = Constants.webDomain + "message/addUserDefinedFace";
    private static final String removeUserDefinedFace     = Constants.webDomain + "message/removeUserDefinedFace";
    private static final String revocationIm              = Constants.webDomain + "message/revocationIm";
    private static final String getAnonymousID            = Constants.webDomain + "message/getAnonymousID";
    private static final String reportRoomImUrl           = Constants.webDomain + "message/reportRoomImAuto";
    private static final String getAtAllRemain            = Constants.webDomain + "message/getAtAllRemain";
    
    private static final String getDiscussList            = Constants.webDomain + "discuss/getDiscussList";
    private static final String createDiscuss            = Constants.webDomain + "discuss/createDiscuss";
    private static final String setOnline            = Constants.webDomain + "room/setOnline";
    private static final String setOffline            = Constants.webDomain + "room/setOffline";
    private static final String updateDiscuss            = Constants.webDomain + "discuss/updateDiscuss";
    private static final String getDiscussOnlineList    = Constants.webDomain + "discuss/getDiscussOnlineList";
    /**
     * This resolves to the same path as searchRoomByPersonTagUrl; the one-argument overload posts
     * here with no parameters, and the keyword overload posts to the other constant with a "tag"
     * field.
     */
    private static final String searchRoomByPersonTag            = Constants.webDomain + "room/searchRoomByPersonTag";
    private static final String sendInviteNotification      = Constants.webDomain + "discuss/sendInviteNotification";
    private static final String getDeclinedPersonList       = Constants.webDomain + "room/getDeclinedPersonList";
    private static final String deleteDeclinedPerson       = Constants.webDomain + "room/deleteDeclinedPerson";
    private static final String setHideDynamic       = Constants.webDomain + "room/setHideDynamic";
    private static final String topNotice       = Constants.webDomain + "notice/topNotice";
    private static final String cancelTopNotice       = Constants.webDomain + "notice/cancelTopNotice";
    private static final String getChatList       = Constants.webDomain + "message/getChatList";
    private static final String getHomeCommentList       = Constants.webDomain + "message/getHomeCommentList";
    private static final String markDeleteIm       = Constants.webDomain + "message/markDeleteIm";
    private static final String getRoomStatistic      = Constants.webDomain + "room/getRoomStatistic";
    private static final String getRecommendAccount    = Constants.webDomain + "relation/getRecommendAccount";
    private static final String ignoreJoinRoomList    = Constants.webDomain + "room/ignoreJoinRoomList";
    private static final String getJoinRoomList    = Constants.webDomain + "room/getJoinRoomList";
    private static final String getMyRelationRoomList    = Constants.webDomain + "relationRoom/getMyRelationRoomList";
    private static final String invite                  = Constants.webDomain + "relationRoom/invite";
    private static final String inviteReply                  = Constants.webDomain + "relationRoom/inviteReply";
    private static final String applyInviteURL                  = Constants.webDomain + "relationRoom/applyInvite";
    private static final String applyInviteReply                  = Constants.webDomain + "relationRoom/applyInviteReply";
    private static final String getRoomScoreList        = Constants.webDomain + "room/getRoomScoreList";
    private static final String createRoomScore         = Constants.webDomain + "room/createRoomScore";
    private static final String getRoomScoreTagType     = Constants.webDomain + "room/getRoomScoreTagType";
    private static final String getRoomScoreTagCount    = Constants.webDomain + "room/getRoomScoreTagCount";
    private static final String getRelationRoomPersonList = Constants.webDomain + "relationRoom/getRelationRoomPersonList";
    private static final String cancelRelation = Constants.webDomain + "relationRoom/cancelRelation";
    private static final String changeAllowTargetFriendFlag = Constants.webDomain + "room/changeAllowTargetFriendFlag";
    private static final String dealRoomAddFriend = Constants.webDomain + "relation/dealRoomAddFriend";
    private static final String getRate = Constants.webDomain + "prestige/getRate";
    private static final String getRateList = Constants.webDomain + "prestige/getList";
    private static final String changeAutoApplyInviteFlag               = HOST + "/room/changeAutoApplyInviteFlag";
    
    private static final String getImCommentList = HOST + "/message/getImCommentList";
    private static final String deleteImComment = HOST + "/message/deleteImComment";
    private static final String likeIm = HOST + "/message/likeIm";
    private static final String unlikeIm = HOST + "/message/unlikeIm";

    /**
     * 默认每页10个数据
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Decodes the common reply envelope for callers that extend it. A reply with "ok" true becomes
     * onSucceed with the "data" object. Any other reply becomes onError with the server's message
     * or a fixed fallback text. Subclasses must implement both abstract callbacks, and may
     * override the three-argument onError to inspect the raw reply.
     */
    public abstract static class GroupHttpResponseListener implements IHttpResponseListener {

        public Object value;

        /**
         * Gets a text meant for display: the server's "msg", "网络异常" for transport failures and for
         * empty server messages, or "数据异常" when parsing or a callback throws.
         */
        public abstract void onError(Object tag, String error);

        /**
         * data may be null when the reply has no usable "data" object, so implementations must
         * check it before reading fields.
         */
        public abstract void onSucceed(Object tag, JSONObject data);

        /**
         * Runs in this order: read "ok", then either the success path or the two error calls. The
         * whole body sits inside one try, so an exception thrown by a subclass's onSucceed or
         * onError is caught here too and turns into a further onError(tag, "数据异常").
         */
        @Override
        public void onComplete(Object tag, String response) {
            try {
                // ok is a primitive boolean, so if the lookup yields null the unboxing throws, and
                // the outer catch reports "数据异常".
                boolean ok = JsonUtil.opt(response, "ok", Boolean.class);
                if (ok) {
                    // a missing or malformed "data" still counts as success
                    JSONObject data = null;
                    try {
                        data = JsonUtil.opt(response, "data", JSONObject.class);
                    }
                    catch (Exception e) {}
                    // Called exactly once on the success path, even when data stayed null.
                    onSucceed(tag, data);
                }
                else {
                    String msg = JsonUtil.opt(response, "msg", String.class);
                    if (TextUtils.isEmpty(msg)) {
                        // The cast picks the HTTPException overload; a bare null would be
                        // ambiguous between the String and HTTPException versions. That overload
                        // then reports "网络异常", so an empty server message reaches the caller as a
                        // network error.
                        onError(tag, (HTTPException) null);
                    }
                    else {
                        onError(tag, msg);
                    }
                    // Runs after either branch above, so a failed reply reaches a subclass twice:
                    // once through the two-argument onError and once with the raw reply here.
                    onError(tag, msg, response);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                // Any parse or callback failure ends here, so the caller sees one more onError
                // with this fixed text, even if onSucceed had already started.
                onError(tag, "数据异常");
            }
        }

        /**
         * Transport-level failures from HttpUtil come through this overload and are reduced to the
         * fixed network-error text; the exception's details are not passed on.
         */
        @Override
        public void onError(Object tag, HTTPException exception) {
            onError(tag, "网络异常");
        }
        
        /**
         * A no-op by default; override it to read fields of the failed reply other than "msg",
         * such as an error code.
         */
        public void onError(Object tag, String error, String result){}
    }
    
    /**
     * Shared state for the discussion presence calls. setOnline stores the discussion id here, and
     * both offline methods post nothing while it is 0.
     */
    public static long onlineId = 0;

    /**
     * Bumps the stored group-list version by one and returns it, but never returns less than the
     * highest version already written for this account's groups. Example: stored 5 and a table
     * maximum of 9 give 6, which is raised to 10, and 10 is both stored and returned. Stored 12
     * with a maximum of 9 simply gives 13.
     */
    public static long updateDataBaseNumber(Context context) {
        SettingManager sm = SettingManager.getInstance(context, LXApplication.getInstance()
                                                                                  .getAccountId());
        // getDataBaseNumber builds the same key, so both methods read and write a single counter
        // within the current account's SettingManager.
        String key = SettingPropertyFactory.genVersionKey("KEY_VERSION_GROUP_LIST");
        long oldVersion = sm.getLongProperty(key, 0);
        long version = oldVersion + 1;
        int dbVersion = 0;
        // the stored version must stay above the highest version already in the group table
        final String[] projection = new String[] {
                "version"
        };
        // Limits the scan to rows of the current account whose imgroupid is above 0 and whose
        // imgrouptype is below 1. The values are bound through selectionArgs as strings, in this
        // order.
        final String selection = "accountid =? and imgroupid >? and imgrouptype <? ";
        String[] selectionArgs = new String[3];
        selectionArgs[0] =  "" + LXApplication.getInstance().getAccountId();
        selectionArgs[1] = "" + 0;
        selectionArgs[2] = "1";
        // Sorting by version descending makes the first row the maximum, so only moveToFirst is
        // needed. An empty result or a null cursor leaves dbVersion at 0, which never raises the
        // counter.
        final String sortOrder = "version desc";
        Cursor cursor = context.getContentResolver().query(IMGroupColum.getContentUri(context),
                                                           projection,
                                                           selection,
                                                           selectionArgs,
                                                           sortOrder);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Read with getInt even though the counter is a long, so the table value is taken
                // as an int.
                dbVersion = cursor.getInt(cursor.getColumnIndex("version"));
            }
            cursor.close();
        }
        // A strict comparison: the correction only applies when the incremented counter falls
        // below the table's maximum.
        if (version < dbVersion) {
            LoggerUtil.d("skip", "GroupList db colume Version int fixed from " + version + " to " + (dbVersion + 1));
            version = dbVersion + 1;
        }
        // Saved before returning, so the next call starts from this value even if the caller never
        // writes a row with it.
        sm.setProperty(context, key, version);
        return version;
    }

    /**
     * Reads the counter without changing it; it returns 0 when nothing has been stored for this
     * account yet.
     */
    public static long getDataBaseNumber(Context context) {
        SettingManager sm = SettingManager.getInstance(context, LXApplication.getInstance()
                                                                                  .getAccountId());
        String key = SettingPropertyFactory.genVersionKey("KEY_VERSION_GROUP_LIST");
        return sm.getLongProperty(key, 0);
    }

    /**
     * Writes with the current stored version rather than a new one from updateDataBaseNumber, and
     * without withCover. Callers that need a newer version must call updateDataBaseNumber
     * themselves and use the four-argument overload.
     */
    public static void updateChatGroupDataToDB(Context c, JSONObject data) {
        updateChatGroupDataToDB(c, data, getDataBaseNumber(c), false);
    }

    /**
     * Copies the group's options out of a room JSON object into settings. The keys combine groupId
     * with a fixed name and live in the current account's SettingManager. Text fields are read as
     * String and flags as Integer. Each field is written unconditionally, so this call replaces
     * every listed setting for the group.
     */
    public static void updateChatGroupSettings(Context c, JSONObject data, long groupId) {
        SettingManager sm = SettingManager.getInstance(c, LXApplication.getInstance()
                                                                                  .getAccountId());
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_TAGS"),
                       JsonUtil.opt(data, "tags", String.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_CARD_FORMAT"),
                       JsonUtil.opt(data, "cardFormat", String.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_CARD_ENABLE"),
                       JsonUtil.opt(data, "cardEnable", String.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_RULE"),
                       JsonUtil.opt(data, "rule", String.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_RULE_ENABLE"),
                       JsonUtil.opt(data, "ruleEnable", String.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_JOIN_FLAG"),
                       JsonUtil.opt(data, "joinFlag", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_INVITE_FLAG"),
                       JsonUtil.opt(data, "inviteFlag", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_FRIEND_FLAG"),
                       JsonUtil.opt(data, "friendFlag", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_TEMP_CHAT_FLAG"),
                       JsonUtil.opt(data, "tempChatFlag", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                          "KEY_GROUP_CHAT_FREQUENCY"),
                   JsonUtil.opt(data, "chatFrequency", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                        "KEY_GROUP_DISABLE_CHAT"),
                 JsonUtil.opt(data, "disableChat", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_HIDE_FLAG"),
                       JsonUtil.opt(data, "hideFlag", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_SHARE_FLAG"),
                       JsonUtil.opt(data, "shareFlag", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_MY_MESSAGE_FLAG"),
                       JsonUtil.opt(data, "myMessageFlag", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_MY_FRIEND_FLAG"),
                       JsonUtil.opt(data, "myFriendFlag", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_MY_CARD"),
                       JsonUtil.opt(data, "myCard", String.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_NOT_WATCH_IDS"),
                       JsonUtil.opt(data, "notWatchIds", String.class));
        // The setting name is spelled KEY_GROUP_DEFAUL_TALBUM; readers must use exactly this
        // string to find the value.
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_DEFAUL_TALBUM"),
                       JsonUtil.opt(data, "defaultAlbum", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                                                                              "KEY_GROUP_HIDE_DYNAMIC"),
                       JsonUtil.opt(data, "hideDyn", Integer.class));
        // The JSON field names below differ in case ("allowtargetfriendflag",
        // "autoapplyinviteFlag"). They must match the server's spelling exactly. The second one is
        // stored under a relation-apply key, not one named after the field.
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                "KEY_GROUP_ALLOW_TARGET_FRIEND_FLAG"),
                JsonUtil.opt(data, "allowtargetfriendflag", Integer.class));
        sm.setProperty(c, SettingPropertyFactory.genGroupSettingKey(groupId,
                "KEY_GROUP_RELATION_APPLY_FLAG"),
                JsonUtil.opt(data, "autoapplyinviteFlag", Integer.class));
    }

    /**
     * Does nothing when c is null. Otherwise it writes the database row first, then merges into
     * the in-memory group if one is cached, then refreshes the settings. The "id" field of data
     * selects the group for the last two steps.
     */
    public static void updateChatGroupDataToDB(Context c, JSONObject data, long version, boolean withCover) {
        if (c != null) {
            // version is stored with the row; passing a value from updateDataBaseNumber keeps rows
            // ordered by version, as that method's scan expects.
            IMHandler.createOrUpdateChatGroupInfo(c, data, version);
            long groupId = JsonUtil.opt(data, "id", Long.class);
            // Only groups already held by AsyncChatGroupLoader are updated in memory. An uncached
            // group gets its row and settings but no ChatGroup object.
            ChatGroup chatGroup = AsyncChatGroupLoader.getInstance().getChatGroupById(groupId);
            if (chatGroup != null) {
                chatGroup.mergeInfo(data, withCover);
            }
            updateChatGroupSettings(c, data, groupId);
        }
    }

    /**
     * Shares the "creategroup" tag with both createGroup overloads, so a listener shared across
     * them cannot tell them apart by tag alone.
     */
    public static void createHomeland(String name, String des, String keywords, int type,
                                          String logo, IHttpResponseListener l) {
            HttpParameters hp = new HttpParameters();
            hp.append("logo", logo);
            hp.append("name", name);
            hp.append("des", des);
            hp.append("keywords", keywords);
            hp.append("type", type);
            hp.setTag("creategroup");
            HttpUtil.doPost(createHomeUrl, hp, l);
        }

	/**
	 * 创建群
	 */
	public static void createGroup(int privacy, String name, String logo, int joinFlag, double lat, double lng, String address, String typeA, String typeB, IHttpResponseListener l) {
		// Sends typeA and typeB under the server's snake_case names "type_a" and "type_b", along
		// with the address; no tags or area code are sent in this variant.
		HttpParameters hp = new HttpParameters();
	    hp.append("address", address);
	    hp.append("type_a", typeA);
	    hp.append("type_b", typeB);
		hp.append("name", name);
		hp.append("privacy", privacy);
		hp.append("joinFlag", joinFlag);
		hp.append("lat", lat);
		hp.append("lng", lng);
		hp.append("logo", logo);
        hp.setTag("creategroup");
		HttpUtil.doPost(createGroupUrl, hp, l);
	}

    /**
     * This variant always sends type_a as 1 and sends category under "type". It adds tags and
     * areaCode, but has no address or type_b.
     */
    public static void createGroup(int privacy, int category, String name, String logo, int joinFlag, String tags, int areaCode, double lat, double lng, IHttpResponseListener l) {
            HttpParameters hp = new HttpParameters();
            hp.append("privacy", privacy);
            hp.append("type", category);
            hp.append("type_a", 1);
            hp.append("name", name);
            hp.append("logo", logo);
            hp.append("joinFlag", joinFlag);
            hp.append("tags", tags);
            hp.append("lat", lat);
            hp.append("lng", lng);
            hp.append("areaCode", areaCode);
            hp.setTag("creategroup");
            HttpUtil.doPost(createGroupUrl, hp, l);
        }
    
    /**
     * Posts no fields; the server identifies the user from the session that HttpUtil sends.
     */
    public static void getMyRoom(GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.setTag("getMyRoom");
        HttpUtil.doPost(getMyRoomUrl, hp, l);
    }
    
    public static void getRoom(long roomId, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.setTag("getRoom");
        HttpUtil.doPost(getRoomUrl, hp, l);
    }

    public static void getRoomPerson(long personId, long roomId, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("personId", personId);
        hp.append("roomId", roomId);
        hp.setTag("getRoomPerson");
        HttpUtil.doPost(getRoomPersonUrl, hp, l);
    }
    
    public static void getRoomMember(long roomId, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        // The tag carries the room id, for example "getRoomMember_42", so replies for different
        // rooms can be told apart by tag.
        hp.setTag("getRoomMember_"+roomId);
        HttpUtil.doPost(getRoomMemberUrl, hp, l);
    }
    
    /**
     * This and the next five setters post the same two fields, roomId and flag, differing only in
     * endpoint and tag; the meaning of each flag value is defined by the server.
     */
    public static void changeMyMessageFlag(long roomId, int flag, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("flag", flag);
        hp.setTag("changeMyMessageFlag");
        HttpUtil.doPost(changeMyMessageFlag, hp, l);
    }
    
    public static void changeMyFriendFlag(long roomId, int flag, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("flag", flag);
        hp.setTag("changeMyFriendFlag");
        HttpUtil.doPost(changeMyFriendFlag, hp, l);
    }
    
    public static void changeJoinFlag(long roomId, int flag, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("flag", flag);
        hp.setTag("changeJoinFlag");
        HttpUtil.doPost(changeJoinFlag, hp, l);
    }
    
    public static void changeInviteFlag(long roomId, int flag, GroupHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("flag", flag);
    hp.setTag("changeInviteFlag");
    HttpUtil.doPost(changeInviteFlag, hp, l);
    }
    
    public static void changeTempChatFlag(long roomId, int flag, GroupHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("flag", flag);
    hp.setTag("changeTempChatFlag");
    HttpUtil.doPost(changeTempChatFlag, hp, l);
    }
    
    public static void changeHideFlag(long roomId, int flag, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("flag", flag);
        hp.setTag("changeHideFlag");
        HttpUtil.doPost(changeHideFlag, hp, l);
    }
    
	/**
	 * type goes out as "joinType" and intro as "des"; unlike most calls here, no tag is set.
	 */
	public static void joinRoom(long roomId, int type, String intro, int sendDynFlag, IHttpResponseListener l) {
		HttpParameters hp = new HttpParameters();
		hp.append("roomId", roomId);
		hp.append("joinType", type);
		hp.append("des", intro);
		hp.append("sendDynFlag", sendDynFlag);
		HttpUtil.doPost(joinRoomURL, hp, l);
	}
    
    /**
     * The card format string is sent as "format", the sample as "example", and the enable switch
     * as "enable".
     */
    public static void changeCardExample(long roomId, String card, String cardExample, int cardEnable, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("format", card);
        hp.append("example", cardExample);
        hp.append("enable", cardEnable);
        HttpUtil.doPost(changeCardExampleURL, hp, l);
    }
    
    /**
     * Same enable field as changeCardExample, but the card text is sent under "card" and no
     * example is sent.
     */
    public static void changeCard(long roomId, String card, int cardEnable, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("card", card);
    hp.append("enable", cardEnable);
    HttpUtil.doPost(changeCardURL, hp, l);
    }
    
    /**
     * The interval is sent as whole seconds under "second".
     */
    public static void changeTalkLimitTime(long roomId, int secondTime, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("second", secondTime);
    HttpUtil.doPost(changeTalkLimitTime, hp, l);
    }
    
    public static void changeDisableChatFlag(long roomId, int disableChat, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("flag", disableChat);
    HttpUtil.doPost(changeDisableChatFlag, hp, l);
    }
    
    public static void changeRule(long roomId, String rule, int ruleEnable, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("rule", rule);
    hp.append("enable", ruleEnable);
    HttpUtil.doPost(changeRuleURL, hp, l);
    }
    
    /**
     * Passes -1 for lat and lng and null for address, so the full overload leaves all three out of
     * the request.
     */
    public static void updateRoom(long roomId, int privacy, int type, String name, String logo, String tags, String des, IHttpResponseListener l) {
        updateRoom(roomId, privacy, type, name, logo, tags, des, -1, -1, null, l);
    }
    
    /**
     * Only roomId is always sent. Each other field goes out only when it differs from its
     * "unchanged" value: -1 for privacy, type, lat and lng, and null for the strings. An empty
     * string is still sent, so "" clears a text field rather than leaving it unchanged.
     */
    public static void updateRoom(long roomId, int privacy, int type, String name, String logo, String tags, String des, double lat, double lng, String address, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    if (privacy != -1) {
        hp.append("privacy", privacy);
    }
    if (type != -1) {
        hp.append("type", type);
    }
    if (name != null) {
        hp.append("name", name);
    }
    if (logo != null) {
        hp.append("logo", logo);
    }
    if (tags != null) {
        hp.append("tags", tags);
    }
    if (des != null) {
        hp.append("des", des);
    }
    // Exact double comparison against -1, so a coordinate of exactly -1.0 is treated as
    // "unchanged" and cannot be sent through this method.
    if (lat != -1) {
        hp.append("lat", lat);
    }
    if (lng != -1) {
        hp.append("lng", lng);
    }
    if (address != null) {
        hp.append("address", address);
    }
    HttpUtil.doPost(updateRoom, hp, l);
    }
    
    /**
     * Joins the ids with a comma after each one, for example [7, 9] giving "7,9,", and passes the
     * result to StrUtil.cutLastlyComma. An empty list produces "", and personIds must not be null.
     */
    public static void addAdmin(long roomId, ArrayList<Long> personIds, IHttpResponseListener l) {
   HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    String personId = "";
    for(int i= 0;i < personIds.size();i++){
    personId = personId + String.valueOf(personIds.get(i)) + ",";
    }
    hp.append("personId",StrUtil.cutLastlyComma(personId));
    HttpUtil.doPost(addAdmin, hp, l);
    }
    
    /**
     * Removes one admin per call, unlike addAdmin, which takes a list.
     */
    public static void deleteAdmin(long roomId, long personId, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("personId", personId);
    HttpUtil.doPost(deleteAdmin, hp, l);
    }
    
    public static void leaveRoom(long roomId, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    HttpUtil.doPost(leaveRoom, hp, l);
    }
    
    /**
     * Takes the coordinates from LocationHandler and passes an empty area code, so the search
     * always goes by position.
     */
    public static void searchRoom(Context ctx, String keyword, int typeA, String typeB, String existIds,
            IHttpResponseListener l) {
        searchRoom(LocationHandler.getLocationLAT(ctx), LocationHandler.getLocationLNG(ctx), keyword, typeA, typeB,"", existIds, l);
    }
    
    /**
     * Fills the school options with "" and zeros; with schoolFlag 0 the school_flag field is left
     * out entirely.
     */
    public static void searchRoom(double lat, double lng, String keyword, int typeA, String typeB, String areaCode, String existIds,
			IHttpResponseListener l) {
    	searchRoom(lat, lng, keyword, typeA, typeB, areaCode, existIds, "", 0, 0, 0, l);
    }
    
    public static void searchRoom(double lat, double lng, String keyword, int typeA, String typeB, String areaCode, String existIds,
            String school, int schoolGender, int sortType, int schoolFlag,
            IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("keyword", keyword);
        hp.append("type_a", typeA);
        hp.append("type_b", typeB);
        // an area code replaces the coordinates
		if (!TextUtils.isEmpty(areaCode)) {
			hp.append("areaCode", areaCode);
		} else {
			hp.append("lat", lat);
			hp.append("lng", lng);
		}
        hp.append("existIds", existIds);
        // school_flag is sent only for positive values, but school, school_gender and sortType
        // below are always sent, even when they are empty or 0.
        if (schoolFlag > 0) {
        	hp.append("school_flag", schoolFlag);
        }
        hp.append("school", school);
        hp.append("school_gender", schoolGender);
        hp.append("sortType", sortType);
        HttpUtil.doPost(searchRoomUrl, hp, l);
    }
    
    /**
     * existIds is passed through unchanged; callers build it themselves.
     */
    public static void searchFeed(String keyword, String existIds, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("keyword", keyword);
        hp.append("existIds", existIds);
        HttpUtil.doPost(searchFeedUrl, hp, l);
    }
    
    /**
     * num is sent as given and is not checked here.
     */
    public static void searchHomeList (String keyword, int num, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("keyword", keyword);
    hp.append("num", num);
    HttpUtil.doPost(searchHomeListUrl, hp, l);
    }
    
    public static void searchAccountList (String keyword, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("keyword", keyword);
    hp.setTag("searchAccount");
    HttpUtil.doPost(searchAccountUrl, hp, l);
    }

    /**
     * Paged by page number and size; DEFAULT_PAGE_SIZE above is available as the size.
     */
    public static void searchAccountListByName(String keyword, int pageNum, int pageSize, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("keyword", keyword);
        hp.append("pageNum", pageNum);
        hp.append("pageSize", pageSize);
        hp.setTag("searchAccountListByName");
        HttpUtil.doPost(searchAccountListByNameUrl, hp, l);
    }

    public static void getHotSchool(IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        HttpUtil.doPost(getHotSchoolUrl, hp, l);
    }

    /**
     * The area field name here is all lower case, "areacode", unlike "areaCode" in searchRoom.
     */
    public static void searchSchool(String keyword, String areacode, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("keyword", keyword);
        hp.append("areacode", areacode);
        HttpUtil.doPost(searchSchoolUrl, hp, l);
    }

    /**
     * Posts no fields; getChildArea below also posts none, so neither takes a parent area.
     */
    public static void getArea(IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        HttpUtil.doPost(getAreaUrl, hp, l);
    }
    
    public static void getChildArea(IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        HttpUtil.doPost(getChildAreaUrl, hp, l);
    }

    public static void searchRoomByPersonTag(String keyword, IHttpResponseListener responseListener) { //根据人的标签，搜索对应的群
    HttpParameters hp = new HttpParameters();
    hp.append("tag", keyword);
    HttpUtil.doPost(searchRoomByPersonTagUrl, hp, responseListener);
    }

    public static void getTypeList(IHttpResponseListener l) { //获取圈类型列表
    HttpParameters hp = new HttpParameters();
    HttpUtil.doPost(getTypeListUrl, hp, l);
    }
    
    public static void deletePerson(long roomId, long personId, IHttpResponseListener l) { //群管理，剔除群成员
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("personId", personId);
    HttpUtil.doPost(deletePerson, hp, l);
    }

    /**
     * Joins the ids with StrUtil.transListToStringSplitWithComma, where addAdmin and dealJoinRoom
     * build the string in a loop; all of them send the result under "personId".
     */
    public static void deletePerson(long roomId, ArrayList<Long> pids, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("personId",StrUtil.transListToStringSplitWithComma(pids));
    HttpUtil.doPost(deletePerson, hp, l);
    }
    
    /**
     * Handles several applicants in one request, using the same comma-joined personId string as
     * addAdmin. dealType, reason and decline apply to every listed person.
     */
    public static void dealJoinRoom(long roomId, ArrayList<Long> personIds, int dealType, String reason, int decline, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    String personId = "";
    for(int i= 0;i < personIds.size();i++){
    personId = personId + String.valueOf(personIds.get(i)) + ",";
    }
    hp.append("personId",StrUtil.cutLastlyComma(personId));
    hp.append("dealType", dealType);
    hp.append("reason", reason);
    hp.append("decline", decline);
    HttpUtil.doPost(dealJoinRoom, hp, l);
    }
    
    /**
     * Supplies a sendDynFlag of 2 to the full overload.
     */
    public static void dealInviteToRoom(long roomId, long personId, int dealType, String reason, int decline, IHttpResponseListener l) {
    	dealInviteToRoom(roomId, personId, dealType, reason, decline, 2, l);
    }
    /**
     * The person is sent as "invitePersonId", not the "personId" used by the member calls.
     */
    public static void dealInviteToRoom(long roomId, long personId, int dealType, String reason, int decline,int sendDynFlag, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("invitePersonId", personId);
    hp.append("dealType", dealType);
    hp.append("reason", reason);
    hp.append("decline", decline);
    hp.append("sendDynFlag", sendDynFlag);

    HttpUtil.doPost(dealInviteToRoom, hp, l);
    }
    
    public static void setWatchPerson(long roomId, long personId, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("personId", personId);
    HttpUtil.doPost(setWatchPerson, hp, l);
    }
    
    public static void deleteWatchPerson(long roomId, long personId, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("personId", personId);
    HttpUtil.doPost(deleteWatchPerson, hp, l);
    }
    
    /**
     * Sends the duration as "time" and the caller's label as "timeStr", the same field pair
     * banPerson uses.
     */
    public static void recommendPerson(long roomId, long personId, long duration, String tag, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("personId", personId);
    hp.append("time", duration);
    hp.append("timeStr", tag);
    HttpUtil.doPost(recommendPerson, hp, l);
    }
    
    public static void deleteRecommendPerson(long roomId, long personId, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    hp.append("personId", personId);
    HttpUtil.doPost(deleteRecommendPerson, hp, l);
    }

    public static void setNotChatPerson(long roomId, long personId, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("personId", personId);
        HttpUtil.doPost(setNotChatPerson, hp, l);
    }

    public static void deleteNotChatPerson(long roomId, long personId, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("personId", personId);
        HttpUtil.doPost(deleteNotChatPerson, hp, l);
    }
    
    /**
     * Takes a GroupHttpResponseListener rather than a plain listener, so the reply is decoded by
     * the envelope logic above.
     */
    public static void setTopIm(long roomId, long imId, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("imId", imId);
        HttpUtil.doPost(setTopIm, hp, l);
    }

    /**
     * Posts to the official tag list endpoint with the given type.
     */
    public static void getTagList(int type, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("type", type);
        hp.setTag("getOfficalTagList");
        HttpUtil.doPost(getOfficalTagList, hp, l);
    }

    /**
     * The new creator's id goes out under "personId".
     */
    public static void changeCreater(long roomId, long creatorId, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("personId", creatorId);
        HttpUtil.doPost(changeCreater, hp, l);
    }

    /**
     * Same field layout as recommendPerson; watchWord is sent as "timeStr".
     */
    public static void banPerson(long roomId, long personId, long duration, String watchWord, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("personId", personId);
        hp.append("time", duration);
        hp.append("timeStr", watchWord);
        HttpUtil.doPost(banPerson, hp, l);
    }

    public static void deleteBanPerson(long roomId, long personId, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("personId", personId);
        HttpUtil.doPost(deleteBanPerson, hp, l);
    }
    
    public static void getUserDefinedFace(int tag, IHttpResponseListener l){
    HttpParameters hp = new HttpParameters();
    hp.append("tag", tag);
    HttpUtil.doPost(getUserDefinedFace, hp, l);
    }
    
    /**
     * The face id goes out under "picjar"; removeUserDefinedFace uses the same pair of fields.
     */
    public static void addUserDefinedFace(int tag, String faceId, IHttpResponseListener l){
    HttpParameters hp = new HttpParameters();
    hp.append("tag", tag);
    hp.append("picjar", faceId);
    HttpUtil.doPost(addUserDefinedFace, hp, l);
    }
    
    public static void removeUserDefinedFace(int tag, String faceId, IHttpResponseListener l){
    HttpParameters hp = new HttpParameters();
    hp.append("tag", tag);
    hp.append("picjar", faceId);
    HttpUtil.doPost(removeUserDefinedFace, hp, l);
    }
    
    /**
     * Identifies the message by chatId only; no room is sent.
     */
    public static void revocationIm( long chatId, IHttpResponseListener l){
    HttpParameters hp = new HttpParameters();
    hp.append("chatId", chatId);
    HttpUtil.doPost(revocationIm, hp, l);
    }
    
    public static void getAnonymousID(long roomId, IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        HttpUtil.doPost(getAnonymousID, hp, l);
    }
    
    /**
     * Tagged "reportRoomIm" even though the URL constant points at the reportRoomImAuto path.
     */
    public static void reportRoomIm(long chatRecordId, IHttpResponseListener l){
    HttpParameters hp = new HttpParameters();
    hp.append("chatRecordId", chatRecordId);
    hp.setTag("reportRoomIm");
    HttpUtil.doPost(reportRoomImUrl, hp, l);
    }
    
    /**
     * Takes only the room id; any count in the reply comes from the server.
     */
    public static void getAtAllRemain(long roomId, IHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
    hp.append("roomId", roomId);
    HttpUtil.doPost(getAtAllRemain, hp, l);
    }
    
    //**get discusslist
    public static void getDiscussList(long roomId, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        HttpUtil.doPost(getDiscussList, hp, l);
        
    }
    // **create discuss
    public static void createDiscuss(long roomId, String name, String logo, IHttpResponseListener l) {
        // Besides name and logo, it always sends messageType 1 and strength 0.
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("name",name);
        hp.append("logo",logo);
        hp.append("messageType", 1);
        hp.append("strength", 0);
        HttpUtil.doPost(createDiscuss, hp, l);
    }
    
    // **set online
    public static void setOnline(long roomId, long discussId, IHttpResponseListener l) {
        // Recorded before the request is sent and whatever its outcome, so a failed call still
        // arms the offline methods. A discussId of 0 leaves them disarmed.
        onlineId = discussId;
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("discussId", discussId);
        HttpUtil.doPost(setOnline, hp, l);
        
    }
    
    // **cancel online
    public static void setOffline(long roomId, IHttpResponseListener l) {
    	// Posts nothing unless setOnline stored a non-zero id, so repeated offline calls send at
    	// most one request.
    	if(onlineId == 0){
    		return;
    	}
    	// Cleared before posting, and the request carries only roomId, not the discussion id.
    	onlineId = 0;
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        HttpUtil.doPost(setOffline, hp, l);
    }
    
    // sends offline without clearing onlineId
    public static void setOfflineByAppChangeToBackground(long roomId, IHttpResponseListener l) {
        // Because onlineId survives, a later setOffline still finds it non-zero and sends its own
        // request, then clears it.
        if(onlineId == 0){
            return;
        }
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        HttpUtil.doPost(setOffline, hp, l);
    }
    
    
    //**updateDiscuss
    public static void updateDiscuss(long discussId, String name, IHttpResponseListener l ) {
    // The discussion id is sent under the generic key "id".
    HttpParameters hp = new HttpParameters();
    hp.append("id", discussId);
    hp.append("name", name);
    HttpUtil.doPost(updateDiscuss, hp, l);
    }

    public static void getDiscussOnlineList(long discussId, IHttpResponseListener l ) {
    HttpParameters hp = new HttpParameters();
    hp.append("discussId", discussId);
    HttpUtil.doPost(getDiscussOnlineList, hp, l);
    }
    
    /**
     * Sends no fields, unlike the keyword overload above, which sends a "tag".
     */
    public static void searchRoomByPersonTag(IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        HttpUtil.doPost(searchRoomByPersonTag, hp, l);
    }

    public static void sendInviteNotification(long discussId, String content, IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("discussId", discussId);
        // The content string is sent as the "receiver" field.
        hp.append("receiver", content);
        HttpUtil.doPost(sendInviteNotification, hp, l);
    }
    
    public static void getDeclinedPersonList(long roomId, IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId",roomId);
        HttpUtil.doPost(getDeclinedPersonList,hp,l);
    }
    
    public static void deleteDeclinedPerson(long roomId, long personId, IHttpResponseListener l){
                HttpParameters hp = new HttpParameters();
        hp.append("roomId",roomId);
        hp.append("personId",personId);
        HttpUtil.doPost(deleteDeclinedPerson,hp,l);
    }
    
    public static void setHideDynamic(long roomId, int value, IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId",roomId);
        hp.append("value",value);
        // dynFlag is always 1; only value comes from the caller.
        hp.append("dynFlag",1);
        HttpUtil.doPost(setHideDynamic,hp,l);
    }
    
    public static void topNotice(long roomId, long id, IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId",roomId);
        hp.append("id",id);
        HttpUtil.doPost(topNotice,hp,l);
    }
    
    public static void cancelTopNotice(long roomId, long id, IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId",roomId);
        hp.append("id",id);
        HttpUtil.doPost(cancelTopNotice,hp,l);
    }

    /**
     * Defaults the page size to 50.
     */
    public static void getChatList(int type, long accountId, long roomId, long discussId, long lastid, IHttpResponseListener l) {
        getChatList(type, accountId, roomId, discussId, lastid, 50, l);
    }

    public static void getChatList(int type, long accountId, long roomId, long discussId, long lastid, int page,  IHttpResponseListener l) {
        // Defaults the filter to 0 and hands the page size on as the last numeric argument.
        getChatList(type, accountId, roomId, discussId, lastid, 0, page, l);
    }

    public static void getChatList(int type, long accountId, long roomId, long discussId, long lastid, int filter, int page,  IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("type",type);
        // The account goes out as "toAid" and the room as "homeId"; type selects the kind of chat
        // on the server.
        hp.append("toAid",accountId);
        hp.append("homeId",roomId);
        // The topic is sent only for positive discussion ids, so 0 lists the room or chat without
        // a topic filter.
        if (discussId > 0) {
        	hp.append("topicId",discussId);
        }
        hp.append("lastChatId",lastid);
        hp.append("flag", filter);
        // page carries a count, not a page number: it is sent as "num", with lastChatId marking
        // where the previous batch ended.
        hp.append("num", page);
        HttpUtil.doPost(getChatList,hp,l);
    }
    
    /**
     * Reuses the getChatList endpoint with type fixed to 1. The room goes under "roomId" rather
     * than "homeId", and topicId is always sent, even when it is 0.
     */
    public static void getHistoryTopicHallIMList(long roomId, long discussId, long lastid, int page,  IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("type",1);
        hp.append("roomId",roomId);
        hp.append("topicId",discussId);
        hp.append("lastChatId",lastid);
        hp.append("num", page);
        HttpUtil.doPost(getChatList,hp,l);
    }
    
    public static void getHomeCommentList(long accountId, long roomId, long lastid, int page,  IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        // accountId is sent as "homeId" and roomId as "topicId"; keep this mapping when calling.
        hp.append("homeId",accountId);
        hp.append("topicId",roomId);
        hp.append("lastChatId",lastid);
        hp.append("num", page);
        HttpUtil.doPost(getHomeCommentList,hp,l);
    }
    
    public static void markDeleteIm(int type, long accountId, long roomId, String lastid, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("type",type);
        hp.append("toAid",accountId);
        hp.append("homeId",roomId);
        // lastid is a String here and goes out as "chatId", so callers pass it in whatever form
        // the server expects.
        hp.append("chatId",lastid);
        HttpUtil.doPost(markDeleteIm,hp,l);
    }
    
    public static void getRoomStatistic(long roomid, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomid);
        HttpUtil.doPost(getRoomStatistic, hp, l);
    }
    
    public static void getRecommendAccount(IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        HttpUtil.doPost(getRecommendAccount, hp, l);
    }
    
    /**
     * roomids is a caller-built string sent unchanged as "roomIds".
     */
    public static void ignoreJoinRoomList(String  roomids, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomIds", roomids);
        HttpUtil.doPost(ignoreJoinRoomList, hp, l);
    }
    
    public static void getJoinRoomList(IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        HttpUtil.doPost(getJoinRoomList, hp, l);
    }
    
    public static void getMyRelationRoomList(IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        HttpUtil.doPost(getMyRelationRoomList, hp, l);
    }
    
    public static void invite(long myRoomId, long targetRoomId,int type, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        // The caller's own room is sent as "roomId" and the other room as "targetRoomId"; type
        // becomes "relation_type". The reply and apply methods below use the same fields.
        hp.append("roomId", myRoomId);
        hp.append("targetRoomId", targetRoomId);
        hp.append("relation_type", type);
        HttpUtil.doPost(invite, hp, l);
    }
    
    public static void inviteReply(long myRoomId, long targetRoomId, int type, int flag, String reason, int ignore, long applyId, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", myRoomId);
        hp.append("targetRoomId", targetRoomId);
        hp.append("relation_type", type);
        hp.append("flag", flag);
        // TextUtils.isEmpty covers null and "", so in either case the reason field is left out.
        if(!TextUtils.isEmpty(reason))
        hp.append("reason", reason);
        // ignore and applyPersonId are always sent, even when 0.
        hp.append("ignore", ignore);
        hp.append("applyPersonId", applyId);
        HttpUtil.doPost(inviteReply, hp, l);
    }
    
    public static void applyInvite(long myRoomId, long targetRoomId, int type, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", myRoomId);
        hp.append("targetRoomId", targetRoomId);
        hp.append("relation_type", type);
        HttpUtil.doPost(applyInviteURL, hp, l);
    }
    
    public static void applyInviteReply(long myRoomId, long targetRoomId, int type, int flag, String reason,  long applyId, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", myRoomId);
        hp.append("targetRoomId", targetRoomId);
        hp.append("relation_type", type);
        hp.append("flag", flag);
        // The reason is optional as in inviteReply, but this reply has no ignore field.
        if(!TextUtils.isEmpty(reason))
        hp.append("reason", reason);
        hp.append("applyPersonId", applyId);
        HttpUtil.doPost(applyInviteReply, hp, l);
    }
    
    /**
     * Paged by lastId and num: pass 0 or the last id from the previous batch.
     */
    public static void getRoomScoreList(long roomId, long lastid,int  num, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("lastId", lastid);
        hp.append("num", num);
        HttpUtil.doPost(getRoomScoreList, hp, l);
    }
    
    public static void createRoomScore(long roomId, float value, String tagId,IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        // The score is sent as a float, and tagId as a string under "tag".
        hp.append("value", value);
        hp.append("tag", tagId);
        HttpUtil.doPost(createRoomScore, hp, l);
    }
    
    public static void getRoomScoreTagType(IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        HttpUtil.doPost(getRoomScoreTagType, hp, l);
    }
    
    public static void getRoomScoreTagCount(long roomId,IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        HttpUtil.doPost(getRoomScoreTagCount, hp, l);
    }
    
    public static void getRelationRoomPersonList(long roomId,IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        HttpUtil.doPost(getRelationRoomPersonList, hp, l);
    }
    
    public static void cancelRelation(long roomId,IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        HttpUtil.doPost(cancelRelation, hp, l);
    }
    
    /**
     * Uses the generic "flag" field, the same one as the other change*Flag calls.
     */
    public static void changeAllowTargetFriendFlag(long roomId, int allowtargetfriendflag, IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("flag", allowtargetfriendflag);
        HttpUtil.doPost(changeAllowTargetFriendFlag, hp, l);
    }
    
    /**
     * Maps arguments to server names: joinId to "sourceRoomId", roomId1 to "fromRoomId", roomId2
     * to "toRoomId" and roomName to "content". des is left out when null or empty.
     */
    public static void dealRoomAddFriend(long sAid, long rAid,int status,String des, long joinId, long roomId1, long roomId2, String roomName,IHttpResponseListener l){
        HttpParameters hp = new HttpParameters();
        hp.append("sAid", sAid);
        hp.append("rAid", rAid);
        hp.append("status", status);
        if(!TextUtils.isEmpty(des))
        hp.append("des", des);
        hp.append("sourceRoomId", joinId);
        hp.append("fromRoomId", roomId1);
        hp.append("toRoomId", roomId2);
        hp.append("content", roomName);
        HttpUtil.doPost(dealRoomAddFriend, hp, l);
    }
    
    public static void getRate(long accountId, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        // The account being viewed goes under "showAccountId", which getRateList also uses.
        hp.append("showAccountId", accountId);
        HttpUtil.doPost(getRate,hp,l);
    }
    
    public static void getRateList(long accountId, int sortType, long lastId, int num, IHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("showAccountId", accountId);
        // sortType is sent as "type", with lastId and num for paging.
        hp.append("type", sortType);
        hp.append("lastId", lastId);
        hp.append("num", num);
        HttpUtil.doPost(getRateList,hp,l);
    }
    
    /**
     * Posted without a tag, unlike the other room flag setters that take a
     * GroupHttpResponseListener.
     */
    public static void changeAutoApplyInviteFlag(long roomId, int flag, GroupHttpResponseListener l) {
    HttpParameters hp = new HttpParameters();
        hp.append("roomId", roomId);
        hp.append("flag", flag);
        HttpUtil.doPost(changeAutoApplyInviteFlag, hp, l);
    }
    
    /**
     * Pages comments of one message by lastChatId and num; commentType is passed to the server as
     * given.
     */
    public static void getImCommentList(long commentId, int commentType, long lastChatId, int num, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("commentId", commentId);
        hp.append("commentType", commentType);
        hp.append("lastChatId", lastChatId);
        hp.append("num", num);
        HttpUtil.doPost(getImCommentList, hp, l);
    }
    
    public static void deleteImComment(long imId, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("imId", imId);
        HttpUtil.doPost(deleteImComment, hp, l);
    }
    
    /**
     * likeIm and unlikeIm send only the message id, so the server applies the change for the
     * session's user.
     */
    public static void likeIm(long imId, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("imId", imId);
        HttpUtil.doPost(likeIm, hp, l);
    }
    
    public static void unlikeIm(long imId, GroupHttpResponseListener l) {
        HttpParameters hp = new HttpParameters();
        hp.append("imId", imId);
        HttpUtil.doPost(unlikeIm, hp, l);
    }
    
    /**
     * Supplies a default onError that shows the text through LoggerUtil with the application
     * context, so subclasses only implement onSucceed. The raw-reply hook stays a no-op unless it
     * is overridden.
     */
    public static abstract class SimplyGroupHttpResponseListener extends GroupHttpResponseListener{

        @Override
        public void onError(Object tag, String error) {
            LoggerUtil.show(LXApplication.getInstance(), error);
        }
        
    }
}
