/*
 * Declares the HTTP operations a client must provide: asynchronous GET and POST, a blocking
 * execute, synchronous and asynchronous file uploads with an optional key, and cancel by tag.
 * Static helpers check server responses for the token-timeout code and send an app broadcast when
 * they find it. Others broadcast an error code, build a pipe-separated client description string,
 * and map HTTP status codes to user-facing messages. The PARAM_ names are the keys HttpParameters
 * uses for the token and client fields.
 */
package basic.common.http;

import android.content.Intent;
import android.support.annotation.NonNull;

import basic.common.config.VersionConfig;
import basic.common.log.LoggerUtil;
import basic.common.util.AndroidSysUtil;
import basic.common.util.FSUtil;
import basic.common.util.StrUtil;
import basic.common.widget.application.LXApplication;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsHttp {

    public static String TAG = "http";
    public static String HEADER_KEY_CLIENT_DATA = "http-client-data";

    // GET请求 返回数据为字符串
    public abstract void doGet(@NonNull String url, @NonNull IHttpParameters params, IHttpResponseListener listener);

    // 同步请求 返回数据为字符串
    public abstract String execute(@NonNull String url, @NonNull IHttpParameters params);

    public abstract void doPost(@NonNull String url, @NonNull IHttpParameters params, IHttpResponseListener listener);

    public abstract void uploadAsyncKey(@NonNull String key, String url, String file, IHttpResponseListener listener, Object... tag)
            throws IOException;

    public abstract void uploadAsync(@NonNull String url, String file, IHttpResponseListener listener, Object... tag)
            throws IOException;

    public abstract void cancel(@NonNull Object tag);

    public abstract void uploadAsyncKey(@NonNull String key, String url, File file, IHttpResponseListener listener, Object... tag)
            throws IOException;

    public abstract String uploadSync(@NonNull String url, String file, Object... tag) throws IOException;

    public abstract String uploadSync(@NonNull String url, File file, Object... tag) throws IOException;

    public abstract void uploadAsync(@NonNull String url, File file, IHttpResponseListener listener, Object... tag)
            throws IOException;

    public static String PARAM_TOKEN = "token";
    public static String PARAM_ACCOUNTID = "accountId";
    public static String PARAM_APPKEY = "ak";
    public static String PARAM_VERSIONNAME = "vn";
    public static String PARAM_VERSIONCODE = "clientVersion";
    public static String PARAM_ISRELEASE = "isRelease";
    public static String PARAM_CLIENTTYPE = "clientType"; // 客户端类型

    public static String TOKEN_TIMEOUT_INTENT = "com.lianxi.action.token.timeout";
    /**
     * The only code sendTokenTimeOutBroad acts on; every other code is ignored.
     */
    public static long NET_TOKEN_TIMEOUT_ERROR = -2004;
    public static String ERROR_CODE_INTENT = "com.lianxi.action.error.code";

    /**
     * Null or empty input does nothing. Otherwise the trimmed body is handled in one of three
     * ways: a JSON object has its "code" read, a JSON array is ignored, and anything else is
     * parsed as a long. For example, {"code":-2004} and " -2004 " both broadcast, while "abc"
     * fails parseLong and is dropped without a log.
     */
    public static final void sendTokenTimeOutBroad(String response) {
        try {
            if (StrUtil.isNotEmpty(response)) {
                response = response.trim();
                if (response.startsWith("{")) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The has check means a body without a code field sends nothing, rather
                        // than acting on optLong's default.
                        if (jsonObject.has("code")) {
                            sendTokenTimeOutBroad(jsonObject.optLong("code"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (!response.startsWith("[")) {
                    try {
                        long code = Long.parseLong(response);
                        sendTokenTimeOutBroad(code);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final void sendTokenTimeOutBroad(long code) {
        if (code == NET_TOKEN_TIMEOUT_ERROR) {
            Intent intent = new Intent(TOKEN_TIMEOUT_INTENT);
            FSUtil.sendLXBroadCast(LXApplication.getInstance(), intent);
        }
    }

    /**
     * Broadcasts the given value as the int extra "code", without checking it.
     */
    public static final void sendIntentErrorCodrBroad(int errorCodr) {
        Intent intent = new Intent(ERROR_CODE_INTENT);
        intent.putExtra("code", errorCodr);
        FSUtil.sendLXBroadCast(LXApplication.getInstance(), intent);
    }

    /**
     * Joins twelve fields with "|": version name, the literal android, SDK version, model, brand,
     * two literal "0" fields, subscriber id, line-one number, resolution, and the device id twice.
     * Each call queries AndroidSysUtil again and logs the result.
     */
    public static final String ClientDataValue() {
        String ClientData = VersionConfig.getVersionName() + "|" + "android" + "|" + AndroidSysUtil.getSdkVersion(LXApplication.getInstance()) + "|" +
                AndroidSysUtil.getMobileModel(LXApplication.getInstance()) + "|" + AndroidSysUtil.getMobileBrand(LXApplication.getInstance()) + "|" +
                "0" + "|" + "0" + "|" + AndroidSysUtil.getSubscriberId(LXApplication.getInstance()) + "|" +
                AndroidSysUtil.getLine1Number(LXApplication.getInstance()) + "|" + AndroidSysUtil.getResolution(LXApplication.getInstance()) + "|" +
                AndroidSysUtil.getDiviceId(LXApplication.getInstance()) + "|" + AndroidSysUtil.getDiviceId(LXApplication.getInstance());
        LoggerUtil.d(TAG, "dataValue=" + ClientData);
        return ClientData;
    }

    /**
     * URL-decodes the client string as UTF-8, so a "+" becomes a space and %-sequences become
     * characters. If UTF-8 is reported unsupported, it returns "".
     */
    public static final String ClientDataValueToUTF8() {
        String clientDataValue = "";
        try {
            clientDataValue = URLDecoder.decode(ClientDataValue(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return clientDataValue;
    }

    /**
     * Covers 400 to 404, 407, 415 and 500 to 503 only. 401 and 403 share one message, and any
     * other code, such as 200 or 405, returns an empty string.
     */
    public static final String errorCodrToString(int errorCode) {
        String errorCo = "";
        if (errorCode == 400) {
            errorCo = "擦嘞！出错了！";
        } else if (errorCode == 401) {
            errorCo = "介个~您没权限啊！";
        } else if (errorCode == 402) {
            errorCo = "亲，需要付费哦！";
        } else if (errorCode == 403) {
            errorCo = "介个~您没权限啊！";
        } else if (errorCode == 404) {
            errorCo = "擦嘞！，页面不见了！";
        } else if (errorCode == 407) {
            errorCo = "亲，需要使用代理认证哦！";
        } else if (errorCode == 415) {
            errorCo = "暂不支持的您的文件格式！";
        } else if (errorCode == 500) {
            errorCo = "哎呀~服务器出错了！";
        } else if (errorCode == 501) {
            errorCo = "暂不支持您使用的工具！";
        } else if (errorCode == 502) {
            errorCo = "哎呀，服务器走神了！";
        } else if (errorCode == 503) {
            errorCo = "服务器繁忙，请稍后再试！";
        }
        return errorCo;
    }
}
