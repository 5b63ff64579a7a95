/*
 * Screen and list helpers: device size, status bar height, clamped scroll durations, empty-view
 * sizing, scroll correction, and switching an Activity window between translucent and opaque. The
 * window switching uses reflection to reach hidden Activity methods and swallows every Throwable.
 * Where those methods are unavailable, the window stays as it is and the translucent path simply
 * reports completion.
 */
package basic.common.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import basic.common.widget.TranslucentListener;

/**
 * 屏幕相关工具
 */
public class ScreenUtil {

    /** 滚过一条所用的时间(毫秒) */
    private static final int DURATION_PER_ITEM = 50;
    private static final int MIN_DURATION = 200;
    private static final int MAX_DURATION = 1000;

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度：窗口可见区域的顶部，取不到时用系统的 status_bar_height
     */
    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // A zero top means the visible frame gives no offset, so the system dimension is used
        // instead.
        if (frame.top > 0) {
            return frame.top;
        }
        return AndroidSysUtil.getStatusBarHeight(activity);
    }

    /**
     * 平滑滚过 count 条所用的时间(毫秒)，在 200-1000 之间
     */
    public static int getDurationByScrollOverItemCount(int count) {
        // For example, 3 items is 150 ms and is raised to 200; 30 items is 1500 and is capped at
        // 1000. Negative counts use their absolute value.
        int duration = Math.abs(count) * DURATION_PER_ITEM;
        return Math.max(MIN_DURATION, Math.min(MAX_DURATION, duration));
    }

    /**
     * 空界面撑满所在列表的高度，使其内容居中
     */
    public static void reCalculateEmptyViewSize(final View emptyView) {
        if (emptyView == null) {
            return;
        }
        // Posted so it runs after layout, when the parent's height is known.
        emptyView.post(new Runnable() {
            @Override
            public void run() {
                if (!(emptyView.getParent() instanceof View)) {
                    return;
                }
                View parent = (View) emptyView.getParent();
                int height = parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom();
                ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
                // Skipping when the height already matches avoids a needless relayout on repeat
                // calls.
                if (height <= 0 || lp == null || lp.height == height) {
                    return;
                }
                lp.height = height;
                emptyView.setLayoutParams(lp);
            }
        });
    }

    /**
     * smoothScrollToPositionFromTop 有时停不到目标位置：滚动结束后再直接定位一次
     */
    public static void smoothScrollToPositionFromTopNeedFixBug(final ListView listView, final int position, int duration, final Activity activity) {
        if (listView == null) {
            return;
        }
        listView.smoothScrollToPositionFromTop(position, 0, duration);
        // The extra 50 ms lets the smooth scroll finish before the exact jump. The jump is skipped
        // if the Activity is finishing.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                listView.setSelectionFromTop(position, 0);
            }
        }, duration + 50);
    }

    /**
     * 把窗口转为半透明(可看到下层界面)，完成后回调 listener.done()。
     * 用的是 Activity 的隐藏方法 convertToTranslucent；不可用时直接回调
     */
    public static void convertActivityToTranslucent(Activity activity, final TranslucentListener listener) {
        try {
            Class<?> listenerClass = null;
            // The nested listener interface is located by matching part of its name.
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = c;
                }
            }
            Object proxy = null;
            if (listenerClass != null) {
                proxy = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass},
                        new InvocationHandler() {
                            @Override
                            public Object invoke(Object p, Method method, Object[] args) {
                                // The proxy forwards only the completion callback to the listener;
                                // every other call returns null.
                                if ("onTranslucentConversionComplete".equals(method.getName()) && listener != null) {
                                    listener.done();
                                }
                                return null;
                            }
                        });
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass, ActivityOptions.class);
            method.setAccessible(true);
            method.invoke(activity, proxy, null);
        } catch (Throwable t) {
            if (listener != null) {
                listener.done();
            }
        }
    }

    /**
     * 把窗口恢复为不透明
     */
    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable t) {
            // 隐藏方法不可用时保持原样
        }
    }
}
