/*
 * ViewPager whose two touch entry points catch IllegalArgumentException from the superclass, print
 * it and report the event as not handled, so a bad pointer index during multi-touch does not crash
 * the pager.
 */
package basic.common.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager：多点缩放图片时ViewPager会抛IllegalArgumentException(pointerIndex out of range)，这里吞掉
 */
public class CusTouchViewPager extends ViewPager {

    public CusTouchViewPager(Context context) {
        super(context);
    }

    public CusTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Returning false means the pager does not intercept this event, so the child keeps
            // receiving the gesture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Here false marks the event as not consumed, and the pager stops receiving the rest
            // of this gesture.
            return false;
        }
    }
}
