/*
 * Static helpers that forward log calls to Logcat and show short toasts, moving toast display onto
 * the main thread when called from another thread. The show overload without a context uses the
 * application singleton as its context.
 */
package basic.common.log;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import basic.common.widget.application.LXApplication;

/**
 * 日志与提示：日志写入Logcat，提示用短Toast显示
 */
public class LoggerUtil {

    private static final String TAG = "LXLog";

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null instead of failing inside Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        // Plain alias of d at debug level.
        d(tag, msg);
    }

    public static void show(Context context, String msg) {
        showSimplyToast(context, msg);
    }

    public static void show(String msg) {
        show(LXApplication.getInstance(), msg);
    }

    public static void showNetError(Context context) {
        // Fixed message text for network failures, shown through the same toast path.
        show(context, "网络连接失败，请检查网络");
    }

    public static void showSimplyToast(Context context, String msg) {
        if (context == null || msg == null) {
            return;
        }
        // 不在主线程时切到主线程显示
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Reposts the same call onto the main looper, where it passes this check and shows the
            // toast.
            new Handler(Looper.getMainLooper()).post(() -> showSimplyToast(context, msg));
            return;
        }
        // Every toast shown this way is also written to Logcat under the fixed tag.
        Log.i(TAG, msg);
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showSimplyToastMakeSureOnUIThread(Activity activity, String msg, int duration) {
        if (activity == null || msg == null) {
            return;
        }
        // Unlike showSimplyToast this takes a caller-chosen duration, relies on the activity to
        // reach the UI thread, and writes nothing to Logcat.
        activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), msg, duration).show());
    }
}
