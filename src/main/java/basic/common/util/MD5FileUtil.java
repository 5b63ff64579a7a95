/*
 * Hashes a string with MD5 and renders the 16 digest bytes as 32 lowercase hex digits.
 */
package basic.common.util;

import java.security.MessageDigest;

/**
 * MD5
 */
public class MD5FileUtil {

    /**
     * 字符串(UTF-8)的MD5，32位小写十六进制；null 按空串处理
     */
    public static String md5Encrypt(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((str == null ? "" : str).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff avoids sign extension, so byte -1 prints as ff, and %02x pads
                // 0x0a to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
