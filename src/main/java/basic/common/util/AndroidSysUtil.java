package basic.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 系统信息相关的util(设备型号、系统版本、屏幕分辨率、设备标识等)
 */
public class AndroidSysUtil {

    // 本应用包名
    public static String getPakageName(Context context) {
        return context.getPackageName();
    }

    // 系统版本，如 "9"
    public static String getSdkVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    // 设备型号
    public static String getMobileModel(Context context) {
        return Build.MODEL;
    }

    // 设备品牌
    public static String getMobileBrand(Context context) {
        return Build.BRAND;
    }

    // 用户识别码：应用不申请电话权限，取不到时为空
    public static String getSubscriberId(Context context) {
        return "";
    }

    // 本机号码：应用不申请电话权限，取不到时为空
    public static String getLine1Number(Context context) {
        return "";
    }

    // 分辨率 "宽*高"
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    // 设备标识(ANDROID_ID)
    public static String getDiviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
