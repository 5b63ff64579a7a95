/*
 * Static helpers over system services and resources: package and version info, screen metrics,
 * telephony identifiers, clipboard, soft keyboard, storage checks, and intents for a browser or
 * the app settings page. The methods are independent of each other. formatPictureUrl relies on
 * ImageUtil.isLocalPath and Constants.DOMAIN_PIC, and seeUrl relies on StrUtil. Lookups that can
 * fail return an empty string, 0 or false instead of throwing.
 */
package basic.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;
import java.util.List;

import basic.common.config.Constants;
import basic.common.config.VersionConfig;

/**
 * 系统与设备信息
 */
public class AndroidSysUtil {

    public static String getPakageName(Context context) {
        return context.getPackageName();
    }

    public static String getCurrentApplicationPackageName(Context context) {
        // Reads through the application context, so the result does not depend on which
        // component's context is passed in.
        return context.getApplicationContext().getPackageName();
    }

    /**
     * 版本名称
     */
    public static String getVersion(Context context) {
        try {
            // Flags 0 asks for no extra package details. Any failure, as well as a null
            // versionName, gives an empty string.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 渠道名(清单 meta-data)
     */
    public static String getChannel(Context context) {
        String channel = VersionConfig.getStringMetaData(context, "BaiduMobAd_CHANNEL");
        // A missing meta-data entry gives an empty string rather than null.
        return channel == null ? "" : channel;
    }

    /**
     * 收起软键盘
     */
    public static void collapseSoftInputMethod(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view only supplies its window token, and flags 0 adds no extra conditions to the
            // hide request.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's status_bar_height dimension by name. If that resource does not
        // exist, the id is 0 and the reported height is 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 分辨率，如 "1080*1920"
     */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, then height, both in pixels from the current display metrics, so the
        // two numbers swap when the device is rotated.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * 开启/关闭view的硬件加速(关闭时用软件层)
     */
    public static void openHardWareAccelerate(View view, boolean open) {
        if (view == null) {
            return;
        }
        // The software layer turns off hardware acceleration for this view only; the null paint
        // keeps the default layer paint.
        view.setLayerType(open ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Any successful lookup means the app is installed. Only NameNotFoundException maps to
            // false; other exceptions propagate.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getMobileModel(Context context) {
        return Build.MODEL;
    }

    public static String getMobileBrand(Context context) {
        return Build.BRAND;
    }

    public static String getSdkVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备标识(ANDROID_ID)
     */
    public static String getDiviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null from the settings provider becomes an empty string, so callers can concatenate
        // the result directly.
        return id == null ? "" : id;
    }

    /**
     * IMSI；无权限或无卡时为空串
     */
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The catch covers the SecurityException thrown when the phone-state permission is
            // missing. A missing service or a null id also gives an empty string.
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 本机号码；无权限或无卡时为空串
     */
    public static String getLine1Number(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 图片地址补全：网络地址原样返回；本地路径补 file://；服务器相对路径(去掉 "opt/")补图片域名
     */
    public static String formatPictureUrl(String url) {
        if (StrUtil.isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        if (ImageUtil.isLocalPath(url)) {
            return url.startsWith("file://") ? url : "file://" + url;
        }
        // replace removes every occurrence of "opt/", not only a leading one: "opt/a/opt/b.jpg"
        // becomes "a/b.jpg".
        url = url.replace("opt/", "");
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        return Constants.DOMAIN_PIC + url;
    }

    public static void CopyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The text is stored as a plain-text clip with no label and replaces the current
            // primary clip.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * 用浏览器打开网址
     */
    public static void seeUrl(Context context, String url) {
        if (StrUtil.isEmpty(url)) {
            return;
        }
        if (!StrUtil.isUrl(url)) {
            url = "http://" + url;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK. The catch also absorbs ActivityNotFoundException when no
                // app can handle the URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡存在且剩余空间不少于 minSize 字节
     */
    public static boolean isSDCardExistAndNotFull(long minSize) {
        if (!isSDCardExist()) {
            return false;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The comparison is inclusive, so a minSize of 0 passes on any mounted card. A StatFs
            // failure counts as not enough space.
            return stat.getAvailableBytes() >= minSize;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 本应用的界面是否在最前
     */
    public static boolean isCurAppActivityOnScreen(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Only the most recent task is requested. A missing top activity counts as not on screen.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && context.getPackageName().equals(top.getPackageName());
    }

    /**
     * 文件大小：B、K、M，保留一位小数
     */
    public static String formatFileSize(int size) {
        DecimalFormat df = new DecimalFormat("#.0");
        // Examples: 512 gives "512B"; 1536 gives 1536/1024 = 1.5 and "1.5K"; 3145728 gives 3.0 and
        // "3.0M".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "K";
        } else {
            return df.format(size / (1024d * 1024d)) + "M";
        }
    }

    /**
     * 打开本应用的系统设置详情页
     */
    public static void toApplicationDetailSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI carrying this app's package name tells the settings screen which app
        // to show.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
