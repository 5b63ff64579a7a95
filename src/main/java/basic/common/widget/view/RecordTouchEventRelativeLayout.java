/*
 * Copies the screen coordinates of each touch event that reaches its intercept hook into static
 * fields shared by all instances. Any code can then read the latest touch point from any of these
 * layouts.
 */
package basic.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import basic.common.util.AndroidSysUtil;
import basic.common.widget.application.LXApplication;

public class RecordTouchEventRelativeLayout extends RelativeLayout {

    private static float rawX;
    private static float rawY;

    public RecordTouchEventRelativeLayout(Context context) {
        super(context);
    }

    public RecordTouchEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordTouchEventRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static float getRawX() {
        return rawX;
    }

    /**
     * Converts to coordinates measured below the status bar; for example, a raw Y of 500 with a
     * 72-pixel status bar returns 428.
     */
    public static float getRawY() {
        return rawY - (float) AndroidSysUtil.getStatusBarHeight(LXApplication.getInstance());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        rawX = ev.getRawX();
        rawY = ev.getRawY();

        // Returning the parent's result leaves interception unchanged, so the layout only observes
        // events.
        return super.onInterceptTouchEvent(ev);
    }

}
