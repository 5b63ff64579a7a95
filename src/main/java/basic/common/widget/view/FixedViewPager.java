/*
 * A ViewPager that keeps its ancestors from taking over its touches and takes every event while a
 * long-click flag is set. On page 0 it declines to start dragging on a rightward move. Detecting
 * that move needs ViewPager's private drag state, last finger position and active pointer id,
 * which are read by reflection.
 */
package basic.common.widget.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import java.lang.reflect.Field;

public class FixedViewPager extends ViewPager {
    private boolean isLongClicked = false;

    public FixedViewPager(Context context) {
        super(context);
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While true, onInterceptTouchEvent returns true for every event, so children get none;
     * nothing here clears it, so the caller must reset it.
     */
    public void setLongClicked(boolean longClicked) {
        isLongClicked = longClicked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ViewParent parent = getParent();
        // An InterceptAllWhenOnSwipeLayout parent is skipped, so the disallow request goes to the
        // view above it.
        if (parent != null && parent instanceof InterceptAllWhenOnSwipeLayout) {
            parent = parent.getParent();
        }

        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        if (isLongClicked) {
            return true;
        } else if (shouldCancelIntercept(ev)) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 是第 0 页
     * 并且我现在想滑动
     * 并且我是从左往右滑
     */
    private boolean shouldCancelIntercept(MotionEvent ev) {
        // Only move events on page 0 are checked; other actions and pages return false and keep
        // normal paging.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && getCurrentItem() == 0) {
            try {
                Class<?> clazz = Class.forName(ViewPager.class.getName());
                Field mIsBeingDraggedField = clazz.getDeclaredField("mIsBeingDragged");
                mIsBeingDraggedField.setAccessible(true);
                boolean mIsBeingDragged = (boolean) mIsBeingDraggedField.get(this); //是否在滑动
                mIsBeingDraggedField.setAccessible(false);
                // Once the pager is already dragging, the gesture is left to it.
                if (mIsBeingDragged) return false;

                Field mLastMotionXField = clazz.getDeclaredField("mLastMotionX");
                mLastMotionXField.setAccessible(true);

                float mLastMotionX = (float) mLastMotionXField.get(this); //上一次触摸的位置

                mLastMotionXField.setAccessible(false);

                Field mActivePointerIdField = clazz.getDeclaredField("mActivePointerId");
                mActivePointerIdField.setAccessible(true);
                int mActivePointerId = (int) mActivePointerIdField.get(this); //当前活动手指
                mActivePointerIdField.setAccessible(false);

                // A positive difference means the finger moved right. For example, a last x of 100
                // and a current x of 130 gives 30, so intercepting is refused.
                if ((ev.getX(ev.findPointerIndex(mActivePointerId)) - mLastMotionX) > 0) {
                    //判断滑动方向
                    return true;
                }
            } catch (Exception e) {
                // Any reflection or pointer-lookup failure is printed and falls back to false,
                // which keeps the default ViewPager handling.
                e.printStackTrace();
            }
        }
        return false;
    }

}
