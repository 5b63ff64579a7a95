/*
 * Single process-wide store of contacts in three maps keyed by account id, all guarded by the
 * instance lock. Bulk puts replace a map's whole content, single puts add or overwrite one entry,
 * and the lookup by account falls through the maps in a fixed order.
 */
package basic.common.cache.file;

import java.util.HashMap;

import basic.common.model.CloudContact;

/**
 * 联系人的内存缓存：直接联系人(网络联系人)、好友、陌生人，均按账号id索引。
 * 取出的 HashMap 从不为null
 */
public class LocalCache {

    private static LocalCache instance;

    private final HashMap<Long, CloudContact> cloudContactMap = new HashMap<>();
    private final HashMap<Long, CloudContact> friendMap = new HashMap<>();
    private final HashMap<Long, CloudContact> unknownMap = new HashMap<>();

    /**
     * Created lazily on first call. The method lock makes concurrent first calls share one
     * instance.
     */
    public static synchronized LocalCache getInstance() {
        if (instance == null) {
            instance = new LocalCache();
        }
        return instance;
    }

    /**
     * Returns the live map, not a copy, so a caller that changes it changes the cache directly and
     * outside this lock.
     */
    public synchronized HashMap<Long, CloudContact> getCloudContactHashMap() {
        return cloudContactMap;
    }

    /**
     * 用 map 替换直接联系人；null 时清空
     */
    public synchronized void putDirctNetContactMap(HashMap<Long, CloudContact> map) {
        // Entries are copied out of map, so later changes to the caller's map do not reach the
        // cache.
        cloudContactMap.clear();
        if (map != null) {
            cloudContactMap.putAll(map);
        }
    }

    public synchronized CloudContact getDirectContact(long accountId) {
        return cloudContactMap.get(accountId);
    }

    public synchronized void putDirectContact(CloudContact contact) {
        // A null contact is ignored, and an existing entry with the same id is overwritten.
        if (contact != null) {
            cloudContactMap.put(contact.getId(), contact);
        }
    }

    public synchronized HashMap<Long, CloudContact> getFriendHashMap() {
        return friendMap;
    }

    /**
     * 用 map 替换好友；null 时清空
     */
    public synchronized void putFriendMap(HashMap<Long, CloudContact> map) {
        friendMap.clear();
        if (map != null) {
            friendMap.putAll(map);
        }
    }

    public synchronized CloudContact getFriend(long accountId) {
        return friendMap.get(accountId);
    }

    public synchronized CloudContact getUnknownContact(long accountId) {
        return unknownMap.get(accountId);
    }

    public synchronized void putUnknownContact(CloudContact contact) {
        if (contact != null) {
            unknownMap.put(contact.getId(), contact);
        }
    }

    /**
     * 按账号找联系人：先直接联系人，再好友，再陌生人。缓存不分组织，orgId 不参与查找
     */
    public synchronized CloudContact getContactByOrgId(long orgId, long accountId) {
        // An id present in several maps resolves to the direct contact first, then to the friend
        // entry.
        CloudContact contact = cloudContactMap.get(accountId);
        if (contact == null) {
            contact = friendMap.get(accountId);
        }
        if (contact == null) {
            contact = unknownMap.get(accountId);
        }
        return contact;
    }
}
