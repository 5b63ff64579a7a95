/*
 * Reads one typed value from a JSONObject or from JSON text without throwing. opt parses the
 * input, find looks the key up depth-first through nested objects, and convert coerces whatever
 * was found, or null, into the requested class. When nothing usable is found, convert falls back
 * to that class's zero value. Parse errors and a null key both end as a missed lookup, so the
 * caller still gets the default.
 */
package basic.common.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JSON读取：先取本层的key，本层没有时到下层对象里找。
 * 取不到时 Integer/Long/Double 为0，Boolean 为false，String 为""，JSONObject/JSONArray 为null；不抛异常
 */
public class JsonUtil {

    /**
     * @param json JSONObject 或 JSON 文本，可为null
     */
    @SuppressWarnings("unchecked")
    public static <T> T opt(Object json, String key, Class<T> type) {
        Object value = null;
        try {
            JSONObject obj = null;
            if (json instanceof JSONObject) {
                obj = (JSONObject) json;
            } else if (json instanceof String && StrUtil.isNotEmpty((String) json)) {
                obj = new JSONObject((String) json);
            }
            if (obj != null && key != null) {
                value = find(obj, key);
            }
        } catch (Exception e) {
            // Invalid JSON text lands here and becomes the not-found default.
            value = null;
        }
        return (T) convert(value, type);
    }

    /**
     * A key holding JSON null counts as absent, so the search continues into the children. Only
     * nested objects are searched, never arrays, and the first match in key iteration order wins.
     */
    private static Object find(JSONObject obj, String key) {
        if (obj.has(key) && !obj.isNull(key)) {
            return obj.opt(key);
        }
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            Object child = obj.opt(keys.next());
            if (child instanceof JSONObject) {
                Object found = find((JSONObject) child, key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value == null ? "" : String.valueOf(value);
        }
        if (type == Integer.class) {
            Number n = toNumber(value);
            // Decimals truncate: "12.7" parses as Double 12.7 and yields 12.
            return n == null ? 0 : n.intValue();
        }
        if (type == Long.class) {
            Number n = toNumber(value);
            return n == null ? 0L : n.longValue();
        }
        if (type == Double.class) {
            Number n = toNumber(value);
            return n == null ? 0d : n.doubleValue();
        }
        if (type == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            // Strings are true only when they equal "true" ignoring case. So the string "1" gives
            // false, while the number 1 gives true.
            if (value instanceof String) {
                return "true".equalsIgnoreCase((String) value);
            }
            Number n = toNumber(value);
            return n != null && n.intValue() != 0;
        }
        if (type == JSONObject.class) {
            if (value instanceof JSONObject) {
                return value;
            }
            // A string value holding JSON text is parsed here, so an object stored as a quoted
            // string can still be read as a JSONObject.
            if (value instanceof String) {
                try {
                    return new JSONObject((String) value);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
        if (type == JSONArray.class) {
            if (value instanceof JSONArray) {
                return value;
            }
            if (value instanceof String) {
                try {
                    return new JSONArray((String) value);
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }
        // Any other requested class gets the raw value only if it is already an instance of that
        // class; otherwise null.
        return type.isInstance(value) ? value : null;
    }

    private static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            String s = ((String) value).trim();
            // Integer text is tried as Long first so large ids keep full precision. "3.5" fails
            // that step and is read as Double.
            try {
                return Long.valueOf(s);
            } catch (Exception e) {
                // 不是整数时按小数解析
            }
            try {
                return Double.valueOf(s);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
