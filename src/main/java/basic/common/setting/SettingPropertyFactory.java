/*
 * Builds the key strings for SettingManager, either fixed names or a name joined to ids with
 * underscores.
 */
package basic.common.setting;

/**
 * SettingManager 的键名
 */
public class SettingPropertyFactory {

    /** 群的设置项，如 genGroupSettingKey(gid, "KEY_GROUP_JOIN_FLAG") */
    public static String genGroupSettingKey(long groupId, String name) {
        // Example: name "KEY_GROUP_JOIN_FLAG" and group 42 give "KEY_GROUP_JOIN_FLAG_42".
        return name + "_" + groupId;
    }

    /** 数据版本号 */
    public static String genVersionKey(String name) {
        return name;
    }

    /** 免打扰的群id，逗号分隔 */
    public static String genAvoidDisturb() {
        return "KEY_AVOID_DISTURB";
    }

    /** 某个群(或单聊对象)的高亮消息 */
    public static String genHighLightMsgKey(long groupId, long accountId, String name) {
        // Group id comes before account id: group 42, account 7 and name "H" give "H_42_7".
        return name + "_" + groupId + "_" + accountId;
    }

    /** @我的记录 */
    public static String genAtPersonKey() {
        return "KEY_AT_PERSON";
    }

    /** 群里对某人的关注 */
    public static String genGroupWatchKey(long groupId, long accountId) {
        return "KEY_GROUP_WATCH_" + groupId + "_" + accountId;
    }
}
