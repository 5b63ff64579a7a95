/*
 * Static helpers for the WeChat SDK. getWXApi builds a new API object and registers APP_ID on each
 * call, and the availability checks test for installed client apps by package name.
 */
package basic.common.wx;

import android.content.Context;

import basic.common.util.AndroidSysUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信SDK入口和客户端检查
 */
public class WXUtil {

    // 微信开放平台的AppID
    public static final String APP_ID = "YOUR_WX_APP_ID";

    /**
     * 创建微信接口并注册AppID
     */
    public static IWXAPI getWXApi(Context context) {
        // Passes the application context so the API object does not hold an Activity; the final
        // true asks the SDK to check the client's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
        return api;
    }

    public static boolean isWeixinAvilible(Context context) {
        return AndroidSysUtil.isAppInstalled(context, "com.tencent.mm");
    }

    /**
     * True if either of the two listed packages is installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        return AndroidSysUtil.isAppInstalled(context, "com.tencent.mobileqq")
                || AndroidSysUtil.isAppInstalled(context, "com.tencent.qqlite");
    }
}
