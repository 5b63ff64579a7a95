/*
 * Maps each dangerous permission the app requests to its manifest string, a distinct single-bit
 * request code and a prefix for the denial hint, and converts the system's result strings back to
 * enum values in the same order.
 */
package basic.common.controller;

import android.Manifest;

/**
 * 应用用到的危险权限
 */
public interface IPermissionEnum {

    /**
     * requestCode各占一位，互不重叠，且不与页面自己的请求值(如2001、2002、2005)重叠，
     * 合起来仍在低16位之内(FragmentActivity只接受低16位的请求值)
     */
    enum PERMISSION {
        /**
         * Codes run from 0x0800 to 0x8000, one bit each; OR-ing all five gives 0xF800, which is
         * still below 0x10000.
         */
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0x0800, "读写手机存储权限未开启，"),
        CAMERA(Manifest.permission.CAMERA, 0x1000, "相机权限未开启，"),
        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO, 0x2000, "录音权限未开启，"),
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE, 0x4000, "读取手机状态权限未开启，"),
        READ_CONTACTS(Manifest.permission.READ_CONTACTS, 0x8000, "读取通讯录权限未开启，");

        public final String menifestStr;
        public final int requestCode;
        public final String tipsWhenUserDeny;

        PERMISSION(String menifestStr, int requestCode, String tipsWhenUserDeny) {
            this.menifestStr = menifestStr;
            this.requestCode = requestCode;
            this.tipsWhenUserDeny = tipsWhenUserDeny;
        }

        public String getMenifestStr() {
            return menifestStr;
        }

        public int getRequestCode() {
            return requestCode;
        }

        /**
         * 把系统返回的权限字符串转为枚举，顺序一一对应；有不认识的权限则返回null
         */
        public static PERMISSION[] findTargetPermissions(String[] permissions) {
            // Null or empty input gives null, the same result as an unknown permission, so callers
            // get null in both cases.
            if (permissions == null || permissions.length == 0) {
                return null;
            }
            PERMISSION[] result = new PERMISSION[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                // Linear scan over the five values; the first match wins, and each result slot
                // keeps the index of its input string.
                for (PERMISSION permission : values()) {
                    if (permission.menifestStr.equals(permissions[i])) {
                        result[i] = permission;
                        break;
                    }
                }
                // One unrecognized string aborts the whole conversion: {CAMERA's string, "x"}
                // returns null, not a partial array.
                if (result[i] == null) {
                    return null;
                }
            }
            return result;
        }
    }
}
