/*
 * Collects request parameters as string pairs and renders them either as a URL-encoded query
 * string (fromMap) or as a map with client fields added (toMap). put, append and the deprecated
 * add methods all write to the same HashMap. The tag is stored and returned alongside the
 * parameters without being used here.
 */
package basic.common.http;

import android.text.TextUtils;
import android.util.Log;

import basic.common.config.VersionConfig;
import basic.common.widget.application.LXApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * HTTP请求参数封装
 */
public class HttpParameters implements IHttpParameters {
    /**
     * HashMap keeps no key order, so fromMap can emit pairs in any order.
     */
    protected HashMap<String, String> map = new HashMap<>();
    protected Object tag;

    /**
     * 构造参数
     */
    public static HttpParameters build() {
        return new HttpParameters();
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public HttpParameters setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    @Override
    public String fromMap() {
        // Each pair ends in "&" and the token comes last with no "&" after it. For example, map
        // {a="x y"} with account id 5 and token t gives a=x+y&token=t. With an account id of 0 or
        // less, no token is added and the string keeps its trailing "&", or is empty for an empty
        // map.
        StringBuilder strBuf = new StringBuilder();
        for (String key : map.keySet()) {
            try {
                strBuf.append(key)
                        .append("=")
                        .append(URLEncoder.encode(map.get(key), "utf-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                Log.e("encodeUrl", "encode to GBK is error!!!");
                e.printStackTrace();
                strBuf.append(key)
                        .append("=")
                        .append(map.get(key))
                        .append("&");
            }
        }
        // The token is written straight into the string rather than stored in the map, and it is
        // not URL-encoded.
        if (LXApplication.getInstance().getAccountId() > 0) {
            strBuf.append(AbsHttp.PARAM_TOKEN).append("=").append(LXApplication.getInstance().getToken());
        }
        return strBuf.toString();
    }

    public void clear() {
        map.clear();
    }

    /**
     * Writes the token and four client fields into this object's own map and returns that map. The
     * added keys therefore stay for later calls, including fromMap; clientType is always "1".
     */
    @Override
    public HashMap<String, String> toMap() {
        if (LXApplication.getInstance().getAccountId() > 0) {
            map.put(AbsHttp.PARAM_TOKEN, LXApplication.getInstance().getToken());
        }
        map.put(AbsHttp.PARAM_VERSIONNAME, VersionConfig.getVersionName());
        map.put(AbsHttp.PARAM_VERSIONCODE, String.valueOf(VersionConfig.getVersionCode()));
        map.put(AbsHttp.PARAM_ISRELEASE, String.valueOf(VersionConfig.isRelease()));
        map.put(AbsHttp.PARAM_CLIENTTYPE, String.valueOf(1));
        return map;
    }

    public HttpParameters append(String key, String value) {
        put(key, value);
        return this;
    }

    public HttpParameters append(String key, int value) {
        put(key, value);
        return this;
    }

    public HttpParameters append(String key, long value) {
        put(key, value);
        return this;
    }

    public HttpParameters append(String key, double value) {
        put(key, value);
        return this;
    }

    /**
     * Empty keys and null values are dropped without notice. The numeric overloads below skip
     * these checks and store String.valueOf, so 2.5 becomes "2.5".
     */
    public void put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            return;
        }
        map.put(key, value);
    }

    public void put(String key, int value) {
        map.put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        map.put(key, String.valueOf(value));
    }

    public void put(String key, double value) {
        map.put(key, String.valueOf(value));
    }

    /**
     * Each add delegates to the matching append and discards the returned builder.
     */
    @Deprecated
    public void add(String key, String value) {
        append(key, value);
    }

    @Deprecated
    public void add(String key, int value) {
        append(key, value);
    }

    @Deprecated
    public void add(String key, long value) {
        append(key, value);
    }

    @Deprecated
    public void add(String key, double value) {
        append(key, value);
    }

    public void remove(String key) {
        map.remove(key);
    }
}
