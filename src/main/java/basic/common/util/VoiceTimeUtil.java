/*
 * Formats a voice clip length, given in seconds, as minutes and seconds with prime marks.
 */
package basic.common.util;

/**
 * 语音时长的显示文字
 */
public class VoiceTimeUtil {

    /**
     * 秒数转为显示文字，如 5 -> 5"，75 -> 1'15"
     */
    public static String getVoiceTime(long second) {
        if (second < 60) {
            return second + "\"";
        }
        // Example: 130 gives 2'10". Seconds are not zero-padded, so 65 gives 1'5".
        return second / 60 + "'" + second % 60 + "\"";
    }
}
