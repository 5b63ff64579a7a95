/*
 * Replacement for the StatusBarUtil library (com.jaeger.library), which no registry serves: only
 * the member this app calls. It tints the status bar with a colour darkened by an alpha.
 */
package com.jaeger.library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    private static final String FAKE_BAR_TAG = "StatusBarUtil.fakeStatusBar";

    /**
     * Sets the status bar colour. statusBarAlpha (0-255) lays that much black over the colour:
     * 0 keeps the colour as it is.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        int shown = darken(color, statusBarAlpha);
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(shown);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 4.4：状态栏半透明，在其下方放一条同高的着色 View
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup decor = (ViewGroup) window.getDecorView();
            View bar = decor.findViewWithTag(FAKE_BAR_TAG);
            if (bar == null) {
                bar = new View(activity);
                bar.setTag(FAKE_BAR_TAG);
                decor.addView(bar, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight(activity)));
            }
            bar.setVisibility(View.VISIBLE);
            bar.setBackgroundColor(shown);
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }

    private static int darken(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float keep = 1 - alpha / 255f;
        int red = (int) (Color.red(color) * keep + 0.5);
        int green = (int) (Color.green(color) * keep + 0.5);
        int blue = (int) (Color.blue(color) * keep + 0.5);
        return 0xff << 24 | red << 16 | green << 8 | blue;
    }

    private static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
