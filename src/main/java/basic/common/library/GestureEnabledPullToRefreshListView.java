/*
 * Adapts PullToRefreshListView for chat through its hooks. Every touch also feeds an optional
 * GestureDetector, and taps and long presses go to the single StateChangeListener. Pull states
 * become idle and auto callbacks. The bottom may bounce when enabled but never refreshes, and a
 * touch that starts on the chosen view does not pull. Setting a position before completion makes
 * the header collapse at once.
 */
package basic.common.library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 聊天列表用的下拉刷新ListView：
 * 可识别单击/双击/长按(setGestureEnable)，底部只回弹不刷新(setNeedOverScrollBottom)，
 * 按在指定控件上时不拉动(setTouchEventPriorityView)，刷新完成时保持指定位置不跳动(setPositionToScroll)
 */
public class GestureEnabledPullToRefreshListView extends PullToRefreshListView {

    public interface StateChangeListener {
        /** 回到静止(头部收起) */
        void onStateIdle();

        /** 开始自动加载(松手后进入刷新) */
        void onStateAuto();

        void onSingleTap();

        void onLongPress();

        void onDoubleTap();
    }

    private boolean gestureEnable = false;
    private boolean needOverScrollBottom = false;
    private View touchEventPriorityView;
    /**
     * -1 means no pending position; any value of 0 or more makes the next onRefreshComplete reset
     * at once.
     */
    private int positionToScroll = -1;
    private StateChangeListener stateChangeListener;
    private GestureDetector gestureDetector;

    public GestureEnabledPullToRefreshListView(Context context) {
        super(context);
        initGesture(context);
    }

    public GestureEnabledPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    private void initGesture(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // The detector's return value is ignored in dispatchTouchEvent, so returning true
                // here does not consume touches.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes without a second tap, so a double
                // tap never also reports a single tap.
                if (stateChangeListener != null) {
                    stateChangeListener.onSingleTap();
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (stateChangeListener != null) {
                    stateChangeListener.onDoubleTap();
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (stateChangeListener != null) {
                    stateChangeListener.onLongPress();
                }
            }
        });
    }

    public void setGestureEnable(boolean enable) {
        this.gestureEnable = enable;
    }

    public void setStateChangeListener(StateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    /**
     * 去掉列表滚到边缘时的光晕
     */
    public void disableOverscrollShadow() {
        // Applies to the inner list from getRefreshableView, not to this wrapper view.
        getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * 是否允许在底部继续上拉(只回弹，不刷新)
     */
    public void setNeedOverScrollBottom(boolean need) {
        this.needOverScrollBottom = need;
    }

    /**
     * 按在这个控件上的触摸不触发拉动(如按住说话按钮)
     */
    public void setTouchEventPriorityView(View view) {
        this.touchEventPriorityView = view;
    }

    /**
     * 刷新后列表将定位到这个数据位置(不含头部)，收起头部时直接收起，保持该项在屏幕上不动
     */
    public void setPositionToScroll(int position) {
        this.positionToScroll = position;
    }

    @Override
    public void onRefreshComplete() {
        // With no position set, the parent does its normal animated reset.
        if (positionToScroll < 0) {
            super.onRefreshComplete();
            return;
        }
        // 列表已定位到positionToScroll(头部在屏幕外)，头部直接收起，不做动画，屏幕上的项不会跳动
        positionToScroll = -1;
        // The position was cleared first, so only this one completion skips the animation; the
        // next refresh animates again unless a new position is set.
        resetImmediately();
    }

    @Override
    protected boolean isRefreshOnPullEnd() {
        // Always false, whatever setNeedOverScrollBottom says; that flag only feeds
        // isPullEndEnabled.
        return false;
    }

    @Override
    protected boolean isPullEndEnabled() {
        // A bottom pull needs both the flag and a mode other than DISABLED.
        return needOverScrollBottom && getMode() != Mode.DISABLED;
    }

    @Override
    protected boolean shouldIgnoreTouch(MotionEvent downEvent) {
        // With no view set, or with a view that isShown reports hidden through its ancestors, no
        // touch is ignored.
        if (touchEventPriorityView == null || !touchEventPriorityView.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        touchEventPriorityView.getGlobalVisibleRect(rect);
        // Both sides use screen coordinates, raw x and y against the global visible rect, so only
        // the visible part of the view counts.
        return rect.contains((int) downEvent.getRawX(), (int) downEvent.getRawY());
    }

    @Override
    protected void onStateChanged(State state) {
        if (stateChangeListener == null) {
            return;
        }
        // Only RESET and REFRESHING are reported; every other state is dropped.
        if (state == State.RESET) {
            stateChangeListener.onStateIdle();
        } else if (state == State.REFRESHING) {
            stateChangeListener.onStateAuto();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureEnable) {
            // The detector sees every event before the parent handles it, including events the
            // pull logic consumes.
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
