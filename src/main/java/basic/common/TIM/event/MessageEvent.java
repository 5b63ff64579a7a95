/*
 * Singleton Observable that fans chat messages out to observers. When first created it registers
 * with TIMManager as a message listener. It forwards each received message as a separate
 * notification. Local code can push a sent message, or null for a refresh, the same way.
 */
package basic.common.TIM.event;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * 消息通知事件：收到的新消息(IM 消息监听)和本地发出的消息都经此通知观察者
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private static volatile MessageEvent instance;

    private MessageEvent() {
        //注册消息监听器
        TIMManager.getInstance().addMessageListener(this);
    }

    public static MessageEvent getInstance() {
        if (instance == null) {
            synchronized (MessageEvent.class) {
                if (instance == null) {
                    instance = new MessageEvent();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        for (TIMMessage item : list) {
            // setChanged is needed before every notify, since Observable clears the flag after
            // each notification.
            setChanged();
            notifyObservers(item);
        }
        return false;
    }

    /**
     * 主动通知新消息；null 只表示刷新
     */
    public void onNewMessage(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
