/*
 * Sends broadcasts tagged with the app's package name under the "packageName" extra.
 */
package basic.common.util;

import android.content.Context;
import android.content.Intent;

import basic.common.log.LoggerUtil;

/**
 * Android系统方面的一些简单util。比如发送systemIntent
 */
public class FSUtil {

    /**
     * Null arguments are logged and ignored. Any exception while tagging or sending is printed,
     * not thrown.
     */
    public static void sendLXBroadCast(Context context, Intent intent) {
        if (context == null || intent == null) {
            LoggerUtil.e("", "sendLXBroadCast args invalid !!!");
            return;
        }
        try {
            intent.putExtra("packageName", AndroidSysUtil.getPakageName(context));
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 道理等同于sendLXBroadCast
    public static void sendLXBroadCasts(Context context, Intent... intents) {
        if (context == null || intents == null || intents.length <= 0) {
            LoggerUtil.e("", "sendLXBroadCast args invalid !!!");
            return;
        }
        // Null entries are skipped. Because the try wraps the whole loop, an exception stops the
        // intents after it from being sent.
        try {
            for (int i = 0; i < intents.length; i++) {
                if (intents[i] != null) {
                    intents[i].putExtra("packageName", AndroidSysUtil.getPakageName(context));
                    context.sendBroadcast(intents[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
