/*
 * Sends every dialog show and dismiss through null checks, showing-state checks and a
 * finishing-activity check, and prints and swallows any exception the window raises.
 */
package basic.common.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * 对话框的显示/隐藏统一从这里走：所属页面已结束时不再显示，重复显示/关闭不做处理
 */
public class DialogTrafficController {

    public static void showDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity activity = findActivity(dialog.getContext());
        // A null activity, from a context that wraps none, still lets the dialog show; only a
        // finishing activity blocks it.
        if (activity != null && activity.isFinishing()) {
            return;
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideDialog(Dialog dialog) {
        dismissDialog(dialog);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, because a dialog's context is often a themed wrapper
        // around the activity; stops at the first context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
