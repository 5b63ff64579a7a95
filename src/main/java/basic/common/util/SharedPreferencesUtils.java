/*
 * Writes and reads single values in a named private SharedPreferences file. put chooses the typed
 * setter from the value's runtime class and commits with apply. The getters return the default
 * when the key is missing.
 */
package basic.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，sp 为文件名
 */
public class SharedPreferencesUtils {

    /**
     * 按值的类型保存：String、Integer、Long、Boolean、Float，其它类型存为 toString()，null 则删除
     */
    public static void put(Context context, String sp, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(sp, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // For example, a Double 1.5 is stored as the string "1.5" and must be read back with
            // getString.
            editor.putString(key, value.toString());
        }
        // apply updates memory at once and writes to disk in the background, without reporting
        // failure.
        editor.apply();
    }

    public static String getString(Context context, String sp, String key, String defValue) {
        return context.getSharedPreferences(sp, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static int getInt(Context context, String sp, String key, int defValue) {
        // Reading a key stored under another type, such as a Long read with getInt, throws
        // ClassCastException.
        return context.getSharedPreferences(sp, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static boolean getBool(Context context, String sp, String key, boolean defValue) {
        return context.getSharedPreferences(sp, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }
}
