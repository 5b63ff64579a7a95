/*
 * Null-checking front for AndroidSysUtil.CopyToClipboard; a null context or null text leaves the
 * clipboard unchanged.
 */
package basic.common.util;

import android.content.Context;

/**
 * 剪贴板
 */
public class ClipboardUtil {

    public static void copyToClipboard(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        AndroidSysUtil.CopyToClipboard(context, text);
    }
}
