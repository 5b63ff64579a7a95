/*
 * String helpers for emptiness and format checks, comma joining, removing a trailing suffix,
 * prefixing picture paths with a domain, gzip-plus-Base64 packing, and centering text on its
 * baseline.
 */
package basic.common.util;

import android.graphics.Paint;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * 字符串工具
 */
public class StrUtil {

    public static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, so "  " is empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 是否为网络地址(http/https开头)
     */
    public static boolean isUrl(String str) {
        if (isEmpty(str)) {
            return false;
        }
        String s = str.trim().toLowerCase();
        return s.startsWith("http://") || s.startsWith("https://");
    }

    /**
     * 是否全为数字(可带负号)
     */
    public static boolean isNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        // Accepts only an optional minus and ASCII digits: "-12" passes, while "+5" and "1.5" do
        // not.
        return Pattern.matches("-?\\d+", str.trim());
    }

    /**
     * 列表转为逗号分隔的字符串，如 [1,2,3] -> "1,2,3"
     */
    public static String transListToStringSplitWithComma(List<?> list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : list) {
            // Null elements print as "null". The trailing comma is cut afterwards; for example,
            // [1,2,3] first builds "1,2,3,".
            sb.append(o).append(",");
        }
        return cutLastlyComma(sb.toString());
    }

    /**
     * 去掉末尾的逗号
     */
    public static String cutLastlyComma(String str) {
        return cutLastlyCharacter(str, ",");
    }

    /**
     * 去掉末尾的指定字符(串)
     */
    public static String cutLastlyCharacter(String str, String character) {
        if (str == null || character == null || character.length() == 0) {
            return str;
        }
        // Only one trailing occurrence is removed: "a,," becomes "a,".
        if (str.endsWith(character)) {
            return str.substring(0, str.length() - character.length());
        }
        return str;
    }

    /**
     * 相对路径补上域名；网络地址原样返回
     */
    public static String formatPic(String path, String domain) {
        if (isEmpty(path) || isUrl(path) || domain == null) {
            return path;
        }
        if (path.startsWith("/")) {
            return domain + path;
        }
        return domain + "/" + path;
    }

    /**
     * gzip压缩后Base64编码(不换行)；出错返回空串
     */
    public static String zip(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(str.getBytes("UTF-8"));
            // Closing writes the gzip trailer, so it must come before toByteArray or the output is
            // incomplete.
            gzip.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 文字垂直居中时基线相对中心的偏移
     */
    public static float getFontBaseLine(Paint.FontMetrics fontMetrics) {
        // Offset of the baseline from the vertical center: top -30 and bottom 10 give 40/2 - 10 =
        // 10, so baseline y = centerY + 10.
        return (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }
}
