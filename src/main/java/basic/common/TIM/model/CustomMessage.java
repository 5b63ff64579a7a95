/*
 * Control message carried as a custom element whose data is UTF-8 JSON with a userAction key
 * naming a Type. One constructor parses a received message and maps any unreadable or unknown
 * action to INVALID. The other builds an outgoing message for a given Type. Its empty summary
 * keeps it out of previews.
 */
package basic.common.TIM.model;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 自定义的控制消息(如正在输入)，不在聊天和会话列表中显示
 */
public class CustomMessage extends Message {

    private static final String KEY_ACTION = "userAction";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Type type;

    public CustomMessage(TIMMessage message) {
        this.message = message;
        type = Type.INVALID;
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        try {
            JSONObject json = new JSONObject(new String(elem.getData(), UTF8));
            // valueOf throws for an unknown or empty action name, and the catch turns that into
            // INVALID.
            type = Type.valueOf(json.optString(KEY_ACTION));
        } catch (Exception e) {
            type = Type.INVALID;
        }
    }

    public CustomMessage(Type type) {
        this.type = type;
        message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_ACTION, type.name());
            elem.setData(json.toString().getBytes(UTF8));
        } catch (Exception e) {
            elem.setData(new byte[0]);
        }
        message.addElement(elem);
    }

    public Type getType() {
        return type;
    }

    @Override
    public String getSummary() {
        return "";
    }

    public enum Type {
        TYPING,
        INVALID,
    }
}
