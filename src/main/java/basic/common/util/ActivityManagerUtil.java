/*
 * Lazily created singleton that closes all of the app's UI. It gets the ActivityManager from the
 * application instance and finishes and removes each of the app's own tasks.
 */
package basic.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import basic.common.widget.application.LXApplication;

/**
 * 应用界面管理
 */
public class ActivityManagerUtil {

    private static ActivityManagerUtil instance;

    public static synchronized ActivityManagerUtil getInstance() {
        if (instance == null) {
            instance = new ActivityManagerUtil();
        }
        return instance;
    }

    /**
     * 关闭本应用的所有界面(结束并移除本应用的每个任务栈)
     */
    public void finishAllActivity() {
        ActivityManager am = (ActivityManager) LXApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        // getAppTasks lists only the calling app's tasks, so other apps are not affected. If the
        // service or the list is null, the call does nothing.
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null) {
            return;
        }
        for (ActivityManager.AppTask task : tasks) {
            task.finishAndRemoveTask();
        }
    }
}
