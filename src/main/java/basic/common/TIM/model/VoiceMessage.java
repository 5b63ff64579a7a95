/*
 * Wraps or builds a voice message holding one sound element. Both getters cast element 0, so they
 * rely on it being a sound element, which holds for messages built here and for those the factory
 * routes here by first element.
 */
package basic.common.TIM.model;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;

/**
 * 语音消息
 */
public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * @param duration 时长，秒
     */
    public VoiceMessage(long duration, String filePath) {
        message = new TIMMessage();
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(filePath);
        elem.setDuration(duration);
        message.addElement(elem);
    }

    public String getPath() {
        return ((TIMSoundElem) message.getElement(0)).getPath();
    }

    public long getDuration() {
        return ((TIMSoundElem) message.getElement(0)).getDuration();
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }
}
