/*
 * Passes short prompt messages straight to LoggerUtil.show, which does the displaying.
 */
package basic.common.util;

import basic.common.log.LoggerUtil;

/**
 * 短提示
 */
public class ToastUtil {

    public static void show(String msg) {
        LoggerUtil.show(msg);
    }
}
