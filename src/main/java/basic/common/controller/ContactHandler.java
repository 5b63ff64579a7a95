/*
 * Static helpers that connect the app's contact screens to the server, to per-account cache files
 * and to the phone book. Relation requests are posted through HttpUtil, and the results go
 * straight to the caller's listener. Contact maps are read from the LocalCache memory cache first,
 * then from a FileUtil file keyed by account id, which is put back into the cache; the save
 * methods write both. The merge methods join server (cloud) contacts, keyed by account id, with
 * phone-book contacts, keyed by mobile number. Sorting helpers and a search-highlighting routine
 * prepare these lists for display.
 */
package basic.common.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import basic.common.cache.file.LocalCache;
import basic.common.config.Constants;
import basic.common.http.HTTPException;
import basic.common.http.HttpParameters;
import basic.common.http.HttpUtil;
import basic.common.http.IHttpResponseListener;
import basic.common.log.LoggerUtil;
import basic.common.model.AbsModel;
import basic.common.model.BaseContact;
import basic.common.model.CloudContact;
import basic.common.model.Contact;
import basic.common.sqlite.ContactDao;
import basic.common.util.FileUtil;
import basic.common.util.JsonUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Has no instance state: every member is static, and the shared state lives in LocalCache and in
 * the files named below.
 */
public class ContactHandler {
    /**
     * Read by getFriendListFromFile and written by saveFriendList, always under the logged-in
     * account's id.
     */
    public static final String FRIEND_LISTNAME = "group_friend_2.tx";// 互关好友缓存列表
    /**
     * Written by saveLocalContactInAppList and read by getLocalContactInAppListFromFile; no memory
     * cache sits in front of this file.
     */
    public static final String LOCAL_CONTACT_IN_APP_LIST_NAME = "group_LOCAL_CONTACT_IN_APP_LIST_NAME_2.tx";// 本地通讯录中已开通应用的联系人缓存列表
    /**
     * File holding the extra cloud-contact map that initAllContactListReturnContact merges in when
     * needGetNotDirContact is true.
     */
    public static final String UPLOADCONTACTSTOSERVERNAME = "upload_contacts_to_server_5.tx";
    /**
     * Each URL constant is built by appending a path to Constants.webDomain, so all endpoints
     * change together with that domain.
     */
    public static final String searchAccountUrl = Constants.webDomain + "relation/searchAccount.jsp";// 搜索用户
    public static final String ACCOUNTCONTACTURL = Constants.webDomain + "relation/getFollowList";
    public static final String FRIEND_URL = Constants.webDomain + "relation/getFriendList";
    /**
     * The follow (direct contact) map is saved here by saveDirectContactList and read back by both
     * getDirectContactListFromFile overloads.
     */
    public static final String CLOUDCONTACTLISTNAME = "group_cloudContact_6.tx";// 通讯录缓存
    /**
     * Stored per account by saveNewFriendList; getNewFriendListFromFile casts what it reads to
     * LinkedHashMap.
     */
    public static final String NEW_FRIEND_FILE_NAME = "group_new_friend_4.tx";// 新朋友缓存列表
    public static final String GET_NEW_FRIEND_LIST = Constants.webDomain + "relation/getInviteList";
    /**
     * Not final, unlike its neighbours; uploadContactsToServer reads it on each call.
     */
    public static String uploadContactsUrl = Constants.webDomain + "oauth/setOauthMap";// 上传通讯录
    private static String getMobilePersonUrl = Constants.webDomain + "account/getMobilePerson";
    private static String deleteContact = Constants.webDomain + "relation/deleteContact";
    private static String deleteInviteRecords = Constants.webDomain + "relation/deleteInvite";
    private static String followPerson = Constants.webDomain + "relation/followPerson";
    private static String unfollowPerson = Constants.webDomain + "relation/unfollowPerson";
    /**
     * Endpoint posted by getNotDirectContactListFromNet with a comma-joined list of mobile
     * numbers.
     */
    public static final String NOT_ACCOUNTCONTACTURL = Constants.webDomain + "relation/getContactList";


    /**
     * Posts the showAccountIds string unchanged, so the caller must supply the id format the
     * server expects; local caches are not touched here.
     */
    public static void deleteInviteRecords(String showAccountIds, IHttpResponseListener httpListener) {
        HttpParameters params = new HttpParameters();
        params.append("showAccountIds", showAccountIds);
        HttpUtil.doPost(deleteInviteRecords, params, httpListener);
    }

    /**
     * Like deleteInviteRecords, this only sends the request; no cached follow or friend map is
     * updated after it.
     */
    public static void deleteContact(String showAccountIds, IHttpResponseListener httpListener) {
        HttpParameters params = new HttpParameters();
        params.append("showAccountIds", showAccountIds);
        HttpUtil.doPost(deleteContact, params, httpListener);
    }

    /**
     * Wraps the caller's listener so that, on success, the cached friend entry's authFlag is
     * refreshed before the caller sees the response.
     */
    public static void getMobilePerson(int recordFlag, long aid, IHttpResponseListener responseListener) {
        IHttpResponseListener listener = new IHttpResponseListener() {
            @Override
            public void onError(Object tag, HTTPException e) {
                // Errors are forwarded unchanged, and the friend cache is left untouched.
                if (responseListener != null) {
                    responseListener.onError(tag, e);
                }
            }

            @Override
            public void onComplete(Object tag, String result) {
                // Any exception thrown while parsing result or updating the cache is swallowed, so
                // the caller's onComplete below is still reached.
                try {
                    int authFlag = JsonUtil.opt(result, "authFlag", Integer.class);
                    // The account id is read from the response rather than from the aid argument,
                    // and the cached friend is looked up by that value.
                    long aid = JsonUtil.opt(result, "aid", Long.class);
                    HashMap<Long, CloudContact> hashMap = getFriendListFromFile(LXApplication.getInstance());
                    CloudContact contact = hashMap.get(aid);
                    // Only a person already in the friend map gets the new authFlag and an event;
                    // strangers produce neither.
                    if (contact != null) {
                        contact.setAuthFlag(authFlag);
                        // The Intent is posted as an EventBus event object, so subscribers on that
                        // bus receive it; it is not sent as an Android broadcast here.
                        Intent intent = new Intent("com.lianxi.action.ACTION_PERSON_MOOD_CHANGE");
                        intent.putExtra("aid", aid);
                        intent.putExtra("authFlag", authFlag);
                        EventBus.getDefault().post(intent);
                    }
                    // Runs even when no friend matched, writing the map back to both the memory
                    // cache and the friend file.
                    saveFriendList(LXApplication.getInstance(), hashMap);
                } catch (Exception e) {
                }
                // The caller is notified only after the cache update has been tried.
                if (responseListener != null) {
                    responseListener.onComplete(tag, result);
                }
            }
        };
        // clientType is fixed at 1, and recordFlag and the account id are passed through from the
        // arguments.
        HttpParameters params = new HttpParameters();
        params.append("clientType", 1);
        params.append("recordFlag", recordFlag);
        params.append("showAccountId", aid);
        params.setTag("getMobilePerson");
        HttpUtil.doPost(getMobilePersonUrl, params, listener);
    }

    /**
     * Copies the phone-book contacts from ContactDao into a list; the order is whatever the map
     * iteration yields, so callers sort it if order matters.
     */
    public static ArrayList<Contact> loadLocalPhoneContact(Context context) {

        ArrayList<Contact> list = new ArrayList<Contact>();
        HashMap<String, Contact> maps = ContactDao.getLocalContactMapReturnContact(context);
        Iterator<Contact> it = maps.values().iterator();
        while (it.hasNext()) {
            Contact t = it.next();
            list.add(t);
        }
        return list;
    }

    /**
     * Merges cloud contacts with phone-book contacts by mobile number. Example: cloud {7: mobile
     * m1, 8: no mobile}, local {m1: A, m2: B} gives Contact(cloud7, A's local contact),
     * Contact(cloud8, null), then B. Matched local entries are removed so that they are not listed
     * twice.
     */
    public static ArrayList<Contact> initAllContactListReturnContact(Context context,
                                                                     long personId, HashMap<Long, CloudContact> cloudMap, boolean needGetNotDirContact) {
        ArrayList<Contact> dataList = new ArrayList<Contact>();
        HashMap<String, Contact> localMap = ContactDao.getLocalContactMapReturnContact(context);
        // With a null cloud map the result is just the phone-book contacts.
        if (cloudMap == null) {
            cloudMap = new HashMap<Long, CloudContact>();
        }
        // putAll writes into the caller's cloudMap when it is non-null, so the extra entries
        // remain in that map after return; an entry with the same id is replaced.
        if (needGetNotDirContact) {
            HashMap<Long, CloudContact> notCloudMap = getNotFriendToServerFile(context, personId);
            if (notCloudMap != null && notCloudMap.size() > 0) {
                cloudMap.putAll(notCloudMap);
            }
        }
        // Holds the cloud ids already paired with a local entry; a cloud contact whose id is in
        // this set is skipped entirely.
        HashSet<Long> exsitCloudSet = new HashSet<Long>();
        Iterator<Long> keyIt = cloudMap.keySet().iterator();
        while (keyIt.hasNext()) {
            long key = keyIt.next();
            CloudContact cloudContact = cloudMap.get(key);
            // Contacts without a mobile cannot match the phone book and are shown from cloud data
            // alone.
            if (TextUtils.isEmpty(cloudContact.getMobile())) {//如果没有绑定手机帐号，拿去点名字就可以了
                dataList.add(new Contact(cloudContact, null));
                continue;
            } else {//者绑定了手机号
                boolean isBoundSucces = false;
                String mobile = cloudContact.getMobile();
                if (localMap.containsKey(mobile)) {//如果通讯录列表里面包含手机号

                    Contact localT = localMap.get(mobile);
                    if (exsitCloudSet.contains(cloudContact.getId())) {//如果已经合并过此人
                        continue;// 跳过
                    }
                    // Removing the mobile means a second cloud contact with the same number finds
                    // no local entry and falls through to a cloud-only Contact; it also keeps this
                    // entry out of the leftovers added at the end.
                    localMap.remove(mobile);
                    dataList.add(new Contact(cloudContact, localT.getLocalContact()));
                    isBoundSucces = true;
                    exsitCloudSet.add(cloudContact.getId());
                }
                // Reached when the mobile is not in the phone book or its local entry was already
                // consumed.
                if (!isBoundSucces) {
                    dataList.add(new Contact(cloudContact, null));
                }
            }

        }
        // Phone-book contacts with no cloud match are appended after all the cloud-based entries,
        // as their own Contact objects.
        dataList.addAll(localMap.values());
        return dataList;

    }

    // 将初始通讯录列表都转换为混合后的通讯录列表
    public static ArrayList<Contact> initAllContactListReturnMixedContact(Context context,
                                                                          long personId, HashMap<Long, CloudContact> cloudMap) {
        ArrayList<Contact> dataList = new ArrayList<Contact>();
        HashMap<String, Contact> localMap = ContactDao.getLocalContactMapReturnContact(context);
        if (cloudMap == null) {
            cloudMap = new HashMap<Long, CloudContact>();
        }

        HashSet<Long> exsitCloudSet = new HashSet<Long>();
        Iterator<Long> keyIt = cloudMap.keySet().iterator();
        while (keyIt.hasNext()) {
            long key = keyIt.next();
            CloudContact cloudContact = cloudMap.get(key);
            if (TextUtils.isEmpty(cloudContact.getMobile())) {//如果没有绑定手机帐号，拿去点名字就可以了
                dataList.add(new Contact(cloudContact, null));
                continue;
            } else {//者绑定了手机号，只保留能与本地通讯录匹配上的
                String mobile = cloudContact.getMobile();
                if (localMap.containsKey(mobile)) {//如果通讯录列表里面包含手机号

                    Contact localT = localMap.get(mobile);
                    if (exsitCloudSet.contains(cloudContact.getId())) {//如果已经合并过此人
                        continue;// 跳过
                    }
                    localMap.remove(mobile);
                    dataList.add(new Contact(cloudContact, localT.getLocalContact()));
                    exsitCloudSet.add(cloudContact.getId());
                }
            }

        }
        dataList.addAll(localMap.values());
        return dataList;

    }

    /**
     * Builds the follow map from a JSON array, keeping only ids above zero that are not the
     * logged-in account. Example: ids [5, 0, own id] give {5}. The result is always saved, so a
     * null or empty array stores an empty map to the cache and the file.
     */
    public static HashMap<Long, CloudContact> initCloudCache(Context context, long personId,
                                                             JSONArray jsonArray) {
        HashMap<Long, CloudContact> cloudMap = new HashMap<Long, CloudContact>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                CloudContact cloudT = CloudContact.toCloudContact(jsonArray.optJSONObject(i));

                if (cloudT.getId() > 0 && cloudT.getId() != LXApplication.getInstance().getAccountId()) {
                    cloudMap.put(cloudT.getId(), cloudT);
                }
            }
        }
        saveDirectContactList(context, personId, cloudMap);
        return cloudMap;
    }

    // 按ABCD。。顺序排列
    public static ArrayList<Contact> sortList(HashMap<Long, Contact> hashMap) {
        if (hashMap == null)
            return new ArrayList<Contact>();
        ArrayList<Contact> hotContactList = new ArrayList<Contact>(hashMap.values());
        return sortList(hotContactList);
    }

    /**
     * CloudContact counterpart of the Contact overload above, with the same null handling.
     */
    public static ArrayList<CloudContact> sortListCloudContact(HashMap<Long, CloudContact> hashMap) {
        if (hashMap == null)
            return new ArrayList<CloudContact>();
        ArrayList<CloudContact> hotContactList = new ArrayList<CloudContact>(hashMap.values());
        return sortList(hotContactList);
    }

    /**
     * Sorts in place and returns the same list. Rules are tried in order: new-friend CloudContacts
     * first, frequent before infrequent, typed contacts (type above 0) before type 0,
     * non-blacklisted before blacklisted, higher type first, then letters A–Z before other
     * characters, with ties broken by character value.
     */
    public static <T extends BaseContact> ArrayList<T> sortList(ArrayList<T> contacts) {
        if (contacts == null) {
            return new ArrayList<T>();

        }

        try {
            // In OpenJDK this property switches object sorts to the legacy merge sort; it is
            // process-wide and stays set for every later sort.
            System.setProperty(
                    "java.util.Arrays.useLegacyMergeSort", "true");

            Collections.sort(contacts, new Comparator<T>() {

                @Override
                public int compare(T lhs, T rhs) {
                    // The new-friend rule applies only when both sides are CloudContact; mixed or
                    // Contact pairs go straight to the rules below.
                    if (lhs instanceof CloudContact && rhs instanceof CloudContact) {
                        if (!((CloudContact) lhs).isMarkAsNewFriend() && ((CloudContact) rhs).isMarkAsNewFriend()) {
                            return 1;
                        } else if (((CloudContact) lhs).isMarkAsNewFriend() && !((CloudContact) rhs).isMarkAsNewFriend()) {
                            return -1;
                        }
                    }
                    if (lhs.isOften() != rhs.isOften()) {// 如果不相等，说明一个是常用，另一个不是
                        // 把常用的放前面
                        return !lhs.isOften() ? 1 : -1;
                    }

                    // The type-0 checks run before the blacklist rule, so a blacklisted typed
                    // contact still precedes a non-blacklisted type-0 contact.
                    if (lhs.getContactType() > 0 && rhs.getContactType() == 0) {// 如果左侧是互相关注，右侧是本地通讯录，那么左侧在前
                        return -1;
                    }

                    if (lhs.getContactType() == 0 && rhs.getContactType() > 0) {// 如果左侧是本地通讯录，右侧是互相关注，那么 左侧在后
                        return 1;
                    }

                    if (lhs.isBlack() != rhs.isBlack()) {// 如果不相等，说明一个在黑名单，另一个不在
                        // 把黑名单的放后面
                        return lhs.isBlack() ? 1 : -1;
                    }

                    // Example: types 2 and 1 give 2 first; equal types fall through to the
                    // first-character rule.
                    if (lhs.getContactType() < rhs.getContactType()) {// 类型值大的在前
                        return 1;
                    } else if (lhs.getContactType() > rhs.getContactType()) {
                        return -1;
                    }

                    // 字母开头的排在非字母开头的前面，再按首字符排序
                    if ((lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z')
                            || (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z')) {
                        if ((rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z')
                                || (lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z')) {
                            if (lhs.getTopChar() > rhs.getTopChar()) {
                                return 1;
                            } else if (lhs.getTopChar() < rhs.getTopChar()) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } else {
                            return -1;
                        }
                    } else {
                        return 1;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Orders using only getfAlpha: entries with an empty fAlpha go last, and among the rest those
     * whose fAlpha contains key come first. Example, key "ZS": "ZSF" before "LS", and "" last.
     * Everything else compares equal.
     */
    public static <T extends BaseContact> ArrayList<T> sortListByFAlphaAndSortKey(ArrayList<T> contacts, final String key) {
        if (contacts == null) {
            return new ArrayList<T>();

        }

        try {
            System.setProperty(
                    "java.util.Arrays.useLegacyMergeSort", "true");

            Collections.sort(contacts, new Comparator<T>() {

                @Override
                public int compare(T lhs, T rhs) {
                    if (TextUtils.isEmpty(lhs.getfAlpha()) && !TextUtils.isEmpty(rhs.getfAlpha())) {
                        return 1;
                    } else if (!TextUtils.isEmpty(lhs.getfAlpha()) && TextUtils.isEmpty(rhs.getfAlpha())) {
                        return -1;
                    } else if (TextUtils.isEmpty(lhs.getfAlpha()) && TextUtils.isEmpty(rhs.getfAlpha())) {
                        return 0;
                    }

                    if (lhs.getfAlpha().contains(key) && !rhs.getfAlpha().contains(key)) {
                        return -1;
                    } else if (!lhs.getfAlpha().contains(key) && rhs.getfAlpha().contains(key)) {
                        return 1;
                    }


                    // Ties return 0; Collections.sort is stable, so tied entries keep their input
                    // order.
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Sends the phone book only when ContactDao returns a non-empty JSON array; otherwise no
     * request is made and httpListener is never called.
     */
    public static void uploadContactsToServer(Context context, long userId, IHttpResponseListener httpListener) {
        JSONArray jsonStr = ContactDao.getLocalContactJson(context);
        if (jsonStr != null && jsonStr.length() > 0) {
            HttpParameters params = new HttpParameters();
            params.append("accountId", userId);
            params.append("oauthType", 8);
            // The whole array goes as its JSON text in one "data" parameter.
            params.append("data", jsonStr.toString());
            HttpUtil.doPost(uploadContactsUrl, params, httpListener);
        }
    }

    /**
     * Reads the file straight from FileUtil with an unchecked cast; no memory cache is used for
     * this map.
     */
    public static HashMap<Long, CloudContact> getNotFriendToServerFile(Context context, long personId) {
        HashMap<Long, CloudContact> fileData = (HashMap<Long, CloudContact>) FileUtil.getFileByAccountId(context, UPLOADCONTACTSTOSERVERNAME, personId);
        return fileData;
    }

    /**
     * Overwrites the file read by getNotFriendToServerFile for the same personId.
     */
    public static void saveNotFriendToServerList(Context context, long personId, HashMap<Long, CloudContact> personMap) {
        FileUtil.saveFileByAccountId(context, UPLOADCONTACTSTOSERVERNAME, personId, personMap);
    }

    /**
     * Stores the map as given; getNewFriendListFromFile later casts it to LinkedHashMap, so the
     * stored object has to be one for that cast to succeed.
     */
    public static void saveNewFriendList(Context context, long personId, HashMap<Long, CloudContact> personMap) {
        FileUtil.saveFileByAccountId(context, NEW_FRIEND_FILE_NAME, personId, personMap);
    }

    /**
     * No memory cache: every call reads the file.
     */
    public static LinkedHashMap<Long, CloudContact> getNewFriendListFromFile(Context context, long personId) {
        return (LinkedHashMap<Long, CloudContact>) FileUtil.getFileByAccountId(context, NEW_FRIEND_FILE_NAME,
                personId);
    }

    /**
     * Sends an empty parameter set; the result is handed to httpListener only.
     */
    public static void getNewFriendListFromNet(Context context, long personId, IHttpResponseListener httpListener) {
        HttpParameters params = new HttpParameters();
        HttpUtil.doPost(GET_NEW_FRIEND_LIST, params, httpListener);
    }

    /**
     * personId is sent as a string here, while getFriendListFromNet sends it as a long.
     */
    public static void getDirectContactListFromNet(Context context, long personId, IHttpResponseListener httpListener) {
        HttpParameters params = new HttpParameters();
        params.append("personId", "" + personId);
        HttpUtil.doPost(ACCOUNTCONTACTURL, params, httpListener);
    }

    /**
     * Uses the logged-in account's id; the overload below takes any personId.
     */
    public static void getFriendListFromNet(IHttpResponseListener httpListener) {
        HttpParameters params = new HttpParameters();
        params.append("personId", LXApplication.getInstance().getAccountId());
        HttpUtil.doPost(FRIEND_URL, params, httpListener);
    }

    public static void getFriendListFromNet(long personId, IHttpResponseListener httpListener) {
        HttpParameters params = new HttpParameters();
        params.append("personId", personId);
        HttpUtil.doPost(FRIEND_URL, params, httpListener);
    }

    /**
     * Joins the mobiles with commas and no trailing comma. Example: [m1, m2, m3] gives "m1,m2,m3";
     * a null or empty list sends "". A null mobile is appended as the text "null".
     */
    public static <T extends BaseContact> void getNotDirectContactListFromNet(Context context, ArrayList<T> notAccountContactList, IHttpResponseListener httpListener) {
        HttpParameters params = new HttpParameters();
        if (notAccountContactList != null && notAccountContactList.size() > 0) {
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < notAccountContactList.size(); i++) {
                T temp = notAccountContactList.get(i);
                String phone = temp.getMobile();
                if (i == notAccountContactList.size() - 1) {
                    str.append(phone);
                } else {
                    str.append(phone + ",");
                }
            }
            params.append("mobiles", str.toString());
        } else {
            params.append("mobiles", "");
        }
        HttpUtil.doPost(NOT_ACCOUNTCONTACTURL, params, httpListener);
    }

    /**
     * paramRequest selects the source: 0 reads the cache only, 1 reads the network only, 3 reads
     * the network only when nothing is cached, and any other value (for example 2) reports the
     * cache and then queries the network. The network result is passed on raw and is not saved
     * here.
     */
    public static  void getDirectContact(final Context context,final long personId,int paramRequest, final DataHandler.RequestListener requestListener) {
        // 1: 只请求网络，不读本地缓存
        if(paramRequest != 1) {
            // This overload returns an empty map instead of null when nothing is stored, so an
            // empty result still goes to onLocalSuccess.
            HashMap<Long, CloudContact> map = getDirectContactListFromFile(context,personId);
            if (map != null) {
                if (requestListener != null) {
                    requestListener.onLocalSuccess(map);
                }
                // 3: 本地有缓存时不再请求网络
                if(paramRequest == 3) {
                    return;
                }
            } else {
                if (requestListener != null) {
                    requestListener.onLocalFail(null);
                }
            }
        }
        // 0: 只读本地缓存
        if(paramRequest == 0) {
            return;
        }
        // Errors reach the caller as onGetFailed with an empty string; the HTTPException itself is
        // not passed on.
        getDirectContactListFromNet(context, personId, new IHttpResponseListener() {
            @Override
            public void onComplete(final Object tag, final String result) {
                if (requestListener != null) {
                    requestListener.onGetOk(result);
                }
            }

            @Override
            public void onError(final Object tag,
                                final HTTPException e) {
                if (requestListener != null) {
                    requestListener.onGetFailed("");
                }
            }
        });
    }

    /**
     * Prefers the non-empty memory cache; otherwise it reads the logged-in account's file and
     * caches the result. Unlike the two-argument overload, it returns the file result without
     * putting an empty map in its place.
     */
    public static HashMap<Long, CloudContact> getDirectContactListFromFile(Context context) {
        // An empty cache counts as "not loaded", so an account with no follows rereads the file on
        // every call.
        if (!LocalCache.getInstance().getCloudContactHashMap().isEmpty()) {
            return LocalCache.getInstance().getCloudContactHashMap();
        } else {
            HashMap<Long, CloudContact> contacts = (HashMap<Long, CloudContact>) FileUtil.getFileByAccountId(context, CLOUDCONTACTLISTNAME, LXApplication.getInstance().getAccountId());
            LocalCache.getInstance().putDirctNetContactMap(contacts);
            return contacts;
        }
    }

    /**
     * Same cache-then-file pattern as the follow map, using the friend cache and FRIEND_LISTNAME
     * for the logged-in account.
     */
    public static HashMap<Long, CloudContact> getFriendListFromFile(Context context) {
        if (!LocalCache.getInstance().getFriendHashMap().isEmpty()) {
            return LocalCache.getInstance().getFriendHashMap();
        } else {
            HashMap<Long, CloudContact> contacts = (HashMap<Long, CloudContact>) FileUtil.getFileByAccountId(context, FRIEND_LISTNAME, LXApplication.getInstance().getAccountId());
            LocalCache.getInstance().putFriendMap(contacts);
            return contacts;
        }
    }

    /**
     * Your own id is never counted as followed; any other id is looked up in the follow map.
     */
    public static boolean isFollowedPerson(long aid) {
        if (aid == LXApplication.getInstance().getAccountId()) {
            return false;
        }
        HashMap<Long, CloudContact> hashMap = getDirectContactListFromFile(LXApplication.getInstance(), LXApplication.getInstance().getAccountId());
        return hashMap.get(aid) != null;
    }

    /**
     * When the memory cache is non-empty it is returned without regard to personId; the personId
     * file is read only when the cache is empty.
     */
    public static HashMap<Long, CloudContact> getDirectContactListFromFile(Context context, long personId) {
        if (!LocalCache.getInstance().getCloudContactHashMap().isEmpty()) {
            return LocalCache.getInstance().getCloudContactHashMap();
        } else {
            HashMap<Long, CloudContact> contacts = (HashMap<Long, CloudContact>) FileUtil.getFileByAccountId(context, CLOUDCONTACTLISTNAME, personId);
            LocalCache.getInstance().putDirctNetContactMap(contacts);
            return contacts != null ? contacts : new HashMap<Long, CloudContact>();
        }
    }

    /**
     * Returns the logged-in account's friend map from getFriendListFromFile.
     */
    public static HashMap<Long, CloudContact> getFollowEachOtherContactListFromFile(Context context, long personId) {
        return getFriendListFromFile(context);
    }

    /**
     * Synchronized on the class so that the cache update and the file write of one save are not
     * interleaved with another save; the readers above are not synchronized.
     */
    public synchronized static void saveDirectContactList(Context context, long personId, HashMap<Long, CloudContact> cloudContactHashMap) {
        LocalCache.getInstance().putDirctNetContactMap(cloudContactHashMap);
        FileUtil.saveFileByAccountId(context, CLOUDCONTACTLISTNAME, personId, cloudContactHashMap);
    }

    /**
     * Writes the file only; nothing is put in LocalCache.
     */
    public synchronized static void saveLocalContactInAppList(Context context, long personId,
                                                              ArrayList<Contact> localContactInAppList) {
        FileUtil.saveFileByAccountId(context, LOCAL_CONTACT_IN_APP_LIST_NAME, personId, localContactInAppList);
    }

    /**
     * Reads the logged-in account's file and casts it to ArrayList without a memory cache.
     */
    public static ArrayList<Contact> getLocalContactInAppListFromFile(Context context) {
        return (ArrayList<Contact>) FileUtil.getFileByAccountId(context, LOCAL_CONTACT_IN_APP_LIST_NAME, LXApplication.getInstance().getAccountId());
    }

    /**
     * Synchronized like saveDirectContactList; always saves under the logged-in account.
     */
    public synchronized static void saveFriendList(Context context, HashMap<Long, CloudContact> cloudContactHashMap) {
        LocalCache.getInstance().putFriendMap(cloudContactHashMap);
        FileUtil.saveFileByAccountId(context, FRIEND_LISTNAME, LXApplication.getInstance().getAccountId(), cloudContactHashMap);
    }

    /**
     * 查询联系人,只能根据accountId查询,查询不到返回null
     */
    public static CloudContact finaContactByAccountId(Context context, long showAccountId, long personId) {
        if (context == null || showAccountId <= 0) {
            LoggerUtil.e("contact", "finaContactByAccountId args invalid!!!");
            return null;
        }
        HashMap<Long, CloudContact> hashMap = getDirectContactListFromFile(context, LXApplication.getInstance().getAccountId());
        if (hashMap == null || hashMap.isEmpty())
            return null;
        return hashMap.get(showAccountId);

    }

    /**
     * Your own id counts as a friend here, unlike isFollowedPerson, which returns false for it;
     * others count when finaContactByAccountId finds them.
     */
    public static boolean isFriend(Context context, long personId, long showAccountId) {
        if (showAccountId == LXApplication.getInstance().getAccountId()) {
            return true;
        } else {
            CloudContact contact = finaContactByAccountId(context, showAccountId, personId);
            return !(contact == null);
        }
    }

    /**
     * Only a Contact with a local entry yields a name; all other models give null.
     */
    public static String getLocalName(Context context, AbsModel t) {
        if (t instanceof Contact) {
            Contact contact = (Contact) t;
            String local = contact.getLocalContact() != null ? contact.getLocalContact().getName() : null;
            return local;
        }
        return null;
    }

    /**
     * With localName set, a Contact that has both cloud and local data shows "Name（Local）" with
     * full-width parentheses; every other case shows t.getName().
     */
    public static void drawContactNameBySearchKey(Context context, AbsModel t, TextView view, String searchKey, boolean localName) {
        if (!localName) {
            drawContactNameBySearchKey(context, t, view, searchKey, t.getName());
        } else {
            if (t instanceof Contact) {
                Contact contact = (Contact) t;
                String local = contact.getLocalContact() == null ? null : contact.getLocalContact().getName();
                if (!TextUtils.isEmpty(local) && contact.getCloudContact() != null) {
                    drawContactNameBySearchKey(context, t, view, searchKey, t.getName() + "（" + local + "）");
                } else {
                    drawContactNameBySearchKey(context, t, view, searchKey, t.getName());
                }
            } else {
                drawContactNameBySearchKey(context, t, view, searchKey, t.getName());
            }

        }
    }

    /**
     * Defaults to including the phone-book name.
     */
    public static void drawContactNameBySearchKey(Context context, AbsModel t, TextView view, String searchKey) {
        drawContactNameBySearchKey(context, t, view, searchKey, true);
    }

    /**
     * Shows name in view with the search match in red. It tries, in order: no key (plain text),
     * the upper-cased name containing searchKey, the sort key tokens, then the fAlpha initials.
     * Since only the name is upper-cased, searchKey must already be upper case to match in the
     * name branch.
     */
    public static void drawContactNameBySearchKey(Context context, AbsModel t, TextView view, String searchKey, String name) {
        // Invalid arguments only log; the view keeps its previous text.
        if (context == null || t == null || view == null) {
            LoggerUtil.e("contact", "drawContactNameBySearchKey args is invalid !!!");
        } else {
            // Called before sort key and fAlpha are read, because the later branches depend on
            // them.
            t.initSortIndexByName();
            String sortkey = t.getSort_key();
            String word = t.getfAlpha();
            try {
                boolean isShowFlag = false;
                if (StrUtil.isEmpty(searchKey)) {
                    isShowFlag = true;
                    view.setText(name);
                } else if (name.toUpperCase(Locale.getDefault()).contains(searchKey)
                        && (name.toUpperCase(Locale.getDefault())
                        .indexOf(searchKey) + searchKey.length() <= name.length())) {
                    SpannableString s = new SpannableString(name);
                    // Example: name "Tom", key "OM": "TOM" has the key at index 1, so characters 1
                    // to 3 are red.
                    s.setSpan(new ForegroundColorSpan(Color.RED), name.toUpperCase(Locale.getDefault()).indexOf(searchKey), name.toUpperCase(Locale.getDefault()).indexOf(searchKey) + searchKey.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    view.setText(s);
                    isShowFlag = true;
                } else if (sortkey.contains(searchKey)) {
                    // The sort key is read as space-separated pairs: an even token to match and
                    // the next odd token as the text to mark in name. Example: "P1 a P2 b" with
                    // key "P2" matches at i = 2 and marks "b".
                    for (int i = 0; i < sortkey.split(" ").length; i += 2) {
                        if (sortkey.split(" ")[i].contains(searchKey)) {
                            if (i + 1 < sortkey.split(" ").length) {
                                String temp = sortkey.split(" ")[i + 1];
                                SpannableString s = new SpannableString(name);
                                if (name.contains(temp) && (name.indexOf(temp) + temp.length() <= name.length())) {
                                    s.setSpan(new ForegroundColorSpan(Color.RED), name.indexOf(temp), name.indexOf(temp) + temp.length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                view.setText(s);
                                isShowFlag = true;
                                break;
                            }
                        }
                    }
                } else if (word.contains(searchKey)) {
                    // Position p of the key in the initials maps to sort-key token 2p+1. Example:
                    // word "AB", key "B" gives p = 1 and token 3. The span starts at that token in
                    // name but its length is taken from searchKey.
                    if (word.indexOf(searchKey) * 2 + 1 < sortkey.split(" ").length) {
                        String temp = sortkey.split(" ")[word.indexOf(searchKey) * 2 + 1];
                        if (name.contains(temp) && name.indexOf(temp) + searchKey.length() <= name.length()) {
                            SpannableString s = new SpannableString(name);
                            s.setSpan(new ForegroundColorSpan(Color.RED), name.indexOf(temp), name.indexOf(temp) + searchKey.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            view.setText(s);
                            isShowFlag = true;
                        } else {
                            isShowFlag = false;
                        }
                    } else {
                        isShowFlag = false;
                    }
                } else {
                    isShowFlag = false;
                }

                // Any branch that found nothing to mark falls back to the plain name.
                if (!isShowFlag) {
                    view.setText(name);
                }

            } catch (Exception e) {
                // On any exception the plain name is still shown, so the row never stays empty.
                e.printStackTrace();
                view.setText(name);
            }
        }
    }

    /**
     * Posts showAccountId as personId and hands the response to listener unchanged.
     */
    public static void getResetQRCodeTime(long showAccountId, IHttpResponseListener listener) {
        HttpParameters params = new HttpParameters();
        params.append("personId", showAccountId);
        HttpUtil.doPost(getResetQRCodeTime, params, listener);
    }

    /**
     * Declared after its use, which is harmless: it is read only when getResetQRCodeTime runs,
     * after class initialization has set it.
     */
    private static final String getResetQRCodeTime = Constants.webDomain + "account/getResetQRCodeTime";
}
