/*
 * Contract for a message whose voice can be transcribed: it exposes its local audio file, the
 * interim text being shown, a same-message check, and a hook that receives the final result.
 */
package basic.common.model;

/**
 * 可做语音转文字的消息
 */
public interface IVoiceTranslationModel {

    // 是否可以(再)转文字
    boolean canTranslate();

    // 本地语音文件路径
    String getLocalVoiceFilePath();

    // 是否为同一条消息
    boolean checkSameModel(IVoiceTranslationModel model);

    // 正在显示的临时转写文字
    String getTempVoiceTranslateText();

    void setTempVoiceTranslateText(String tempVoiceTranslateText);

    // 处理转写结果：isSilence 为没有听到声音
    void dealTranslateResult(boolean isSilence, String text);
}
