/*
 * Shows incoming chat messages as one status-bar notification whose title carries a running count.
 * The singleton registers with MessageEvent when created, so update receives every message passed
 * through that event. pushNotify filters out own and custom messages, creates the channel on API
 * 26+, bumps the counter and reposts under a fixed id. reset zeroes the counter and cancels the
 * notification.
 */
package basic.common.TIM;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import basic.common.TIM.event.MessageEvent;
import basic.common.TIM.model.CustomMessage;
import basic.common.TIM.model.Message;
import basic.common.TIM.model.MessageFactory;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;
import com.tencent.imsdk.TIMMessage;

import java.util.Observable;
import java.util.Observer;

/**
 * 收到的 IM 消息在通知栏提示(一条通知，带未读条数)；reset 清除
 */
public class PushUtil implements Observer {

    /**
     * Fixed id, so each new message replaces the same notification instead of stacking another.
     */
    private static final int PUSH_ID = 1;
    private static final String CHANNEL_ID = "im_message";

    /**
     * Eager creation registers the observer as soon as the class is initialized, e.g. on the first
     * getInstance call.
     */
    private static PushUtil instance = new PushUtil();

    private int pushNum = 0;

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    public static PushUtil getInstance() {
        return instance;
    }

    private void pushNotify(TIMMessage msg) {
        //自己发的或控制消息不提示
        if (msg == null || msg.isSelf()) return;
        Message message = MessageFactory.getMessage(msg);
        // Custom messages are control signals such as typing state with an empty summary, so they
        // never raise a notification.
        if (message == null || message instanceof CustomMessage) return;
        Context context = LXApplication.getInstance();
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        if (android.os.Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new android.app.NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.chat_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The counter grows until reset; e.g. after three messages the title is formatted with 3.
        pushNum++;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.chat_notify_title, pushNum))
                .setContentText(message.getSummary())
                .setAutoCancel(true);
        manager.notify(PUSH_ID, builder.build());
    }

    /**
     * 清除通知和计数
     */
    public void reset() {
        pushNum = 0;
        Context context = LXApplication.getInstance();
        if (context == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(PUSH_ID);
    }

    @Override
    public void update(Observable observable, Object data) {
        // MessageEvent may also notify with null as a plain refresh; the instanceof check skips
        // it.
        if (observable instanceof MessageEvent && data instanceof TIMMessage) {
            pushNotify((TIMMessage) data);
        }
    }
}
