/*
 * Process-wide singleton holding a map from voice message id to translated text. getInstance
 * creates it lazily under the class lock, and clearAll empties the map under the instance lock.
 */
package basic.common.util;

import java.util.HashMap;

/**
 * 语音消息转文字的记录(语音消息id -> 转出的文字)，离开聊天界面时清空。
 * 树里只调用 clearAll，转写本身由消息(IVoiceTranslationModel)保存
 */
public class VoiceIMTranslater {

    private static VoiceIMTranslater instance;

    private final HashMap<Long, String> translations = new HashMap<>();

    public static synchronized VoiceIMTranslater getInstance() {
        if (instance == null) {
            instance = new VoiceIMTranslater();
        }
        return instance;
    }

    public synchronized void clearAll() {
        translations.clear();
    }
}
