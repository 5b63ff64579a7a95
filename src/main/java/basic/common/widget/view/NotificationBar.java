/*
 * Posts and cancels status bar notifications whose IDs are derived from a string tag. Posting
 * again with the same tag replaces the earlier notification, and clearNotifyByID with that tag
 * removes it. The chat variant picks the tap target from the message's sender, group and privacy
 * fields. Depending on the detail setting, it shows either the message text or only an overall
 * count under one shared tag. The generic variant takes an intent the caller has built.
 */
package basic.common.widget.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import basic.common.log.LoggerUtil;
import basic.common.util.MD5FileUtil;
import basic.common.widget.application.LXApplication;

import com.lanterel.instantgame.R;
import com.lanterel.instantgame.config.SetManager;
import com.lanterel.instantgame.im.IM;
import com.lanterel.instantgame.im.IMConstantsType;
import com.lanterel.instantgame.im.IMUtil;

public class NotificationBar {
    /**
     * Replaces the caller's tag whenever message details are hidden, so all such notifications
     * share one ID.
     */
    public static final String KEY_NO_CONTENT_DETAIL_NOTIFY = "KEY_NO_CONTENT_DETAIL_NOTIFY";
    private final String TAG = NotificationBar.class.getSimpleName();

    public void customNotification(Context context, IM im, String notificationCenterTag, int msgTotalCount) {
        PendingIntent pIntentToUnvisible;
        // The target is chosen in this order: a sender account of 9527 gets the feedback intent,
        // and a group ID of 0 opens a one-to-one chat. After that, privacy values 1 and 4 pick
        // their own group intents, and any other group falls back to the general group intent.
        if (im.getFromAccount() == 9527) {
            pIntentToUnvisible = PendingIntent.getActivity(context, 0, IMUtil.getFeedBackIntent(context), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (im.getImGroupId() == 0) {
            pIntentToUnvisible = PendingIntent.getActivity(context, 0, IMUtil.getIntentTochat(context, im.getFromAccount(), im.getFromAccountName()), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (im.getPrivacy() == 1) {
            pIntentToUnvisible = PendingIntent.getActivity(context, 0, IMUtil.getIntentBychatForTalkGroup(context, im.getImGroupId(), 0, im.getPrivacy()), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (im.getPrivacy() == 4) {
            pIntentToUnvisible = PendingIntent.getActivity(context, 0, IMUtil.getIntentBychatForGroupLianyi(context, im.getImGroupId(), 0, im.getRoomType()), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pIntentToUnvisible = PendingIntent.getActivity(context, 0, IMUtil.getIntentBychatForGroup(context, im.getImGroupId(), 0, im.getRoomType()), PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // For example, a count of 3 gives the sender name followed by "(3条新消息)".
        String title = im.getFromAccountName() + "(" + msgTotalCount + "条新消息)";
        String content = IMConstantsType.msgFormat(im, false);
        String ticker = im.getFromAccountName() + " - " + content;

        NotificationCompat.Builder builder = null;
        // With details hidden, the chat intent chosen above is discarded and the notification
        // carries only the application-wide message count, without the sender or the text.
        if (SetManager.getMsgShowDetail(context)) {
            //显示信息详情
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(ticker)
                    .setAutoCancel(true)
                    .setContentIntent(pIntentToUnvisible)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(im.getDate())
                    .setShowWhen(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS);

        } else {
            //不显示信息详情

            Intent notIntent = new Intent("com.lanterel.instantgame.action.view");
            Uri uri = Uri.parse("lianxi_ismpbc://group/main");
            notIntent.setData(uri);
            pIntentToUnvisible = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            title = LXApplication.getInstance().getMsgTotalCount() + "条新消息";
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentIntent(pIntentToUnvisible)
                    .setContentTitle(title)
                    .setWhen(im.getDate())
                    .setShowWhen(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS);
            // Overwriting the tag makes each detail-hidden notification replace the previous one
            // instead of stacking one per chat.
            notificationCenterTag = KEY_NO_CONTENT_DETAIL_NOTIFY;
        }
        Notification notification = builder.build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(getNotifyID(notificationCenterTag), notification);
    }

    /**
     * The caller supplies the intent and the PendingIntent flag; content becomes the ticker and
     * textTitle the body line.
     */
    public void customNotification(Context context, String notificationCenterTag, String title, String textTitle, String content, long when, Intent intent, int flag) {
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, flag);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(content)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setContentTitle(title)
                .setContentText(textTitle)
                .setWhen(when)
                .setShowWhen(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(getNotifyID(notificationCenterTag), notification);
    }

    /**
     * Hashes the tag with md5Encrypt and concatenates the decimal character codes at indices 5, 9
     * and 18, so the hash must have at least 19 characters. If those characters were 'a', '3' and
     * 'f', the codes 97, 51 and 102 give "9751102" and the ID 9751102. For ASCII characters each
     * code has two or three digits, so the ID has at most nine digits and fits in an int.
     * Different tags can still map to the same ID.
     */
    private int getNotifyID(String notificationCenterTag) {
        String md5 = MD5FileUtil.md5Encrypt(notificationCenterTag);
        System.out.println("md5:" + md5 + ";length:" + md5.length());
        char[] ids = md5.toCharArray();
        StringBuffer id = new StringBuffer();
        id.append((int) ids[5]);
        id.append((int) ids[9]);
        id.append((int) ids[18]);
        int notifyID = Integer.parseInt(id.toString());
        LoggerUtil.i(TAG, id.toString() + ";notifyID:" + notifyID);
        return notifyID;
    }

    /**
     * Pass the same tag that was used when posting; for detail-hidden notifications that tag is
     * KEY_NO_CONTENT_DETAIL_NOTIFY.
     */
    public void clearNotifyByID(Context context, String notificationCenterTag) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(getNotifyID(notificationCenterTag));
    }

    /**
     * Cancels every notification this application has posted, not only those posted through this
     * class.
     */
    public void clearAllNotify(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
