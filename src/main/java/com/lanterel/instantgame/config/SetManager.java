/*
 * Keeps two notification switches in the private "set_manager" SharedPreferences and applies them
 * to Notification objects. showNotificationReminder changes the given Notification's flags and
 * defaults and returns the same object. The silent type strips sound and vibration and alerts only
 * once. Any other type adds both, unless night mode is switched on and the current hour is inside
 * the night window.
 */
package com.lanterel.instantgame.config;

import android.app.Notification;
import android.content.Context;

import java.util.Calendar;

/**
 * 应用的通知设置，存在 SharedPreferences("set_manager")
 */
public class SetManager {

    private static final String SP_NAME = "set_manager";
    private static final String KEY_MSG_SHOW_DETAIL = "msg_show_detail";
    private static final String KEY_NIGHT_DISTURB = "night_disturb";

    /** 夜间免打扰时段：22:00 - 次日 8:00 */
    private static final int NIGHT_START_HOUR = 22;
    /**
     * The window wraps past midnight, so the check is hour >= 22 or hour < 8 rather than a range.
     * For example, 23 and 3 count as night, while 8 and 21 do not.
     */
    private static final int NIGHT_END_HOUR = 8;

    /** 提醒方式：1 静默(只提示一次，不响铃、不振动) */
    public static final int REMINDER_SILENT = 1;

    /**
     * 通知栏是否显示消息详情，默认显示
     */
    public static boolean getMsgShowDetail(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_MSG_SHOW_DETAIL, true);
    }

    public static void setMsgShowDetail(Context context, boolean show) {
        // apply() writes to disk in the background, but the new value is visible to the next
        // getMsgShowDetail call at once.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_MSG_SHOW_DETAIL, show).apply();
    }

    /**
     * 夜间免打扰已开启且当前处于夜间时段
     */
    public static boolean isNightDisturbOn(Context context) {
        boolean on = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_NIGHT_DISTURB, false);
        if (!on) {
            return false;
        }
        // Uses the device's default time zone and a 24-hour clock.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= NIGHT_START_HOUR || hour < NIGHT_END_HOUR;
    }

    /**
     * 按提醒方式设置通知的声音和振动：静默方式只提示一次；其它方式响铃并振动，夜间免打扰时不响不振
     */
    public static Notification showNotificationReminder(Context context, long accountId, Notification notification, int type) {
        // A null notification gives null back, with no other effect.
        if (notification == null) {
            return null;
        }
        if (type == REMINDER_SILENT) {
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            // Only the sound and vibration bits are cleared; any other default bits stay as they
            // were.
            notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            return notification;
        }
        if (isNightDisturbOn(context)) {
            // Night mode removes sound and vibration but does not set FLAG_ONLY_ALERT_ONCE, unlike
            // the silent type.
            notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        }
        return notification;
    }
}
