/*
 * Checks that external storage is present with at least 10 MB (10485760 bytes) free, and shows a
 * warning when it is not.
 */
package basic.common.util;

import basic.common.log.LoggerUtil;

/**
 * SD卡检查
 */
public class SDCardUtil {

    /** 录音、保存文件所需的最小剩余空间 */
    private static final long MIN_FREE_SIZE = 10L * 1024 * 1024;

    public static boolean isSDCardExistAndNotFull() {
        return AndroidSysUtil.isSDCardExistAndNotFull(MIN_FREE_SIZE);
    }

    public static void showSDCardUnavailableWarning() {
        LoggerUtil.show("SD卡不可用或空间不足");
    }
}
