/*
 * Keeps the current account's chat groups in memory, backs the main group map with a per-account
 * file, and fetches single groups over the network on demand. Four static maps hold the shared
 * state: the main group map (read from file and written back after most changes), a temp map for
 * groups not yet in the main list, a map of groups inside lianyi circles, and a map of top-level
 * lianyi parent groups. getInstance checks the application's current account id against the cached
 * one on every call, and resets or reloads the maps when it changes. Lookups try the main map,
 * then the lianyi map, then the temp map. Most writes send groups with a positive lianyi id to the
 * lianyi map and all others to the main map, then queue a background file save.
 */
package com.lanterel.instantgame.im;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import basic.common.config.Constants;
import basic.common.log.LoggerUtil;
import basic.common.setting.SettingSaveMissionQueue;
import basic.common.util.FileUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AsyncChatGroupLoader {
    private final static String URL_GET_CHATGROUP = Constants.webDomain + "room/getRoom.jsp";
    /**
     * Built when the class loads; the constructor reads the current account id and fills the maps
     * from that account's file before any caller can use them.
     */
    private static AsyncChatGroupLoader instance = new AsyncChatGroupLoader();
    private Context mContext;
    /**
     * Account whose data the maps currently hold; getInstance compares it with the application's
     * account on each call to decide whether to reload.
     */
    private static long accountId;

    public static AsyncChatGroupLoader getInstance() {
        long accountIdnew = LXApplication.getInstance().getAccountId();
        // An account id of 0 replaces all four maps with empty ones and reads nothing from file,
        // so lookups return null until a real account appears.
        if (accountIdnew == 0) {
            accountId = 0;
            groupCache = new HashMap<String, ChatGroup>();
            tempGroupCache = new HashMap<String, ChatGroup>();
            lianyiGroupCache = new HashMap<String, ChatGroup>();
            lianyiParentGroupCache = new HashMap<String, ChatGroup>();
        } else if (accountId != accountIdnew) {
            // Switching accounts, e.g. from 3 to 5, reloads the main map from account 5's file and
            // empties the other three maps.
            accountId = accountIdnew;
            initLocalMap();
        } else {
            // Same account: the maps are kept, and they are only recreated empty if the main map
            // is null.
            if (groupCache == null) {
                groupCache = new HashMap<String, ChatGroup>();
                tempGroupCache = new HashMap<String, ChatGroup>();
                lianyiGroupCache = new HashMap<String, ChatGroup>();
                lianyiParentGroupCache = new HashMap<String, ChatGroup>();
            }
        }
        return instance;
    }


    private AsyncChatGroupLoader() {
        mContext = LXApplication.getInstance();
        accountId = LXApplication.getInstance().getAccountId();
        initLocalMap();
    }

    /**
     * A null result from the file read gives an empty main map. The temp and lianyi maps are
     * always emptied, because requestSaveToFile writes only the main map.
     */
    public static void initLocalMap() {
        HashMap<String, ChatGroup> hashMap = getChatGroupMap(LXApplication.getInstance(), accountId);

        groupCache = hashMap != null ? hashMap : new HashMap<String, ChatGroup>();
        tempGroupCache = new HashMap<String, ChatGroup>();
        lianyiGroupCache = new HashMap<String, ChatGroup>();
        lianyiParentGroupCache = new HashMap<String, ChatGroup>();
    }

    public void initLianyiGroupMap() {
        // Fills the lianyi map from the relation groups of every joined group, keyed by each
        // relation group's id; a later group with the same id overwrites an earlier one, and
        // nothing is removed here.
        ArrayList<ChatGroup> only = getGroupCacheDataListOnlyYouJoin();
        for (int i = 0; i < only.size(); i++) {
            ArrayList<ChatGroup> chatGroups = only.get(i).getAllRelationsGroupList();
            for (int j = 0; j < chatGroups.size(); j++) {
                putOrUpdateLianyiGroup(chatGroups.get(j).getId(), chatGroups.get(j));
            }
        }
    }

    public void putOrUpdateLianyiGroup(long groupid, ChatGroup chatGroup) {
        // Keys are the id as a decimal string, e.g. 42 becomes "42", matching how the other maps
        // are keyed and searched.
        this.lianyiGroupCache.put("" + groupid, chatGroup);
    }

    public ChatGroup findLianyiGroup(long groupid) {
        ChatGroup targetGroup = lianyiGroupCache.get("" + groupid);
        return targetGroup;
    }

    //获取所有联谊圈群
    public ArrayList<ChatGroup> getLianyiList() {
        ArrayList<ChatGroup> chatGroupnewList = new ArrayList<>();
        chatGroupnewList.addAll(lianyiGroupCache.values());
        return chatGroupnewList;
    }

    /**
     * 返回旧联谊圈中在新列表里已不存在的群，并用新列表替换联谊圈父群缓存
     */
    public ArrayList<ChatGroup> changeLianyiList(ArrayList<ChatGroup> chatGroupArrayList) {
        // Matching is by id: a child of an old parent goes into the result only if no child of any
        // new parent has the same id. E.g. old children {1, 2} and new children {2, 3} return
        // [group 1].
        ArrayList<ChatGroup> restoreList = new ArrayList<>();
        for (ChatGroup oldlianyiParentGroup : lianyiParentGroupCache.values()) {//老的联谊圈的数据
            for (int i = 0; i < oldlianyiParentGroup.getAllRelationsGroupList().size(); i++) {
                ChatGroup oldChatGroup = oldlianyiParentGroup.getAllRelationsGroupList().get(i);
                boolean isHaveOldData = false;
                for (int j = 0; j < chatGroupArrayList.size(); j++) {
                    ChatGroup newlianyiParentGroup = chatGroupArrayList.get(j);
                    for (int k = 0; k < newlianyiParentGroup.getAllRelationsGroupList().size(); k++) {
                        if (newlianyiParentGroup.getAllRelationsGroupList().get(k).getId() == oldChatGroup.getId()) {
                            isHaveOldData = true;
                            break;
                        }
                    }
                    if (isHaveOldData) {
                        break;
                    }
                }
                if (!isHaveOldData) {
                    restoreList.add(oldChatGroup);
                }
            }
        }
        // The old parents are cleared only after the comparison above has read them. Each new
        // parent takes the sort index and expand state of the locally found group with the same
        // id, so those values survive the replacement.
        lianyiParentGroupCache.clear();
        for (int j = 0; j < chatGroupArrayList.size(); j++) {
            ChatGroup chatGroup = chatGroupArrayList.get(j);
            ChatGroup localGroup = loadChatGroupFromLocalOnly(chatGroup.getId());
            if (localGroup != null) {
                chatGroup.setSortIndex(localGroup.getSortIndex());
                chatGroup.setExpand(localGroup.isExpand());
            }
            lianyiParentGroupCache.put("" + chatGroup.getId(), chatGroup);
        }
        return restoreList;
    }

    public ArrayList<ChatGroup> getLianyiParentGroupList() {
        // Works on a new list, so the parent map itself is unchanged; parents with no relation
        // groups are dropped, and i-- keeps the index on the element that shifted into the removed
        // slot.
        ArrayList<ChatGroup> list = new ArrayList<>(lianyiParentGroupCache.values());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAllRelationsGroupList().size() == 0) {
                list.remove(i);
                i--;
            }
        }
        sortAccordingToTheirSortIndex(list);
        return list;
    }

    /**
     * Static, so the instance and the static methods share them; getInstance and initLocalMap
     * replace them wholesale.
     */
    private static HashMap<String, ChatGroup> groupCache;
    private static HashMap<String, ChatGroup> tempGroupCache;
    private static HashMap<String, ChatGroup> lianyiGroupCache; //联谊圈内的群聊
    private static HashMap<String, ChatGroup> lianyiParentGroupCache; //顶级联谊圈的群聊

    /**
     * Returns the live main map, not a copy; the lock on this instance covers only the return, not
     * callers' later reads or writes.
     */
    public synchronized HashMap<String, ChatGroup> getHashMap() {
        return groupCache;
    }

    private synchronized HashMap<String, ChatGroup> getHashMapCopy() {
        // HashMap.clone is shallow: the snapshot has its own entry table but shares the ChatGroup
        // objects with the live map.
        HashMap<String, ChatGroup> hashMapCopy = (HashMap<String, ChatGroup>) getHashMap().clone();
        return hashMapCopy;
    }

    public HashMap<String, ChatGroup> getGroupCacheData() {
        return getHashMap();
    }

    /**
     * Builds a new map without recommended groups and skips null values.
     */
    public HashMap<String, ChatGroup> getGroupCacheDataWithoutRecommend() {
        HashMap<String, ChatGroup> list = new HashMap<>();
        for (Map.Entry<String, ChatGroup> chatGroupMap : getHashMap().entrySet()
        ) {
            ChatGroup chatGroup = chatGroupMap.getValue();
            if (chatGroup != null && !chatGroup.isRecommendFlag()) {
                list.put(chatGroupMap.getKey(), chatGroupMap.getValue());
            }
        }
        return list;
    }

    /**
     * Same filter as getGroupCacheDataWithoutRecommend, returning only the keys.
     */
    public ArrayList<String> getGroupIdCacheDataWithoutRecommend() {
        ArrayList<String> list = new ArrayList<>();
        for (Map.Entry<String, ChatGroup> chatGroupMap : getHashMap().entrySet()
        ) {
            ChatGroup chatGroup = chatGroupMap.getValue();
            if (chatGroup != null && !chatGroup.isRecommendFlag()) {
                list.add(chatGroupMap.getKey());
            }
        }
        return list;
    }

    public ArrayList<ChatGroup> getGroupCacheDataListOnlyYouJoin() {
        // Removes recommended groups and groups that isOld reports as old for the current database
        // number, then sorts by sort index, highest first.
        long dataBaseNumber = ChatGroupHttpHandler.getDataBaseNumber(LXApplication.getInstance());
        ArrayList<ChatGroup> list = new ArrayList<>(getHashMap().values());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isRecommendFlag() || list.get(i).isOld(dataBaseNumber)) {
                list.remove(i);
                i--;
            }
        }
        sortAccordingToTheirSortIndex(list);
        return list;
    }

    /**
     * Keeps only main-map groups that have at least one relation group, sorted by sort index,
     * highest first.
     */
    public ArrayList<ChatGroup> getGroupCacheDataListOnlyHasLianyiGroup() {
        ArrayList<ChatGroup> list = new ArrayList<>(getHashMap().values());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAllRelationsGroupList().size() == 0) {
                list.remove(i);
                i--;
            }
        }
        sortAccordingToTheirSortIndex(list);
        return list;
    }

    public void sortAccordingToTheirSortIndex(ArrayList<ChatGroup> list) {
        // Sorts in place, highest index first: indices 1, 5, 3 end as 5, 3, 1. Collections.sort is
        // stable, so equal indices keep their input order.
        Collections.sort(list, new Comparator<ChatGroup>() {
            public int compare(ChatGroup o1, ChatGroup o2) {
                if (o1.getSortIndex() > o2.getSortIndex()) {
                    return -1;
                } else if (o1.getSortIndex() < o2.getSortIndex()) {
                    return 1;
                }
                return 0;
            }
        });
    }

    private void requestSaveToFile(final Context context, final long accountId) {
        // The snapshot is taken when the queued task runs, not when it is queued, so it includes
        // changes made in between.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                FileUtil.saveFileByAccountId(context, FILE_GROUP_MAP, accountId, getHashMapCopy());
            }
        };
        SettingSaveMissionQueue.getInstance().pushMission(UNIQUE_MISSION_SAVE_MAP, runnable);
    }

    private final static String FILE_GROUP_MAP = "chatGroupMap_13.tx";
    private final static int UNIQUE_MISSION_SAVE_MAP = 102;
    public final static int GET_CHATGRUP_OK = 9001;
    public final static int GET_CHATGRUP_FAIL = 9002;

    /**
     * 获取手机中已经有的IM group
     *
     * @return
     */
    public static HashMap<String, ChatGroup> getChatGroupMap(Context context, long accountId) {
        // Unchecked cast: a null file result passes through as null, while a stored object that is
        // not a HashMap throws ClassCastException here.
        HashMap<String, ChatGroup> localMap = (HashMap<String, ChatGroup>) FileUtil.getFileByAccountId(context, FILE_GROUP_MAP, accountId);
        return localMap;
    }

    public void pushTempGroupToLocalList(String groupId) {
        // Copies the temp group into the main map under the same key; it stays in the temp map,
        // and no save is queued.
        ChatGroup tempGroup = getTempChatGroup(groupId);
        if (tempGroup != null) {
            getHashMap().put(groupId, tempGroup);
        }
    }

    public void putTempChatGroup(String groupId, ChatGroup chatGroup) {
        // Prefixing "" does not change a String key, but a null id is stored under the key "null".
        tempGroupCache.put("" + groupId, chatGroup);
    }

    public ChatGroup getTempChatGroup(String groupId) {
        return tempGroupCache.get(groupId);
    }

    public ChatDiscuss getChatDiscuss(long groupId, long discussId) {
        // Returns null when the group is not found locally; no network request is made.
        ChatGroup chatGroup = getChatGroupById(groupId);
        return chatGroup != null ? chatGroup.findDiscuss(discussId) : null;
    }

    public String getGroupMemberCard(long groupId, long accountId) {
        ChatGroup chatGroup = getChatGroupById(groupId);
        String card = null;
        if (chatGroup != null) {
            card = chatGroup.getPersonCardName(accountId);
        }
        return card;
    }

    public String getGroupMemberLogo(long groupId, long accountId) {
        ChatGroup chatGroup = getChatGroupById(groupId);
        String logo = null;
        if (chatGroup != null) {
            logo = chatGroup.getPersonLogo(accountId);
        }
        return logo;
    }

    public GroupMember getGroupMember(long groupId, long accountId) {
        ChatGroup chatGroup = getChatGroupById(groupId);
        GroupMember person = null;
        if (chatGroup != null) {
            person = chatGroup.findMember(accountId);
        }
        return person;
    }


    /**
     * 获取群
     * 不会调用网络请求
     *
     * @param groupId
     * @return
     */
    public ChatGroup loadChatGroupFromLocalOnly(long groupId) {
        // The first non-null hit wins, so a group present in several maps is returned from the
        // main map.
        ChatGroup chatGroup = getHashMap().get("" + groupId);
        if (chatGroup == null) {
            chatGroup = findLianyiGroup(groupId);
        }
        if (chatGroup == null) {
            chatGroup = getTempChatGroup("" + groupId);
        }
        return chatGroup;
    }

    public boolean isLianyiGroup(long groupId) {
        ChatGroup targetGroup = findLianyiGroup(groupId);
        if (targetGroup != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * @param groupId
     * @param cb
     * @return
     */
    public ChatGroup loadChatGroup(long fromId, long groupId, int organizationId, Callback cb) {
        return loadChatGroup(fromId, groupId, organizationId, false, cb);
    }

    /**
     * 获取群
     * 默认不调用网络请求
     *
     * @param groupId
     * @param cb
     * @return
     */
    public ChatGroup loadChatGroup(final long fromId, long groupId, int organizationId, boolean forceRefresh, final Callback cb) {
        // Without a callback and without force, only the local lookup runs. With a callback and no
        // force, a local hit is returned with no request, and a miss starts a request and returns
        // null. With force, a request always starts and the current local value, possibly null, is
        // returned; the fresh group arrives through the callback.
        if (forceRefresh || cb != null) {
            ChatGroup chatGroup = loadChatGroupFromLocalOnly(groupId);
            if (chatGroup != null && !forceRefresh) {
                return chatGroup;
            }
            getChatGroupFromUrl(groupId, organizationId, cb);
            return chatGroup;
        } else {
            return loadChatGroupFromLocalOnly(groupId);
        }
    }


    /**
     * 获取group
     *
     * @param groupId
     * @return
     */
    public ChatGroup getChatGroupById(long groupId) {
        return loadChatGroupFromLocalOnly(groupId);
    }


    public void putOrupdateChatGroup(final Context context, ChatGroup chatGroup) {
        // Null groups and ids of 0 or less are ignored.
        if (chatGroup == null || chatGroup.getId() <= 0) {
            return;
        }
        // Always writes to the main map, even when the group has a positive lianyi id.
        getHashMap().put("" + chatGroup.getId(), chatGroup);
        requestSaveToFile(context, accountId);
    }

    public void removeChatGroup(final Context context, long groupId) {
        if (groupId <= 0) {
            return;
        }
        getHashMap().remove("" + groupId);
        requestSaveToFile(context, accountId);
    }

    public void updateOrInsertChatGroupInfo(final Context context, final ChatGroup chatGroup) {
        if (chatGroup == null || chatGroup.getId() <= 0) {
            LoggerUtil.e("IM", "updateOrInsertChatGroupInfo fail chatGruop is invalid!!!!");
            return;
        }
        // A positive lianyi id stores the group in the lianyi map keyed by that lianyi id;
        // otherwise the main map is keyed by group id. A conversation-table update on a new
        // thread, a save and a broadcast follow.
        long lianyiId = chatGroup.getLianyiId();
        if (lianyiId > 0) {
            lianyiGroupCache.put("" + lianyiId, chatGroup);
        } else {
            getHashMap().put("" + chatGroup.getId(), chatGroup);
        }
        updateIMConverDB(context, accountId, chatGroup);
        requestSaveToFile(context, accountId);
        sendChatGroupUpdateBroadcase(context, chatGroup);
    }

    public void updateOrInsertChatGroupInfoSilence(final Context context, final ChatGroup chatGroup) {
        if (chatGroup == null || chatGroup.getId() <= 0) {
            LoggerUtil.e("IM", "updateOrInsertChatGroupInfo fail chatGruop is invalid!!!!");
            return;
        }
        // Routes the group the same way as updateOrInsertChatGroupInfo, but skips the
        // conversation-table update and the broadcast.
        long id = chatGroup.getLianyiId();
        if (id > 0) {
            lianyiGroupCache.put("" + id, chatGroup);
        } else {
            getHashMap().put("" + chatGroup.getId(), chatGroup);
        }
        requestSaveToFile(context, accountId);
    }

    public void updateLianyiChatGroupInfoSilence(final Context context, final ChatGroup chatGroup) {
        if (chatGroup == null || chatGroup.getId() <= 0) {
            LoggerUtil.e("IM", "updateOrInsertChatGroupInfo fail chatGruop is invalid!!!!");
            return;
        }
        //sortIndex需要吸收
        if (getHashMap().get("" + chatGroup.getId()) != null) {
            // Takes the sort index of the main-map group with the same id, so lists sorted by sort
            // index keep this group in place.
            chatGroup.setSortIndex(getHashMap().get("" + chatGroup.getId()).getSortIndex());
        }
        //注意lianyiParentGroupCache和lianyiGroupCache区别
        lianyiParentGroupCache.put("" + chatGroup.getLianyiId(), chatGroup);
    }

    //清除旧群
    public void clearOldGroup(long logtime) {
        // Null groups and groups whose version differs from logtime are removed: versions 7, 9, 9
        // with logtime 9 keep only the two 9s. Keys are collected first, because removing during
        // entrySet iteration would throw ConcurrentModificationException.
        ArrayList<String> oldGroupIdList = new ArrayList<>();
        for (Map.Entry<String, ChatGroup> entry : getHashMap().entrySet()) {
            ChatGroup chatGroup = entry.getValue();
            String key = entry.getKey();
            if (chatGroup == null || chatGroup.getVersion() != logtime) {
                oldGroupIdList.add("" + key);
            }
        }
        for (int i = 0; i < oldGroupIdList.size(); i++) {
            getHashMap().remove(oldGroupIdList.get(i));
        }
        requestSaveToFile(LXApplication.getInstance(), accountId);
    }

    public void updateOrInsertChatGroupInfoNoMembersInfo(final JSONObject jsonObject, long logtime) {
        ChatGroup chatGroup = new ChatGroup(jsonObject);
        // The cached group is looked up by group id in the main map only, so a group kept only in
        // the lianyi map is not merged.
        ChatGroup oldChatGroup = getHashMap().get("" + chatGroup.getId());
        if (oldChatGroup != null) {
            chatGroup.mergeInfo(oldChatGroup);
        }
        if (chatGroup.getLianyiId() > 0) {
            lianyiGroupCache.put("" + chatGroup.getLianyiId(), chatGroup);
        } else {
            getHashMap().put("" + chatGroup.getId(), chatGroup);
        }
        // The version is set after the put, on the same object, so the stored entry gets it. It is
        // the larger of the old version (0 if none) and logtime: old 12 with logtime 10 keeps 12,
        // and such a group is then removed by clearOldGroup(10).
        chatGroup.setVersion(Math.max(oldChatGroup != null ? oldChatGroup.getVersion() : 0, logtime));
        requestSaveToFile(LXApplication.getInstance(), accountId);
    }


    public static void updateIMConverDB(final Context context, final long accountId, final ChatGroup chat) {
        // Does nothing when the name is empty. The update runs on a new thread and matches rows by
        // account id and group id as strings. The member count is written only when members is
        // non-null. ContentResolver.update never inserts, so a missing row stays missing.
        if (chat != null && !StrUtil.isEmpty(chat.getName())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ContentValues values = new ContentValues(2);
                    values.put("imgroupname", chat.getName());
                    if (chat != null && chat.getMembers() != null)
                        values.put("imgroupnum", chat.getMembers().size());
                    context.getContentResolver().update(IMGroupColum
                            .getContentUri(context), values, "accountid =? and imgroupid =?",
                            new String[]{accountId + "", chat.getId() + ""});
                }
            }).start();
        }
    }

    public void delChatGroup(Context context, long accountid, long groupId) {
        // Unlike removeChatGroup, the id is not checked. Both table deletes run on the calling
        // thread, after the save has been queued.
        getHashMap().remove("" + groupId);
        requestSaveToFile(context, accountid);
        context.getContentResolver().delete(IMGroupColum
                .getContentUri(context), "accountid =? and (imgroupid =? )", new String[]{accountid + "",
                groupId + ""});
        context.getContentResolver().delete(IMColum.getContentUri(context),
                "accountid=? and (imgroupid =? )"
                , new String[]{accountid + "", groupId + ""});
    }

    public void getChatGroupFromNet(Context context, long groupId, int organizationId, ChatGroupHttpHandler.GroupHttpResponseListener groupListner) {
        ChatGroupHttpHandler.getRoom(groupId, groupListner);
    }

    public void getChatGroupFromUrl(final long groupId, int organizationId, final Callback cb) {
        getChatGroupFromNet(mContext, groupId, organizationId, new ChatGroupHttpHandler.GroupHttpResponseListener() {
            @Override
            public void onSucceed(Object result, JSONObject json) {
                // The raw JSON is also written to the database before merging. The result is
                // stored under the requested groupId, including in the lianyi map, not under the
                // lianyi id.
                ChatGroup chatGroup = new ChatGroup(json);
                ChatGroup oldChatGroup = getHashMap().get("" + chatGroup.getId());
                ChatGroupHttpHandler.updateChatGroupDataToDB(mContext, json);
                if (oldChatGroup != null) {
                    chatGroup.mergeInfo(oldChatGroup);
                }
                if (chatGroup.getLianyiId() > 0) {
                    lianyiGroupCache.put("" + groupId, chatGroup);
                } else {
                    getHashMap().put("" + groupId, chatGroup);
                }
                requestSaveToFile(LXApplication.getInstance(), accountId);
                Intent intent = new Intent("com.lianxi.action.im.update_group_info");
                mContext.sendBroadcast(intent);
                if (cb != null) {
                    // The callback's first argument receives this loader's accountId. On error
                    // only the callback hears of it, and no cache changes.
                    cb.contactLoaded(accountId, chatGroup, groupId);
                }
            }

            @Override
            public void onError(Object result, String error) {
                if (cb != null) {
                    cb.contactLoadedError();
                }
            }
        });

    }

    public static void sendChatGroupUpdateBroadcase(Context context, ChatGroup group) {
        // Nothing is sent for a null context or group or an id of 0 or less. The intent carries
        // only the action, with no group id.
        if (context == null || group == null || group.getId() <= 0) {
            return;
        }
        //广播群信息已更新
        Intent intent = new Intent();
        intent.setAction("com.lianxi.action.im.update_group_info");
        context.sendBroadcast(intent);
    }

    public interface Callback {
        /**
         * contactLoaded gets the loader's account id, the parsed and merged group, and the id that
         * was requested.
         */
        void contactLoaded(long fromId, ChatGroup chatGroup, long groupId);

        void contactLoadedError();
    }
}
