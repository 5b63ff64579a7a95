/*
 * Wraps or builds a text message and reads back its text by concatenating every text element in
 * order, skipping all other element types; the static getString does the same for a bare element
 * list.
 */
package basic.common.TIM.model;

import android.content.Context;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.List;

/**
 * 文本消息
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * 空字符串不加文本元素，只提供底层的 TIMMessage(如游戏分享时再加自定义元素)
     */
    public TextMessage(String s) {
        message = new TIMMessage();
        if (s != null && s.length() > 0) {
            TIMTextElem elem = new TIMTextElem();
            elem.setText(s);
            message.addElement(elem);
        }
    }

    public TextMessage(CharSequence s) {
        // A null CharSequence reaches the String constructor as null and so yields a message with
        // no elements.
        this(s == null ? null : s.toString());
    }

    /**
     * 元素中的文字(如草稿)
     */
    public static String getString(List<TIMElem> elems, Context context) {
        StringBuilder sb = new StringBuilder();
        // A null list gives an empty string, and the context argument is never read.
        if (elems != null) {
            for (TIMElem elem : elems) {
                if (elem.getType() == TIMElemType.Text) {
                    sb.append(((TIMTextElem) elem).getText());
                }
            }
        }
        return sb.toString();
    }

    public String getText() {
        StringBuilder sb = new StringBuilder();
        // For example, elements text a, an image, then text b give ab. A message with no text
        // element gives an empty string.
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i).getType() == TIMElemType.Text) {
                sb.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        return sb.toString();
    }

    @Override
    public String getSummary() {
        return getText();
    }
}
