/*
 * Lazily created singleton Observable that tells observers to reload chat data; onRefresh notifies
 * with a null argument.
 */
package basic.common.TIM.event;

import java.util.Observable;

/**
 * 会话或消息数据变化(已读、删除记录等)，观察者重新读取
 */
public class RefreshEvent extends Observable {

    private static volatile RefreshEvent instance;

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        if (instance == null) {
            synchronized (RefreshEvent.class) {
                if (instance == null) {
                    instance = new RefreshEvent();
                }
            }
        }
        return instance;
    }

    public void onRefresh() {
        // Without setChanged, notifyObservers would notify no one.
        setChanged();
        notifyObservers();
    }
}
