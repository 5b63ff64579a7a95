/*
 * Switches an activity's status bar to a white background with dark content from Android M (API
 * 23) onward. On MIUI, detected once from the system build.prop and cached, it first sets the MIUI
 * dark-mode extra window flag through reflection.
 */
package basic.common.util;

import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Description：StatusBar相关辅助类
 */

public class StatusBarUtil {

    /**
     * Below API 23 it returns without changes. A reflection failure is only printed, and the white
     * color and light-status-bar flag are still applied afterwards.
     */
    public static void setStatusBar(FragmentActivity contxt) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;
        if (isMUI()) {
            Class<? extends Window> clazz = contxt.getWindow().getClass();
            try {
                int darkModeFlag = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is not used for the read.
                darkModeFlag = field.getInt(layoutParams);
                // Both int arguments receive the dark-mode flag.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // MIUI 状态栏深色字体
                extraFlagField.invoke(contxt.getWindow(), darkModeFlag, darkModeFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        contxt.getWindow().setStatusBarColor(Color.WHITE);
        // Setting this single flag replaces any other system UI visibility flags the decor view
        // had.
        contxt.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

    }

    /**
     * Cached result of isMUI(): null means not yet checked. Being public and unsynchronized, it
     * can be overwritten from outside or computed twice.
     */
    public static Boolean isMUI;

    /**
     * Reads build.prop under the system root directory and reports MIUI when
     * ro.miui.ui.version.code is present and non-empty. An IOException, such as an unreadable
     * file, caches false, so the file is read at most once per process once a value is stored.
     */
    public static boolean isMUI() {
        if (isMUI != null) {
            return isMUI;
        }
        Properties properties = new Properties();
        try {
            properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
            isMUI = !TextUtils.isEmpty(properties.getProperty("ro.miui.ui.version.code"));
        } catch (IOException e) {
            isMUI = false;
        }
        return isMUI;
    }
}
