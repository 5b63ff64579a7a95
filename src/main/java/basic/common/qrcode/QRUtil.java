/*
 * Acts on decoded QR text through one lazily created shared instance. Empty or missing text shows
 * a notice, URL-like text opens in a browser, and anything else is copied to the clipboard with a
 * notice showing it.
 */
package basic.common.qrcode;

import android.content.Context;

import basic.common.log.LoggerUtil;
import basic.common.util.AndroidSysUtil;
import basic.common.util.StrUtil;

import com.google.zxing.Result;

/**
 * 处理识别出来的二维码内容：网址用浏览器打开，其他文字复制到剪贴板。
 */
public class QRUtil {

    private static QRUtil instance;

    public static synchronized QRUtil getInstance() {
        if (instance == null) {
            instance = new QRUtil();
        }
        return instance;
    }

    public void handleDecode(Context context, Result result) {
        // A null result is treated the same as empty text.
        String text = result == null ? null : result.getText();
        if (StrUtil.isEmpty(text)) {
            LoggerUtil.show(context, "未识别到二维码");
            return;
        }
        if (StrUtil.isUrl(text)) {
            AndroidSysUtil.seeUrl(context, text);
        } else {
            AndroidSysUtil.CopyToClipboard(context, text);
            LoggerUtil.show(context, "二维码内容已复制：" + text);
        }
    }
}
