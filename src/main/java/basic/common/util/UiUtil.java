package basic.common.util;

import basic.common.log.LoggerUtil;

/**
 * 界面工具
 */
public class UiUtil {

    public static void toast(String msg) {
        LoggerUtil.show(msg);
    }
}
