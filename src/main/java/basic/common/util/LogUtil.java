/*
 * Forwards error logs unchanged to LoggerUtil.e with the same tag and message.
 */
package basic.common.util;

import basic.common.log.LoggerUtil;

/**
 * 日志
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        LoggerUtil.e(tag, msg);
    }
}
