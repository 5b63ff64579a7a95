/*
 * Replacement for the swipe layout library (com.daimajia.swipe), which no registry serves: only
 * the members this app calls. The last child is the surface; the child before it is the menu,
 * placed at the right edge under the surface. Dragging the surface to the left reveals the menu;
 * on release it opens fully or closes, whichever is nearer.
 */
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum Status {
        Middle,
        Open,
        Close
    }

    private static final long SETTLE_DURATION_MS = 200;

    private final int touchSlop;
    /** 表层视图当前的水平偏移：0 为关闭，-菜单宽度 为完全打开 */
    private float offset;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;
    private ValueAnimator settleAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Open when the menu is fully shown, Close when hidden, Middle while between. */
    public Status getOpenStatus() {
        int distance = getDragDistance();
        if (offset == 0 || distance == 0) {
            return Status.Close;
        }
        if (offset <= -distance) {
            return Status.Open;
        }
        return Status.Middle;
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 2) : null;
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        if (bottom == null) {
            return 0;
        }
        MarginLayoutParams lp = (MarginLayoutParams) bottom.getLayoutParams();
        return bottom.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 菜单贴在右边缘，位于表层视图下方
        View menu = getBottomView();
        if (menu != null) {
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            int menuRight = right - left - getPaddingRight() - lp.rightMargin;
            menu.layout(menuRight - menu.getMeasuredWidth(), menu.getTop(), menuRight, menu.getBottom());
        }
        setOffset(Math.max(offset, -getDragDistance()));
    }

    /**
     * Moves the surface by translationX rather than by layout as the library does, so the
     * surface's getLeft stays 0 even while the menu is open.
     */
    private void setOffset(float value) {
        offset = value;
        View surface = getSurfaceView();
        if (surface != null && getBottomView() != null) {
            surface.setTranslationX(value);
        }
    }

    private void settle(float target) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration(SETTLE_DURATION_MS);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    private void onDown(MotionEvent ev) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        downX = ev.getX();
        downY = ev.getY();
        downOffset = offset;
        dragging = false;
    }

    /** Starts a drag once the finger has moved sideways more than the touch slop. */
    private boolean checkDragStart(MotionEvent ev) {
        if (dragging || getDragDistance() == 0) {
            return dragging;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    private void release() {
        dragging = false;
        int distance = getDragDistance();
        // Decides by position alone, opening past the halfway point; the library also weighs fling
        // speed, so there a quick flick opens or closes regardless of distance.
        settle(offset < -distance / 2f ? -distance : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkDragStart(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && checkDragStart(ev)) {
                    // 开始拖动：取消按下状态，松手时不再算作点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    float value = downOffset + ev.getX() - downX;
                    setOffset(Math.min(0, Math.max(-getDragDistance(), value)));
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    release();
                    return true;
                }
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }
}
