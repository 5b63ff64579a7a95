/*
 * Namespace for sound-related callback types, currently only the raw audio frame callback.
 */
package basic.common.soundMan;

/**
 * 声音处理的公共接口
 */
public class Supporter {

    /**
     * 录音时的原始音频帧回调
     */
    public interface AudioFrameCallback {
        void onAudioFrame(byte[] data, int length);
    }
}
