/*
 * Main-looper Handler that passes messages to a listener while holding its activity only through a
 * WeakReference, so queued messages do not keep a finished activity alive.
 */
package basic.common.message;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler：只弱引用界面，界面已结束时不再分发消息
 */
public class LXBaseThreadHandelr<T extends Activity> extends Handler {

    public interface OnHandelrMessageListener {
        void handleMessage(Message msg);
    }

    private final WeakReference<T> ref;
    private final OnHandelrMessageListener listener;

    public LXBaseThreadHandelr(T activity, OnHandelrMessageListener listener) {
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        T activity = ref.get();
        // Messages arriving after the activity has been collected or has started finishing are
        // dropped, not delivered.
        if (activity == null || activity.isFinishing() || listener == null) {
            return;
        }
        listener.handleMessage(msg);
    }
}
