/*
 * Stores per-account settings as strings in a private preferences file named after the account id,
 * with one cached manager per id. Every value is written with String.valueOf and parsed back by
 * the typed getters. Those getters fall back to the given default when the key is absent or the
 * text does not parse.
 */
package basic.common.setting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * 按账号保存的设置项，值以字符串存在 SharedPreferences("setting_<账号id>")
 */
public class SettingManager {

    private static final HashMap<Long, SettingManager> instances = new HashMap<>();

    private final SharedPreferences sp;

    private SettingManager(Context context, long accountId) {
        // The application context is kept so that a cached manager never holds on to an activity.
        sp = context.getApplicationContext().getSharedPreferences("setting_" + accountId, Context.MODE_PRIVATE);
    }

    public static synchronized SettingManager getInstance(Context context, long accountId) {
        SettingManager manager = instances.get(accountId);
        if (manager == null) {
            manager = new SettingManager(context, accountId);
            instances.put(accountId, manager);
        }
        return manager;
    }

    /**
     * 没有时为null
     */
    public String getStringProperty(String key) {
        return sp.getString(key, null);
    }

    public String getStringProperty(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public long getLongProperty(String key, long defValue) {
        String value = sp.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            // Trims before parsing, so " 42 " gives 42, while "4.2" or "abc" gives defValue.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public boolean getBooleanProperty(String key, boolean defValue) {
        String value = sp.getString(key, null);
        if (value == null) {
            return defValue;
        }
        // Only "true" in any case, or exactly "1" after trimming, counts as true; "yes" or "0"
        // give false, not defValue.
        return "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
    }

    /**
     * 按 type(Integer/Long/Double/Float/Short/Byte)解析；没有或解析不了时为 defValue
     */
    @SuppressWarnings("unchecked")
    public <T extends Number> T getNumberProperty(String key, Class<T> type, T defValue) {
        String value = sp.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            String v = value.trim();
            // Each branch returns the boxed type matching type, which keeps the unchecked cast
            // sound. An unlisted type such as BigDecimal falls through to defValue, as does "12.5"
            // read as Integer.
            if (type == Integer.class) {
                return (T) Integer.valueOf(v);
            } else if (type == Long.class) {
                return (T) Long.valueOf(v);
            } else if (type == Double.class) {
                return (T) Double.valueOf(v);
            } else if (type == Float.class) {
                return (T) Float.valueOf(v);
            } else if (type == Short.class) {
                return (T) Short.valueOf(v);
            } else if (type == Byte.class) {
                return (T) Byte.valueOf(v);
            }
        } catch (Exception e) {
            // 解析不了时用默认值
        }
        return defValue;
    }

    /**
     * 保存设置；value 为null时删除该项
     */
    public void setProperty(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            // apply updates memory at once and writes to disk in the background; a stored 30L
            // becomes "30", which getLongProperty reads back.
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
