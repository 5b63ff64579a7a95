/*
 * A SwipeLayout that, while open, takes over touch moves that drift horizontally from the down
 * point, so a slight drag on an open item goes to the layout instead of its children. Each finger
 * down is recorded and reported to an optional listener.
 */
package basic.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daimajia.swipe.SwipeLayout;

/**
 * 当SwipeLayout处于开启状态中时，拦截移动超过一定距离的touch事件
 */
public class InterceptAllWhenOnSwipeLayout extends SwipeLayout {

    private float downX;
    private OnActionDownListener onActionDownListener;

    public InterceptAllWhenOnSwipeLayout(Context context) {
        super(context);
    }

    public InterceptAllWhenOnSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptAllWhenOnSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnActionDownListener(OnActionDownListener onActionDownListener) {
        this.onActionDownListener = onActionDownListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen X is used, so the distance does not depend on where the layout has slid. With
        // a down at 100px, a move to 109px (distance 9, above 8) is intercepted, while a move to
        // 107px is not.
        if (getOpenStatus() == Status.Open && ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(downX - ev.getRawX()) > 8) {
                return true;
            }
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getRawX();
            if (onActionDownListener != null) {
                onActionDownListener.onActionDown();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnActionDownListener {
        void onActionDown();
    }
}
