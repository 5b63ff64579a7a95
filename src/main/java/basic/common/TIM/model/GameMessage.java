/*
 * Game share card read from a custom element's UTF-8 JSON data; isGame recognizes such elements by
 * their desc.
 */
package basic.common.TIM.model;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 游戏分享卡片：自定义元素，desc 为"分享游戏"，data 为游戏字段的 JSON
 */
public class GameMessage extends Message {

    public static final String DESC = "分享游戏";

    private JSONObject game;

    public GameMessage(TIMMessage message) {
        this.message = message;
        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        try {
            // Unparsable data leaves an empty object, so the card shows blank fields instead of
            // failing.
            game = new JSONObject(new String(elem.getData(), Charset.forName("UTF-8")));
        } catch (Exception e) {
            game = new JSONObject();
        }
    }

    /**
     * Package-private check that tells game cards apart from other custom elements.
     */
    static boolean isGame(TIMCustomElem elem) {
        return DESC.equals(elem.getDesc());
    }

    /**
     * 游戏字段(id, name, small_img, summary, play_url ...)
     */
    public JSONObject getGame() {
        return game;
    }

    @Override
    public String getSummary() {
        return "[游戏]";
    }
}
