/*
 * Turns a raw IM message into one of the app's Message wrappers so callers can ask any message for
 * its summary without checking element types themselves.
 */
package basic.common.TIM.model;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

/**
 * 按第一个元素的类型把 TIMMessage 包装成 Message；无法识别时返回 null
 */
public class MessageFactory {

    private MessageFactory() {
    }

    public static Message getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        // Only element 0 decides the wrapper. A text message that also carries a custom element
        // after the text is still wrapped as TextMessage.
        TIMElem elem = message.getElement(0);
        switch (elem.getType()) {
            case Text:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case File:
                return new FileMessage(message);
            case Custom:
                // 游戏分享是可见的卡片，其他自定义元素是控制消息
                if (GameMessage.isGame((TIMCustomElem) elem)) {
                    return new GameMessage(message);
                }
                return new CustomMessage(message);
            default:
                return null;
        }
    }
}
