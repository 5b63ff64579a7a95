/*
 * Reads build facts about the running app from Android's PackageManager: string and integer
 * meta-data from the manifest's application element, and the package's version name and code.
 * Where no Context is passed in, it uses the LXApplication instance. Every reader catches its
 * exceptions and falls back to a default (empty string, 0, -1 or null) instead of throwing. The
 * channel id is fixed at 1, and getAppChannelEnName maps ids to short channel labels through a
 * switch.
 */
package basic.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import basic.common.log.LoggerUtil;
import basic.common.widget.application.LXApplication;

public class VersionConfig {
    /**
     * Returns the named meta-data string, or an empty string in three cases: the value is absent,
     * it is stored as a non-string type (Bundle.getString gives null then, and that case is
     * logged), or any exception occurs, such as an unknown package or a missing meta-data bundle.
     */
    public static String getStringMetaData(Context context, String name) {
        try {
            String value = null;
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            // GET_META_DATA is needed for applicationInfo.metaData to be filled in; without it the
            // bundle is null and the lookup below would throw into the catch.
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                value = applicationInfo.metaData.getString(name);
                if (value != null) {
                    return value;
                } else {
                    LoggerUtil.e("config", "meta data " + name + " is null");
                }
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Looks up the channel key named on this line; callers can get the value, an empty string from
     * getStringMetaData, or null only if an exception escapes that call.
     */
    public static String getAppChannelName() {
        try {
            return getStringMetaData(LXApplication.getInstance(), "BaiduMobAd_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName() {
        // Starts as empty so a failed lookup returns an empty string; the method never returns
        // null, since a null versionName also passes TextUtils.isEmpty.
        String versionName = "";
        try {
            // 获取packagemanager的实例
            Context context = LXApplication.getInstance();
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
            if (TextUtils.isEmpty(versionName)) {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        // Stays 0 on any exception, and a non-positive code such as -5 is also returned as 0, so
        // callers see 0 for every failure.
        int versionCode = 0;
        try {
            // 获取packagemanager的实例
            Context context = LXApplication.getInstance();
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
            if (versionCode <= 0) {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本类型
     */
    public static int isRelease() {
        return 0;
    }

    /**
     * Fixed at 1, which makes getAppChannelEnName always take its case 1 and return Beta.
     */
    public static int getAppChannelId() {
        return 1;
    }

    public static String getAppChannelEnName() {
        String appChannel = null;
        int channelId = getAppChannelId();
        // Guards against ids of zero or below; with the current fixed id of 1 it is never taken.
        if (channelId <= 0) {
            return null;
        }
        // Maps a numeric id to a label; ids without a case, for example 2014 or 2021, leave
        // appChannel null, which is then returned.
        switch (channelId) {
            case 1:
                appChannel = "Beta";
                break;
            case 2:
                appChannel = "Tixa";
                break;
            case 2000:
                appChannel = "Lenovo";
                break;
            case 2001:
                appChannel = "Baidu";
                break;
            case 2002:
                appChannel = "91Market";
                break;
            case 2003:
                appChannel = "hiapk";
                break;
            case 2004:
                appChannel = "360";
                break;
            case 2005:
                appChannel = "mi";
                break;
            case 2006:
                appChannel = "gfan";
                break;
            case 2007:
                appChannel = "toutiao";
                break;
            case 2008:
                appChannel = "wandoujia";
                break;
            case 2009:
                appChannel = "163";
                break;
            case 2010:
                appChannel = "kuchuan";
                break;
            case 2011:
                appChannel = "189store";
                break;
            case 2012:
                appChannel = "woStroe";
                break;
            case 2013:
                appChannel = "mm10086";
                break;
            case 2015:
                appChannel = "anzhi";
                break;
            case 2016:
                appChannel = "mumayi";
                break;
            case 2017:
                appChannel = "nduoa";
                break;
            case 2018:
                appChannel = "appchina";
                break;
            case 2019:
                appChannel = "eoemarket";
                break;
            case 2020:
                appChannel = "sogou";
                break;
            case 2022:
                appChannel = "sohu";
                break;
            case 2023:
                appChannel = "sina";
                break;
            case 2024:
                appChannel = "openqq";
                break;
            case 2030:
                appChannel = "oppo";
                break;
            case 2031:
                appChannel = "huawei";
                break;
            case 2032:
                appChannel = "uc";
                break;
            case 2033:
                appChannel = "mopostore";
                break;
            case 2034:
                appChannel = "crossmo";
                break;
            case 2035:
                appChannel = "kaiqi";
                break;
            case 2036:
                appChannel = "baoruan";
                break;
            case 2037:
                appChannel = "mogustore";
                break;
            case 2038:
                appChannel = "gameContestMarket";
                break;
            case 2039:
                appChannel = "baihe";
                break;
            case 2044:
                appChannel = "budejie";
                break;
            case 2045:
                appChannel = "vivo";
                break;
            case 2046:
                appChannel = "meizu";
                break;
            case 2047:
                appChannel = "smartisan";
                break;

            case 2048:
                appChannel = "google";
                break;
        }
        return appChannel;
    }

    /**
     * Returns the named integer meta-data. Bundle.getInt yields 0 when the key is missing or holds
     * another type, so a missing entry gives 0 rather than -1. The -1 result comes only from an
     * exception or a null ApplicationInfo, and only the exception path is logged.
     */
    public static int getIntMetaData(Context context, String name) {
        int value = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo;
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                value = applicationInfo.metaData.getInt(name);
                return value;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.e("config", "meta data " + name + " is error!!!");
        }

        return -1;
    }

}
